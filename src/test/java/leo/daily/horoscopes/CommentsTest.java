/*
 * Robolectric tests that drive the daily and yearly screens against the content server from
 * AppTest. They post comments straight through ApiFacade, open screens, and inspect the comment
 * list, reply box, toasts and server records. Helpers wait on the main looper for pages and rows
 * to appear, force a scroll to the end to trigger the next load, and read private fields by
 * reflection. The tests cover paging with ad rows, likes, sharing, reply targets, emoji input, the
 * one-time name prompt, failed sends, and the yearly screen's block and key.
 */
package leo.daily.horoscopes;

import static leo.daily.horoscopes.ContentScreensTest.MARKET;
import static leo.daily.horoscopes.ContentScreensTest.launch;
import static leo.daily.horoscopes.ContentScreensTest.onPage;
import static leo.daily.horoscopes.ContentScreensTest.pageFragment;
import static leo.daily.horoscopes.ContentScreensTest.shared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import contentserver.ContentServer;
import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.YouTubeActivity;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.view.ReplyView;

public class CommentsTest extends AppTest {

    /**
     * The toast the reply box shows after a successful post; send() waits for exactly this text.
     */
    private static final String SENT = "Your comment has been sent. It will appear after moderation.";

    /**
     * Waits until the pager holds the fragment for that page, then returns its scroll view, which
     * wraps the comment list.
     */
    private static View page(FragmentActivity activity, int pagerId, int page) throws Exception {
        assertTrue(waitFor(() -> pageFragment(activity, pagerId, page) != null));
        return pageFragment(activity, pagerId, page).getView().findViewById(R.id.scrollView);
    }

