/*
 * Compound view that fetches all comments for a block, sign and section in one request. It then
 * hands them to its adapter in pages of ten as the enclosing ScrollView reaches its bottom. The
 * fetched list, with ad placeholders spliced in, stays in comments, and currentElement marks how
 * far into it the adapter has been fed. Scrolling does nothing until the response arrives, because
 * every paging step returns while comments is null.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetCommentsResponse;
import leo.daily.horoscopes.model.Adv;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsView extends LinearLayout {
    private static final int ITEMS_PER_PAGE = 10;

    private final RecyclerView recyclerView;
    private List comments;
    private final CommentsViewAdapter commentAdapter;
    private boolean isLoading = false;
    /**
     * Index of the first fetched element not yet passed to the adapter; it only grows, up to
     * comments.size().
     */
    private int currentElement = 0;

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = li.inflate(R.layout.view_comments_part_relative, this, true);

        commentAdapter = new CommentsViewAdapter(getContext());
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // The list does not scroll on its own inside the outer ScrollView; paging follows that
        // ScrollView's position instead.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(commentAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void setOnReplyCallback(CommentsViewAdapter.OnReplyCallback callback) {
        commentAdapter.setOnReplyCallback(callback);
    }

    /**
     * Must be called to start loading; scrollView is the outer container whose scroll position
     * drives paging.
     */
    public void init(int block, int sign, int section, final ScrollView scrollView) {
        loadComments(block, sign, section);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        adapter.hasStableIds();

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                if (comments == null){
                    return;
                }
                // The ScrollView's last child is its content; diff is how far the content's bottom
                // lies below the visible area, so 0 means scrolled to the very end.
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                if (diff == 0) {
                    loadNextComments();
                }
            }
        });
    }

    private void loadComments(int block, int sign, int section) {
        ApiFacade.getInstance().getConfig().getComments(block, sign, section).enqueue(new Callback<GetCommentsResponse>() {
            @Override
            public void onResponse(Call<GetCommentsResponse> call, Response<GetCommentsResponse> response) {
                if (response.isSuccessful()) {
                    comments = response.body().comments;
                    TextView commentTitle = CommentsView.this.findViewById(R.id.comm_title);
                    if (comments == null || comments.isEmpty()) {
                        commentTitle.setVisibility(VISIBLE);
                        commentTitle.setText("No comments yet.");
                    } else {
                        commentTitle.setVisibility(GONE);
                        // Ads go in only when more than 20 comments arrive: 25 comments gain
                        // Adv(-1) at 10 and 20, giving 27 elements, and 45 gain those two plus
                        // Adv(-2) at index 40, giving 48.
                        if (comments.size() > 20) {
                            comments.add(10, new Adv(-1));
                            if (comments.size() > 20) {
                                comments.add(20, new Adv(-1));
                                if (comments.size() > 40) {
                                    comments.add(40, new Adv(-2));
                                }
                            }
                        }
                        // Shows the first page right away instead of waiting for a scroll.
                        loadNextComments();
                    }
                }
            }

            // A failed request leaves comments null, so no comments appear and scrolling loads
            // nothing.
            @Override
            public void onFailure(Call<GetCommentsResponse> call, Throwable t) {

            }
        });
    }

    private void loadNextComments() {

        if (comments == null) {
            return;
        }

        if (isLoading) {
            return;
        }

        isLoading = true;

        // Clamped to the list size, so the last page may be short and any later page is empty:
        // with 27 elements, pages end at 10, 20, 27 and then 27 again.
        int end = Math.min(comments.size(), currentElement + ITEMS_PER_PAGE);

        // subList is a view of comments; addData copies its elements into the adapter's own list
        // before currentElement moves on.
        commentAdapter.addData(comments.subList(currentElement, end));

        currentElement = end;

        isLoading = false;
    }

}
