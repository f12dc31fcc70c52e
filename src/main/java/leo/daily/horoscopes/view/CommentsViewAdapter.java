/*
 * RecyclerView adapter for a mixed list of comments and banner ads, which the hosting view appends
 * through addData. A CommentTo element gets a comment holder, and any other element gets an ad
 * holder that loads its banner once when it is created. Comment holders handle three taps. Reply
 * passes the comment being answered to a registered callback, like posts to the server and marks
 * the comment liked, and share sends the comment's first line with a store link. Ad
 * personalization follows a consent value read from preferences.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.StateResponse;
import leo.daily.horoscopes.model.CommentTo;
import leo.daily.horoscopes.utils.EmojiParser;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only addData changes this list: it only appends, and nothing here removes or reorders
     * elements.
     */
    private List<ICommentsListElement> items = new ArrayList<>();

    /**
     * Used only to read the consent preference; getConsent treats a null context as a request for
     * non-personalized ads.
     */
    private Context context;

    CommentsViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Notifies only the appended range so existing rows are not rebound; an empty list inserts
     * nothing.
     */
    public void addData(List<ICommentsListElement> data) {
        int positionStart = items.size();
        items.addAll(data);
        notifyItemRangeInserted(positionStart, data.size());
    }

    /**
     * Stays null until set, and reply taps do nothing while it is null.
     */
    private OnReplyCallback callback = null;

    public void setOnReplyCallback(OnReplyCallback callback) {
        this.callback = callback;
    }

    static final int COMMENT_TYPE = 0, AD_TYPE = 1;
    /**
     * Shared by all instances and read from resources once; -1 means not read yet.
     */
    private static int margin = -1;
    private static int comment_margin = -1;

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a CommentTo, such as the Adv placeholders, is shown as an ad row.
        if (items.get(position) instanceof CommentTo) {
            return COMMENT_TYPE;
        }
        return AD_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == COMMENT_TYPE) {
            View commentView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_list_comment, parent, false);

            return new CommentsViewHolder(commentView);
        } else {
            // The ad root is inflated with no parent, so the XML layout attributes on its root
            // element are not applied.
            return new AdvViewHolder(View.inflate(parent.getContext(), getAdvLayout(), null));
        }
    }

    /**
     * Chooses by how many ad holders this adapter has created, not by position: the count starts
     * at 0, so the first holder gets item_list_adv, the second item_list_adv2, the third
     * item_list_adv3 and any later one item_list_adv.
     */
    private int getAdvLayout() {
        if (advHolderCount == 1) {
            advHolderCount++;
            return R.layout.item_list_adv2;
        } else if (advHolderCount == 2) {
            advHolderCount++;
            return R.layout.item_list_adv3;
        } else {
            advHolderCount++;
            return R.layout.item_list_adv;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (position > items.size() - 1) {
            return;
        }

        // Both holder types implement MyViewHolder, so this cast holds for every view type.
        MyViewHolder h = (MyViewHolder) holder;

        Object item = items.get(position);
        h.bindViews(item, position);

    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private interface MyViewHolder {
        void bindViews(Object item, int position);
    }

    private class CommentsViewHolder extends RecyclerView.ViewHolder implements MyViewHolder, View.OnTouchListener, View.OnClickListener {
        /**
         * Refreshed on every bind, so the listeners, which are this holder itself, act on
         * whichever comment the row currently shows.
         */
        public int position;
        public CommentTo comment;

        public CommentsViewHolder(View v) {
            super(v);
        }

        @Override
        public void bindViews(Object item, int position) {
            this.position = position;
            comment = (CommentTo) item;

            ((TextView) itemView.findViewById(R.id.tv_comment_user)).setText(comment.getPostedName());
            ((TextView) itemView.findViewById(R.id.tv_comment_time)).setText(comment.getDate());
            TextView text = itemView.findViewById(R.id.tv_comment_content);
            text.setText(comment.getCommentContent());
            ((TextView) itemView.findViewById(R.id.likesCount)).setText(Integer.toString(comment.rating));

            EmojiParser.processView(text);

            // Only replies, which have a non-zero rootId, get the indent; a recycled holder loses
            // it for a top-level comment.
            if (comment.rootId != 0) {
                setMargin(itemView);
            } else {
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
            }

            // A recycled holder may carry the button that a tap on another comment turned off.
            itemView.findViewById(R.id.likeBtn).setEnabled(!comment.wasLiked);

            itemView.findViewById(R.id.replyBtn).setOnClickListener(this);
            itemView.findViewById(R.id.shareBtn).setOnClickListener(this);
            itemView.findViewById(R.id.likeBtn).setOnTouchListener(this);
            itemView.findViewById(R.id.shareBtn).setOnTouchListener(this);
            itemView.findViewById(R.id.likeBtn).setOnClickListener(this);
        }

        /**
         * Every tapped button is disabled first; reply and share turn it back on at once, while
         * like keeps it off unless the request fails.
         */
        @Override
        public void onClick(final View v) {
            //чтобы не спамили негодяи
            v.setEnabled(false);
            switch (v.getId()) {
                case R.id.replyBtn:

                    v.setEnabled(true);

                    if (callback == null) {
                        break;
                    }

                    // A reply is answered at its root: the loaded items are searched for the
                    // element whose id equals rootId, and if that root is not loaded the callback
                    // is not called.
                    if (comment.rootId != 0) {
                        for (ICommentsListElement com : items) {
                            if (com.getId() == comment.rootId) {
                                callback.onAction((CommentTo) com);
                                break;
                            }
                        }
                    } else {
                        callback.onAction(comment);
                    }

                    break;
                case R.id.likeBtn:

                    // Returns while the button is still disabled, so an already liked comment
                    // keeps its like button off; a failed like may be tried again.
                    if (comment.wasLiked) {
                        return;
                    }

                    // Set before the request, so another tap while it is in flight returns early.
                    comment.wasLiked = true;

                    ApiFacade.getInstance().getConfig().like(comment.getCommentId()).enqueue(new Callback<StateResponse>() {
                        @Override
                        public void onResponse(Call<StateResponse> call, Response<StateResponse> response) {
                            // Success needs both an HTTP 2xx status and resultCode 0; anything
                            // else restores the button.
                            if (response.isSuccessful() && response.body().resultCode == 0) {
                                ((TextView) itemView.findViewById(R.id.likesCount)).setText(Integer.toString(comment.rating++));
                                // Rebinding sets the like button from wasLiked, which is now true,
                                // so the button stays disabled.
                                notifyItemChanged(position);
                            } else {
                                Toast.makeText(itemView.getContext(), "Ошибка", Toast.LENGTH_LONG).show();
                                //разрешаем
                                comment.wasLiked = false;
                                v.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<StateResponse> call, Throwable t) {
                            Toast.makeText(itemView.getContext(), "Ошибка", Toast.LENGTH_LONG).show();
                            //разрешаем
                            comment.wasLiked = false;
                            v.setEnabled(true);
                        }
                    });
                    break;
                case R.id.shareBtn:
                    //разрешаем
                    v.setEnabled(true);
                    // Shares only the comment's first non-empty line, then a newline and the store
                    // link string.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, TextParser.getFirstParagraph(comment.getCommentContent()) +
                            "\n" + itemView.getResources().getString(R.string.http_market_link));
                    shareIntent.setType("text/plain");
                    itemView.getContext().startActivity(shareIntent);
                    break;
            }
        }

        /**
         * Tints the button while it is pressed and restores the colour on release; returning false
         * lets the click listener still fire. The like and share buttons must be ImageViews for
         * these casts.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((ImageView) view).setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.colorAccent));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ImageView) view).setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));
            }
            return false;
        }
    }

    /**
     * Indents a reply by the second-level margin and adds comment_margin above and below;
     * requestLayout makes the changed params take effect.
     */
    private static void setMargin(View commentView) {
        if (margin == -1) {
            margin = commentView.getResources().getDimensionPixelOffset(R.dimen.comments_second_level_margin);
            comment_margin = commentView.getResources().getDimensionPixelOffset(R.dimen.comment_margin);
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) commentView.getLayoutParams();
        params.setMargins(margin, comment_margin, 0, comment_margin);
        commentView.requestLayout();
    }

    /**
     * Shared by all ad holders, and each new holder overwrites it with its own request.
     */
    private AdRequest adRequest;
    private int advHolderCount = 0;

    private class AdvViewHolder extends RecyclerView.ViewHolder implements MyViewHolder {

        public AdvViewHolder(View root) {
            super(root);

            // consent value 1 requests non-personalized ads
            if (getConsent() == 1) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                adRequest = new AdRequest.Builder()
                        .build();
            }

            // The banner is requested once per holder here; bindViews does nothing, so a recycled
            // ad row keeps its loaded banner.
            AdView mAdView = root.findViewById(R.id.adView);
            mAdView.loadAd(adRequest);
        }

        @Override
        public void bindViews(Object item, int position) {

        }
    }

    /**
     * A null context returns 1, which gives non-personalized ads; otherwise it returns the stored
     * consent value, and its default 0 gives a normal request.
     */
    public int getConsent() {

        if (context == null) {
            return 1;
        } else {
            SharedPreferences sharedPrefs = context.getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
            PrefMgr pref_mgr = new PrefMgr(sharedPrefs);
            return pref_mgr.getInt("consent", 0);
        }
    }

    /**
     * Receives the comment being answered: the tapped comment if it is top level, otherwise its
     * root.
     */
    public interface OnReplyCallback {
        void onAction(CommentTo commentTo);
    }
}