    /** Scrolls the page to its end, as a swipe would, and lets Robolectric draw the frame's scroll event. */
    private static void scrollToEnd(View page) throws Exception {
        ScrollView scrollView = (ScrollView) page;
        // A condition that never holds makes waitFor run its full loop, letting pending loads and
        // layout finish; the false result is ignored.
        waitFor(() -> false);
        // Scrolls so the content's bottom meets the view's bottom; for example, content 3000 px
        // tall in an 800 px view scrolls to 2200.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getBottom() - scrollView.getHeight());
        // Fires the scroll listeners directly, since no frame is drawn that would dispatch them.
        ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.recyclerView);
    }

    private static View row(View page, int position) {
        // findViewHolderForAdapterPosition returns null for an unbound position, so callers wait
        // until the row is laid out first.
        return list(page).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Linear search of the server's stored comments by their private content field; null when
     * nothing matches.
     */
    private static ContentServer.Comment stored(String content) {
        for (ContentServer.Comment c : server.comments()) {
            if (ReflectionHelpers.getField(c, "content").equals(content)) {
                return c;
            }
        }
        return null;
    }

    private static void post(int block, String key, String name, int rootId, String text) throws Exception {
        // Posts straight through the API with a fixed date and fails the test unless resultCode is
        // 0.
        assertEquals(0, ApiFacade.getInstance().getConfig().postComment(block, key, name, "2026-12-12 10:00:00", rootId, text).execute().body().resultCode);
    }

    /** Sends a comment through the page's reply box and waits for its own success toast. */
    private static void send(ReplyView reply, String content) throws Exception {
        // Clears older toasts so an earlier success cannot satisfy the wait below.
        ShadowToast.reset();
        ((EditText) reply.findViewById(R.id.text)).setText(content);
        reply.findViewById(R.id.sendButton).performClick();
        assertTrue(waitFor(() -> SENT.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static void saveName(String name) {
        // commit() writes synchronously, so the screen sees the name as soon as it reads it.
        appPrefs().edit().putString("user_name", name).commit();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void commentsAreListedTenAtATimeWithAdsLikesSharesAndReplies() throws Exception {
        // Posts 24 top-level comments to the same page, followed below by one reply under Comment
        // 1, for 25 in all.
        for (int i = 1; i <= 24; i++) {
            post(1, "daily-4-3", "Reader " + i, 0, "Comment " + i + "\nsecond line");
        }
        int rootId = ReflectionHelpers.getField(stored("Comment 1\nsecond line"), "id");
        post(1, "daily-4-3", "Boris", rootId, "A reply");
        // Stored consent 1 is expected to show up later as npa "1" in the ad request.
        appPrefs().edit().putInt("consent", 1).commit();

        DailyHoroscopeActivity activity = launch(DailyHoroscopeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyHoroscopeActivity.class).putExtra("tab", 3));
        View page = page(activity, R.id.viewpager_daily, 3);
        // The first load must list 10 rows, with the reply directly after its root in row 1.
        assertTrue(waitFor(() -> list(page).getAdapter().getItemCount() == 10 && list(page).findViewHolderForAdapterPosition(9) != null));
        assertEquals("Comment 1\nsecond line", ((TextView) row(page, 0).findViewById(R.id.tv_comment_content)).getText().toString());
        assertEquals("A reply", ((TextView) row(page, 1).findViewById(R.id.tv_comment_content)).getText().toString());
        scrollToEnd(page);
        assertEquals(20, list(page).getAdapter().getItemCount());
        scrollToEnd(page);
        // 25 comments plus ad rows at positions 10 and 20 give 27 rows.
        assertEquals(27, list(page).getAdapter().getItemCount());
        waitFor(() -> false);
        // View type 1 marks an ad row; every other position must be a comment.
        for (int position = 0; position < 27; position++) {
            assertEquals(position == 10 || position == 20 ? 1 : 0, list(page).getAdapter().getItemViewType(position));
        }
        AdRequest adRow = ReflectionHelpers.getField(list(page).getAdapter(), "adRequest");
        assertEquals("1", adRow.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        View first = row(page, 0);
        first.findViewById(R.id.likeBtn).performClick();
        // The first tap raises the shown count to 1.
        assertTrue(waitFor(() -> "1".equals(((TextView) row(page, 0).findViewById(R.id.likesCount)).getText().toString())));
        row(page, 0).findViewById(R.id.likeBtn).performClick();
        waitFor(() -> false);
        // A second tap on the same row leaves the stored rating at 1.
        assertEquals(1, (int) ReflectionHelpers.getField(stored("Comment 1\nsecond line"), "rating"));

        // Only the comment's first line is shared, followed by the store link.
        assertEquals("Comment 1\n" + MARKET, shared(activity, first.findViewById(R.id.shareBtn)));

        ReplyView reply = (ReplyView) ((View) page.getParent()).findViewById(R.id.constraintLayout3);
        // Replying to the reply in row 1 names its root's author and targets the root's id, so
        // replies stay one level deep.
        row(page, 1).findViewById(R.id.replyBtn).performClick();
        assertEquals("Reply to user Reader 1", ((TextView) reply.findViewById(R.id.replyTitle)).getText().toString());
        assertEquals(rootId, (int) ReflectionHelpers.getField(reply, "rootId"));
        row(page, 2).findViewById(R.id.replyBtn).performClick();
        assertEquals("Reply to user Reader 2", ((TextView) reply.findViewById(R.id.replyTitle)).getText().toString());
        // A sent reply, and a closed reply panel, leave the next comment a top-level one.
        saveName("Boris");
        // The first send answers Reader 2; the two sends after it, one following a sent reply and
        // one following a closed panel, must be stored as top-level comments with rootId 0.
        send(reply, "Reply to Reader 2");
        send(reply, "After the reply");
        row(page, 2).findViewById(R.id.replyBtn).performClick();
        reply.findViewById(R.id.close).performClick();
        send(reply, "After closing");
        int reader2 = ReflectionHelpers.getField(stored("Comment 2\nsecond line"), "id");
        assertEquals(reader2, (int) ReflectionHelpers.getField(stored("Reply to Reader 2"), "rootId"));
        assertEquals(0, (int) ReflectionHelpers.getField(stored("After the reply"), "rootId"));
        assertEquals(0, (int) ReflectionHelpers.getField(stored("After closing"), "rootId"));

        // The holder whose like button the tap turned off can like the comment it shows next.
        RecyclerView.ViewHolder liked = list(page).getChildViewHolder(first);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list(page).getAdapter()).onBindViewHolder(liked, 3);
        assertTrue(first.findViewById(R.id.likeBtn).isEnabled());

        // Page 2 of the daily pager has no comments, so its title shows the empty text.
        View empty = page(activity, R.id.viewpager_daily, 2);
        assertTrue(waitFor(() -> "No comments yet.".equals(((TextView) empty.findViewById(R.id.comm_title)).getText().toString())));
    }

    @Test
    public void aCommentIsWrittenWithEmojiAndANameAskedForOnce() throws Exception {
        // An empty saved name makes the reply box ask for one.
        saveName("");
        DailyHoroscopeActivity activity = launch(DailyHoroscopeActivity.class, null);
        View page = page(activity, R.id.viewpager_daily, 0);
        ReplyView reply = ((View) page.getParent()).findViewById(R.id.constraintLayout3);
        scrollToEnd(page);
        assertEquals(View.VISIBLE, reply.getVisibility());
        EditText text = reply.findViewById(R.id.text);
        View send = reply.findViewById(R.id.sendButton);
        // Sending with empty text sets an error on the field instead of posting.
        send.performClick();
        assertEquals("Enter text", text.getError().toString());

        GridView smiles = reply.findViewById(R.id.smilesPanel);
        reply.findViewById(R.id.smilesBtn).performClick();
        assertEquals(View.VISIBLE, smiles.getVisibility());
        text.setText("Good day!");
        // The cursor sits after "Good", so the emoji is inserted there, inside the text.
        text.setSelection(4);
        smiles.getAdapter().getView(0, null, smiles).performClick();
        assertEquals("Good\uD83D\uDE00 day!", text.getText().toString());
        // With no name saved, this send clears the box and asks for a name; the held text is
        // posted once the next send supplies "Anna".
        send.performClick();
        assertEquals("", text.getText().toString());
        assertEquals("Your name", text.getHint().toString());
        text.setText("Anna");
        send.performClick();
        assertTrue(waitFor(() -> SENT.equals(ShadowToast.getTextOfLatestToast())));
        ContentServer.Comment posted = stored("Good\uD83D\uDE00 day!");
        assertEquals("Anna", ReflectionHelpers.getField(posted, "postedName"));
        assertEquals(1, posted.block);
        assertEquals("daily-4-0", posted.key);

        DailyHoroscopeActivity again = launch(DailyHoroscopeActivity.class, null);
        View listed = page(again, R.id.viewpager_daily, 0);
        assertTrue(waitFor(() -> list(listed).getAdapter().getItemCount() > 0));
        waitFor(() -> false);
        Spanned shown = (Spanned) ((TextView) row(listed, 0).findViewById(R.id.tv_comment_content)).getText();
        // The emoji in the listed comment is drawn as a single ImageSpan.
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        // Resets ApiFacade to an address this test expects to fail, so the next send shows the
        // "Error" toast.
        pointApiAt("http://127.0.0.1:1/");
        text.setText("Another");
        send.performClick();
        assertTrue(waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void yearlyScreenShowsFiveTopicsAndPostsItsCommentsAsBlockSix() throws Exception {
        saveName("Boris");
        HoroscopeYearlyActivity activity = launch(HoroscopeYearlyActivity.class, null);
        View bar = activity.findViewById(R.id.ly_bar);
        ((android.view.ViewGroup) bar).getChildAt(8).performClick();
        View page = page(activity, 2131296746, 4);
        assertEquals(activity.getString(R.string.yearly_health_content), onPage(activity, 2131296746, 4, R.id.content).getText().toString());
        assertTrue(((android.view.ViewGroup) bar).getChildAt(8).isSelected());
        assertEquals("Energy is high; spend it on regular movement rather than bursts.\n" + MARKET,
                shared(activity, activity.findViewById(R.id.ry_main_toptab_home)));
        page.findViewById(R.id.yearly_video).performClick();
        Intent video = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), video.getComponent().getClassName());
        // The video button starts YouTubeActivity with clip index 2.
        assertEquals(2, video.getIntExtra("clip", 0));

        ReplyView reply = ((View) page.getParent()).findViewById(R.id.constraintLayout3);
        send(reply, "Health first");
        ContentServer.Comment posted = stored("Health first");
        // Comments from this yearly page are stored under block 6 with key "4-4".
        assertEquals(6, posted.block);
        assertEquals("4-4", posted.key);
        HoroscopeYearlyActivity again = launch(HoroscopeYearlyActivity.class, new Intent(RuntimeEnvironment.getApplication(), HoroscopeYearlyActivity.class).putExtra("tab", 4));
        View listed = page(again, 2131296746, 4);
        // Reopening the screen on tab 4 lists the single comment posted above.
        assertTrue(waitFor(() -> list(listed).getAdapter().getItemCount() == 1));

        activity.findViewById(R.id.ly_back).performClick();
        // The back control finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
