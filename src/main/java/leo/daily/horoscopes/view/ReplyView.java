/*
 * A comment composer view that inflates its layout, lets the user type text and insert emoji from
 * a grid, and posts the comment through ApiFacade's config service. The block id and key for the
 * post come from the values passed to init, so init must run before the first send with a block
 * type of 1, 2, 3, 5 or 10, or building the key throws. When no user name is stored in shared
 * preferences, sending takes two steps: the first send stashes the text and turns the field into a
 * name prompt, and the second send saves the name and posts the stashed text. setReplyMode sets
 * rootId so the post is threaded under a parent comment.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.StateResponse;
import leo.daily.horoscopes.utils.PrefMgr;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReplyView extends ConstraintLayout {

    /**
     * Set only by init and read only when a comment is sent, to build the block id and key.
     */
    private int horoSign;
    private int blockType;
    private int sectionType;
    /**
     * Comment text held while the input field is reused to ask for the user's name; on the next
     * send it is posted instead of the field's content.
     */
    private String savedCommText;

    /**
     * True from the send that asks for a name until a successful post; while it is true, the field
     * holds the name, not the comment.
     */
    private boolean isWaitingName = false;

    /**
     * Parent comment id sent with the post; 0 means a top-level comment.
     */
    private int rootId = 0;

    private TextView replyTitle;
    private ViewGroup replyPanel;
    private final EditText editText;

    public ReplyView(final Context context, AttributeSet attrs) {
        super(context, attrs);


        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.view_reply, this, true);
        replyTitle = findViewById(R.id.replyTitle);
        replyPanel = findViewById(R.id.replyPanel);
        editText = v.findViewById(R.id.text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Closing drops the reply target, so the next post goes out as top-level.
        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyTitle.setText("");
                replyPanel.setVisibility(GONE);
                rootId = 0;
            }
        });


        final GridView smilesPanel = findViewById(R.id.smilesPanel);
        ImageAdapter adapter = new ImageAdapter(context);
        smilesPanel.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnEmojiClickCallback(new ImageAdapter.OnEmojiClickCallback() {
            @Override
            public void onAction(String uni) {
                // Removes every backslash from the adapter's string, then inserts the result at
                // the cursor.
                editText.getText().insert(editText.getSelectionStart(), uni.replaceAll("\\\\", ""));
            }
        });

        findViewById(R.id.smilesBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smilesPanel.setVisibility(smilesPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });

        // The same view as smilesBtn, captured so the send handler can hide it while asking for a
        // name and show it again after a successful post.
        final View smileBtn = findViewById(R.id.smilesBtn);

        findViewById(R.id.sendButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String text = editText.getText().toString();
                // Whitespace-only input is rejected; in name mode this also rejects a blank name,
                // because the field then holds the name.
                if(text.trim().isEmpty()){
                    editText.setError("Enter text");
                    editText.requestFocus();
                }else {
                    // The name is asked for only once; after isWaitingName is set, the next
                    // non-blank send goes to the posting branch.
                    if (getUserName().trim().isEmpty() && !isWaitingName) {
                        // No saved name yet: keep the comment and ask for the name first
                        savedCommText = text;

                        isWaitingName = true;

                        smileBtn.setVisibility(GONE);
                        smilesPanel.setVisibility(GONE);

                        editText.setText("");
                        editText.setHint("Your name");
                        editText.setError("Please enter your name to leave a comment");
                        editText.requestFocus();
                    } else {

                        String message = text;
                        // The name is saved before getUserName below so that the post carries it,
                        // and the stashed comment becomes the message.
                        if(isWaitingName){
                            message = savedCommText;
                            saveName(editText.getText().toString());

                        }

                        String userName = getUserName();

                        // The timestamp is the device's current local time, formatted as
                        // year-month-day hour:minute:second.
                        ApiFacade.getInstance().getConfig().postComment(
                                getBlockIdForCommentPost(blockType),
                                getKeyForCommentPost(horoSign, blockType, sectionType),
                                userName,
                                (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(Calendar.getInstance().getTime()),
                                rootId,
                                message).enqueue(new Callback<StateResponse>() {
                            @Override
                            public void onResponse(Call<StateResponse> call, Response<StateResponse> response) {
                                 // Success needs an HTTP success code and a resultCode of 0 in the
                                 // body. Anything else only shows a toast and keeps the text, the
                                 // name mode and rootId, so the user can press send again.
                                 if(response.isSuccessful() && (response.body().resultCode == 0)){
                                     Toast.makeText(getContext(), "Your comment has been sent. It will appear after moderation.", Toast.LENGTH_LONG).show();
                                     replyPanel.setVisibility(GONE);
                                     rootId = 0;

                                     isWaitingName = false;

                                     // Only the emoji button returns; the emoji grid stays hidden
                                     // until it is toggled.
                                     smileBtn.setVisibility(VISIBLE);
                                     editText.setText("");
                                     editText.setHint(getResources().getString(R.string.write_your_comment));
                                 }else {

                                     Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
                                 }
                            }

                            @Override
                            public void onFailure(Call<StateResponse> call, Throwable t) {
                                Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                }
            }
        });

    }

    public void init(int horoSign, int blockType, int sectionType){
        this.horoSign = horoSign;
        this.blockType = blockType;
        this.sectionType = sectionType;
    }

    /**
     * Block type 2 maps to id 6, and every other type passes through unchanged, so 1 gives 1 and 5
     * gives 5.
     */
    private static int getBlockIdForCommentPost(int aBlockType) {
        switch (aBlockType) {
            case 2:
                return 6;
            default:
                return aBlockType;
        }
    }

    /**
     * With sign 4 and section 2, block 1 gives "daily-4-2", blocks 2 and 5 give "4-2", and blocks
     * 3 and 10 give "4". Any other type throws IllegalArgumentException inside the send click
     * handler, which does not catch it.
     */
    private static String getKeyForCommentPost(int aSign, int aBlockType, int aBlockSection) {
        String res = "";
        switch (aBlockType) {
            case 1:
                res = "daily-" + aSign + "-" + aBlockSection;
                break;
            case 3:
                res = "" + aSign;
                break;
            case 2:
            case 5:
                res = "" + aSign + "-" + aBlockSection;
                break;
            case 10:
                res = "" + aSign;
                break;
            default:
                throw new IllegalArgumentException("Неверный аргумент типа блока " + aBlockType);
        }
        return res;
    }

    /**
     * Sets rootId so the next post is a reply to parentId. Closing the panel or a sent post sets it
     * back to 0.
     */
    public void setReplyMode(String name, int parentId) {
        replyPanel.setVisibility(VISIBLE);
        replyTitle.setText("Reply to user " + name);

        // Focus is requested before the keyboard is shown so the input method has the field as its
        // target.
        editText.requestFocus();
        rootId = parentId;

        InputMethodManager imm =
                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

    }
    /**
     * Writes under "user_name" in the private "Horoscope_preference" file, the same file and key
     * that getUserName reads.
     */
    public void saveName(String name) {
        SharedPreferences sp = getContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        new PrefMgr(sp).put("user_name", name);
    }

    public  String getUserName() {
        SharedPreferences sp = getContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        // Returns an empty string when nothing is stored, which the send handler treats as no
        // name.
        return new PrefMgr(sp).getString("user_name", "");
    }
}
