/*
 * Robolectric tests for the three content screens: the four-page daily pager, the twelve-page
 * compatibility pager and the single sign-description screen, each filled from the server and
 * shareable as text. The static helpers locate a pager page's fragment by its adapter tag, read
 * views on that page, launch a screen fully set up, and turn a share click into its sent text.
 * Page content loads in the background, so each check first polls with waitFor until the page's
 * content view has text. The last test proves that after one successful load each screen can
 * repaint from the cache with the server unreachable, and shows empty content once the cache
 * directory is cleared.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;

public class ContentScreensTest extends AppTest {

    /**
     * Store link that every share text ends with, after a newline; OtherScreensTest also compares
     * against it.
     */
    static final String MARKET = "https://play.google.com/store/apps/details?id=leo.daily.horoscopes";

    /** The pager's page, found by the tag that FragmentPagerAdapter gives it; null before it is made. */
    static Fragment pageFragment(FragmentActivity activity, int pagerId, int page) {
        // For pager id 7 and page 2 the tag is "android:switcher:7:2"; a page the adapter has not
        // yet instantiated gives null.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + page);
    }

    /** The view with that id on the pager's page. */
    static TextView onPage(FragmentActivity activity, int pagerId, int page, int id) {
        // Throws NullPointerException if the page's fragment or its view does not exist yet, so
        // callers poll for a page only once it can have been created.
        return pageFragment(activity, pagerId, page).getView().findViewById(id);
    }

    /**
     * Clicks the share view, takes the activity that click started from the shadow's queue, checks
     * it is a send action and returns its text extra; a click that starts nothing leaves the
     * intent null and fails on getAction.
     */
    static String shared(Activity activity, View share) {
        share.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // click listeners and pager pages exist on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void dailyScreenShowsFourPagesFromTheServer() throws Exception {
        DailyHoroscopeActivity activity = launch(DailyHoroscopeActivity.class, null);
        int pager = R.id.viewpager_daily;
        // Page 0 is today's page; the header, type label, date and special line are only read
        // after its content has arrived.
        assertTrue(waitFor(() -> onPage(activity, pager, 0, R.id.content).length() > 0));
        assertEquals("Leo", onPage(activity, pager, 0, R.id.tv_horoname).getText().toString());
        assertEquals("Today", onPage(activity, pager, 0, R.id.tv_dailyhorotype).getText().toString());
        // The date reads as a day number, one word and a four-digit year.
        assertTrue(onPage(activity, pager, 0, R.id.tv_daily_date).getText().toString().matches("\\d+ \\w+ \\d{4}"));
        assertEquals("Lucky colour: gold", onPage(activity, pager, 0, R.id.tv_daily_special).getText().toString());
        assertTrue(waitFor(() -> onPage(activity, pager, 1, R.id.content).length() > 0));
        assertEquals("Tomorrow", onPage(activity, pager, 1, R.id.tv_dailyhorotype).getText().toString());
        // The special line appears on today's page only; tomorrow's page hides it.
        assertEquals(View.GONE, onPage(activity, pager, 1, R.id.tv_daily_special).getVisibility());
        // The Today tab starts selected, matching the pager's starting page 0.
        assertTrue(activity.findViewById(R.id.btn_daily_today).isSelected());

        assertEquals("A bold idea wins support today. Speak first in the meeting and let others build on it.\n" + MARKET,
                shared(activity, activity.findViewById(R.id.ry_main_toptab_home)));

        ViewPager viewPager = activity.findViewById(pager);
        // The weekly tab moves the pager to page 2 and the selection follows it.
        activity.findViewById(R.id.btn_daily_weekly).performClick();
        assertEquals(2, viewPager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.btn_daily_weekly).isSelected());
        assertFalse(activity.findViewById(R.id.btn_daily_today).isSelected());
        assertTrue(waitFor(() -> onPage(activity, pager, 2, R.id.content).length() > 0));
        assertEquals("Week", onPage(activity, pager, 2, R.id.tv_dailyhorotype).getText().toString());
        // Moving the pager directly also updates the tabs, so page 3 selects Monthly and clears
        // Weekly.
        viewPager.setCurrentItem(3);
        assertTrue(activity.findViewById(R.id.btn_daily_monthly).isSelected());
        assertFalse(activity.findViewById(R.id.btn_daily_weekly).isSelected());

        // A "tab" extra of 3 makes the screen open on the month page rather than page 0.
        DailyHoroscopeActivity month = launch(DailyHoroscopeActivity.class, new Intent(RuntimeEnvironment.getApplication(), DailyHoroscopeActivity.class).putExtra("tab", 3));
        assertEquals(3, ((ViewPager) month.findViewById(pager)).getCurrentItem());
        assertTrue(waitFor(() -> onPage(month, pager, 3, R.id.content).length() > 0));
        assertEquals("Month", onPage(month, pager, 3, R.id.tv_dailyhorotype).getText().toString());

        // The back control finishes the screen.
        activity.findViewById(R.id.ly_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void compatibilityScreenShowsTwelvePairs() throws Exception {
        HoroscopeCompatibilityActivity activity = launch(HoroscopeCompatibilityActivity.class, null);
        ViewPager viewPager = activity.findViewById(R.id.viewpager_daily);
        // One page per pairing of Leo with each of the twelve signs, Aries on page 0 through
        // Pisces on page 11.
        assertEquals(12, viewPager.getAdapter().getCount());
        // The pager is looked up here by a literal numeric id rather than a named resource.
        assertTrue(waitFor(() -> onPage(activity, 2131296745, 0, R.id.content).length() > 0));
        assertEquals("Leo + Aries", onPage(activity, 2131296745, 0, R.id.tv_horotype_sign).getText().toString());

        ViewGroup bar = activity.findViewById(R.id.ly_bar);
        // Bar child 22 maps to page 11 while child 0 belongs to page 0; clicking it selects that
        // child and clears the first.
        bar.getChildAt(22).performClick();
        assertEquals(11, viewPager.getCurrentItem());
        assertTrue(bar.getChildAt(22).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
        assertTrue(waitFor(() -> onPage(activity, 2131296745, 11, R.id.content).length() > 0));
        assertEquals("Leo + Pisces", onPage(activity, 2131296745, 11, R.id.tv_horotype_sign).getText().toString());
        assertEquals("Leo and Pisces: Pisces dreams, Leo acts; gentleness keeps them close.\n" + MARKET,
                shared(activity, activity.findViewById(R.id.ry_main_toptab_home)));
    }

    @Test
    public void zodiacScreenShowsTheSignsCharacteristic() throws Exception {
        NewHoroscopeZodiacActivity activity = launch(NewHoroscopeZodiacActivity.class, null);
        TextView content = activity.findViewById(R.id.content);
        assertEquals("Leo", ((TextView) activity.findViewById(R.id.tv_horotype_sign)).getText().toString());
        assertTrue(waitFor(() -> content.length() > 0));
        assertTrue(content.getText().toString().startsWith("Leo (23 July - 22 August) is a fire sign"));
        // The share and close controls are reached by position among the siblings of the sign
        // label: child 2 shares and child 0 closes.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.tv_horotype_sign).getParent();
        assertEquals("Leo (23 July - 22 August) is a fire sign ruled by the Sun. Leos are generous, warm and proud, born to lead and glad to protect.\n"
                + MARKET, shared(activity, bar.getChildAt(2)));
        bar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screensFallBackToTheCacheWhenTheServerFails() throws Exception {
        // The first three launches load from the real server so that each screen stores its
        // content in the cache.
        NewHoroscopeZodiacActivity zodiac = launch(NewHoroscopeZodiacActivity.class, null);
        DailyHoroscopeActivity daily = launch(DailyHoroscopeActivity.class, null);
        HoroscopeCompatibilityActivity love = launch(HoroscopeCompatibilityActivity.class, null);
        assertTrue(waitFor(() -> ((TextView) zodiac.findViewById(R.id.content)).length() > 0
                && onPage(daily, R.id.viewpager_daily, 0, R.id.content).length() > 0
                && onPage(love, 2131296745, 0, R.id.content).length() > 0));

        // Port 1 on the loopback address refuses connections, so every later request fails.
        pointApiAt("http://127.0.0.1:1/");
        NewHoroscopeZodiacActivity cachedZodiac = launch(NewHoroscopeZodiacActivity.class, null);
        DailyHoroscopeActivity cachedDaily = launch(DailyHoroscopeActivity.class, null);
        HoroscopeCompatibilityActivity cachedLove = launch(HoroscopeCompatibilityActivity.class, null);
        // The screens launched with the server unreachable must show exactly the text the first
        // ones loaded, which can only have come from the cache.
        assertTrue(waitFor(() -> ((TextView) cachedZodiac.findViewById(R.id.content)).getText().toString()
                .equals(((TextView) zodiac.findViewById(R.id.content)).getText().toString())
                && onPage(cachedDaily, R.id.viewpager_daily, 0, R.id.content).getText().toString()
                .equals(onPage(daily, R.id.viewpager_daily, 0, R.id.content).getText().toString())
                && onPage(cachedLove, 2131296745, 0, R.id.content).getText().toString()
                .equals(onPage(love, 2131296745, 0, R.id.content).getText().toString())));

        // Clearing the cache directory leaves nothing to fall back on.
        for (File file : RuntimeEnvironment.getApplication().getCacheDir().listFiles()) {
            file.delete();
        }
        NewHoroscopeZodiacActivity empty = launch(NewHoroscopeZodiacActivity.class, null);
        DailyHoroscopeActivity emptyDaily = launch(DailyHoroscopeActivity.class, null);
        // The condition can never hold, so this waits the whole period, letting the failing loads
        // finish before the empty state is checked.
        waitFor(() -> false);
        assertEquals("", ((TextView) empty.findViewById(R.id.content)).getText().toString());
        assertEquals("", onPage(emptyDaily, R.id.viewpager_daily, 0, R.id.content).getText().toString());
        // With no content the special line on today's page stays visible.
        assertEquals(View.VISIBLE, onPage(emptyDaily, R.id.viewpager_daily, 0, R.id.tv_daily_special).getVisibility());
    }
}
