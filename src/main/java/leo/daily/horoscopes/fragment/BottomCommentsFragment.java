/*
 * Bottom-sheet dialog that inflates the reply layout and makes its window resize around the soft
 * keyboard. A name passed through createInstance travels in the arguments under "userName". The
 * user's own name is stored and read through PrefMgr in the "Horoscope_preference" file under
 * "user_name". A post callback can be attached with setOnCommentPostCallback.
 */
package leo.daily.horoscopes.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.utils.PrefMgr;

public class BottomCommentsFragment extends BottomSheetDialogFragment {


    private static final String USER_NAME = "userName";

    /**
     * Listener given the reply target and text through action(otvet, text); it stays null until a
     * caller sets it.
     */
    private onCommentPostCallback callback;


    public void setOnCommentPostCallback(onCommentPostCallback c){
        this.callback = c;
    }

    /**
     * Stores postedN in the arguments under USER_NAME, which onViewCreated reads back with a
     * default of "".
     */
    public static BottomCommentsFragment createInstance(String userN,String postedN){

        BottomCommentsFragment fragment = new BottomCommentsFragment();
        Bundle args = new Bundle();
        args.putString(USER_NAME,postedN);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_reply, container, false);

        // Adjust-resize shrinks the dialog window above the keyboard so the input stays visible.
        // getDialog() is dereferenced, so the fragment must be shown as a dialog.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        super.onViewCreated(view, savedInstanceState);

        String savedName = getArguments().getString(USER_NAME,"");

        if(getUserName().isEmpty()){

        }


    }


    /**
     * getContext() is dereferenced, so this must only be called while the fragment is attached.
     */
    public void saveUserName(String name){
        SharedPreferences sp = getContext().getSharedPreferences("Horoscope_preference",
                Context.MODE_PRIVATE);
        PrefMgr mgr = new PrefMgr(sp);
        mgr.put("user_name",name);


    }


    /**
     * Returns "" when no name has been saved, which is what the isEmpty check in onViewCreated
     * tests.
     */
    public String getUserName(){
        SharedPreferences sp = getContext().getSharedPreferences("Horoscope_preference",
                Context.MODE_PRIVATE);
        PrefMgr mgr = new PrefMgr(sp);
        return mgr.getString("user_name","");


    }

    public interface onCommentPostCallback{
        void action(String otvet, String text);
    }
}
