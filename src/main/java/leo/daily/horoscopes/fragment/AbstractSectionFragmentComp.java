/*
 * Lighter base for section fragments that have no comments, reply box or ads: onViewCreated only
 * reads the sign from R.integer.sign_id and the section from the "section" argument, and finds the
 * content text view. It keeps the same text, sign-name and consent helpers as
 * AbstractSectionFragment. Subclasses must call super.onViewCreated before using the fields.
 */
package leo.daily.horoscopes.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.utils.PrefMgr;

public abstract class AbstractSectionFragmentComp extends Fragment {


    protected int signNum;
    protected int sectionType;

    private AdRequest adRequest;
    protected TextView contentTV;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        signNum = getResources().getInteger(R.integer.sign_id);
        // getArguments() is dereferenced, so arguments must be set before the view is created; a
        // missing key gives 0. The compatibility subclass passes this value to getSignRusName, so
        // there it must be in 0..11.
        sectionType = getArguments().getInt("section", 0);

        contentTV = view.findViewById(R.id.content);



    }

    /**
     * Returns "" until onViewCreated has found the content view.
     */
    public String getTextContent(){
        if(contentTV != null) {
           return  contentTV.getText().toString();
        }
        return "";
    }

    protected String getSignRusName() {
        return getSignRusName(signNum);
    }

    /**
     * Same mapping as in AbstractSectionFragment: 0..11 in zodiac order from Aries, and any other
     * value throws.
     */
    public static String getSignRusName(int number) {
        switch (number) {
            case 0:
                return Const.Horoscope.ARIES.getDisplayName();
            case 1:
                return Const.Horoscope.TAURUS.getDisplayName();
            case 2:
                return Const.Horoscope.GEMINI.getDisplayName();
            case 3:
                return Const.Horoscope.CANCER.getDisplayName();
            case 4:
                return Const.Horoscope.LEO.getDisplayName();
            case 5:
                return Const.Horoscope.VIRGO.getDisplayName();
            case 6:
                return Const.Horoscope.LIBRA.getDisplayName();
            case 7:
                return Const.Horoscope.SCORPIO.getDisplayName();
            case 8:
                return Const.Horoscope.SAGITTARIUS.getDisplayName();
            case 9:
                return Const.Horoscope.CAPRICORN.getDisplayName();
            case 10:
                return Const.Horoscope.AQUARIUS.getDisplayName();
            case 11:
                return Const.Horoscope.PISCES.getDisplayName();
            default:
                throw new IllegalArgumentException();
        }

    }


    /**
     * Stored "consent" value with default 0, or 1 when the fragment has no context.
     */
    public int getConsent(){
        if(getContext() != null) {
            SharedPreferences sp = getContext().getSharedPreferences("Horoscope_preference",
                    Context.MODE_PRIVATE);
            PrefMgr mgr = new PrefMgr(sp);
            return mgr.getInt("consent", 0);
        }
        return 1;
    }


    /**
     * Package-private block id; the compatibility subclass returns 5 and sends it to the API.
     */
    abstract int getBlockNumber();

}
