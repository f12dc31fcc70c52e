/*
 * Robolectric tests for the main screen: the intro music and its play button, the drawer header's
 * name editor, the ad consent dialog and its effect on ad requests, the navigation buttons and
 * drawer links, and the rate prompt shown on back. Each test builds its own MainActivity, while
 * shared preferences and static shadow state carry over between the activities launched inside one
 * test, which is what lets a test check behaviour on a second launch. Private fields such as the
 * media player and ad requests are read by reflection. The consent and rate helpers run the main
 * looper until idle so that work posted by a click has finished before anything is asserted.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.MainActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.activity.WallActivity;
import leo.daily.horoscopes.activity.YouTubeActivity;
import leo.daily.horoscopes.rate.RateFragmentStart;

public class MainScreenTest extends AppTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MediaPlayer player(MainActivity activity) {
        // Reads the activity's private MediaPlayer field "mP" by reflection.
        return ReflectionHelpers.getField(activity, "mP");
    }

    private static int icon(MainActivity activity) {
        // The resource id the play button's background drawable was created from, which tells the
        // play icon from the pause icon.
        return shadowOf(activity.findViewById(R.id.playButton).getBackground()).getCreatedFromResId();
    }

    private static View header(MainActivity activity) {
        // The navigation drawer's first header view holds the name editor, the consent button and
        // the drawer links.
        return ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.navigation)).getHeaderView(0);
    }

    @Test
    public void introPlaysOnFirstLaunchOnlyAndEveryExitPausesIt() {
        // On the first launch the title has a custom typeface and the intro starts playing by
        // itself.
        MainActivity first = start();
        assertNotEquals(Typeface.DEFAULT, ((TextView) first.findViewById(R.id.main_title)).getTypeface());
        assertTrue(player(first).isPlaying());
        // Opening another screen pauses the intro and resets the button to the play icon.
        first.findViewById(R.id.button_daily).performClick();
        assertFalse(player(first).isPlaying());
        assertEquals(R.drawable.icon_play, icon(first));

        // A second launch in the same test does not autoplay; the controller is kept so the
        // activity can be paused later.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity second = again.get();
        assertFalse(player(second).isPlaying());
        assertEquals(R.drawable.icon_play, icon(second));
        // Each click on the button's background toggles playback; the third click starts it again
        // so the later pause has something to stop.
        second.findViewById(R.id.playButtonBG).performClick();
        assertTrue(player(second).isPlaying());
        assertEquals(R.drawable.icon_pause, icon(second));
        second.findViewById(R.id.playButtonBG).performClick();
        assertFalse(player(second).isPlaying());
        second.findViewById(R.id.playButtonBG).performClick();
        // Pausing the activity stops playback and restores the play icon.
        again.pause();
        assertFalse(player(second).isPlaying());
        assertEquals(R.drawable.icon_play, icon(second));
    }

    @Test
    public void nameEditorSavesOnlyANameAndHides() throws Exception {
        MainActivity activity = start();
        View header = header(activity);
        View editor = header.findViewById(R.id.nameLayout);
        EditText name = header.findViewById(R.id.nameET);
        header.findViewById(R.id.changeNameBtn).performClick();
        assertEquals(View.VISIBLE, editor.getVisibility());

        // An empty name is refused with a field error and the stored user name stays empty.
        header.findViewById(R.id.changeBtn).performClick();
        assertEquals("Write your name", name.getError().toString());
        assertEquals("", activity.getUserName());

        name.setText("Anna");
        header.findViewById(R.id.changeBtn).performClick();
        assertEquals("Anna", appPrefs().getString("user_name", null));
        assertEquals("Name successfully changed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.getVisibility());

        // Reopening the editor refills the field with the saved name even though it was just
        // cleared.
        name.setText("");
        header.findViewById(R.id.changeNameBtn).performClick();
        assertEquals("Anna", name.getText().toString());
        header.findViewById(R.id.cancelBtn).performClick();
        assertEquals(View.GONE, editor.getVisibility());

        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.menu).performClick();
        // Robolectric draws no frames, so the test moves the drawer's animation on.
        assertTrue(waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); }));
        header.findViewById(R.id.changeNameBtn).performClick();
        drawer.closeDrawer(GravityCompat.START);
        // Closing the drawer while the editor is open hides the editor.
        assertTrue(waitFor(() -> { drawer.computeScroll(); return editor.getVisibility() == View.GONE; }));
    }

    private static AdRequest request(Object holder, String field) {
        // Reads a private AdRequest field of an activity or fragment by reflection.
        return ReflectionHelpers.getField(holder, field);
    }

    private static String npa(AdRequest request) {
        android.os.Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        // Null when the request has no AdMob extras bundle or the bundle has no "npa" key; "1"
        // marks a request for non-personalised ads.
        return extras == null ? null : extras.getString("npa");
    }

    /** Records the app's last setAnalyticsCollectionEnabled, which Firebase keeps in a singleton of an earlier test's app. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowAnalytics {
        /**
         * A Boolean, so it stays null until the app makes the call; this lets assertEquals(false,
         * ...) tell a real opt-out apart from no call at all.
         */
        static Boolean enabled;

        @Implementation
        protected void setAnalyticsCollectionEnabled(boolean value) {
            enabled = value;
        }
    }

    private static void choose(MainActivity activity, int button) throws InterruptedException {
        // The consent dialog opens asynchronously, so this waits until the latest dialog exists
        // and is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.VISIBLE, header(activity).findViewById(R.id.consent).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Running the main looper lets the work posted by the button click finish before
        // preferences and shadows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = ShadowAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
    public void consentFormOpensByItselfAndTheChoiceRulesAdRequests() throws Exception {
        MainActivity activity = start();
        // Declining turns analytics off, stores consent as 1, and every later ad request asks for
        // non-personalised ads: the daily screen, the yearly screen and the yearly screen's first
        // fragment.
        choose(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(false, ShadowAnalytics.enabled);
        assertEquals(1, appPrefs().getInt("consent", -1));
        DailyHoroscopeActivity daily = Robolectric.buildActivity(DailyHoroscopeActivity.class).setup().get();
        assertEquals("1", npa(request(daily, "adRequest")));
        HoroscopeYearlyActivity yearly = Robolectric.buildActivity(HoroscopeYearlyActivity.class).setup().get();
        assertEquals("1", npa(request(yearly, "adRequest")));
        assertEquals("1", npa(request(yearly.getSupportFragmentManager().getFragments().get(0), "adRequest")));

        // Clearing the shadow's record means the next dialog found is the new one, not the one
        // already answered.
        ShadowAlertDialog.reset();
        MainActivity again = start();
        // The consent button in the drawer header opens the form again on demand.
        header(again).findViewById(R.id.consent).performClick();
        // Accepting turns analytics back on, stores consent as 0, and new ad requests carry no npa
        // extra.
        choose(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals(true, ShadowAnalytics.enabled);
        assertEquals(0, appPrefs().getInt("consent", -1));
        daily = Robolectric.buildActivity(DailyHoroscopeActivity.class).setup().get();
        assertNull(npa(request(daily, "adRequest")));
        assertNull(npa(request(daily.getSupportFragmentManager().getFragments().get(0), "adRequest")));
    }

    private static Intent click(MainActivity activity, View view) {
        view.performClick();
        // Returns the intent the click started and removes it from the shadow's queue, so each
        // call sees only its own click.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonsAndDrawerLinksOpenTheirScreens() {
        MainActivity activity = start();
        assertEquals(NewHoroscopeZodiacActivity.class.getName(), click(activity, activity.findViewById(R.id.button_sign)).getComponent().getClassName());
        assertEquals(DailyHoroscopeActivity.class.getName(), click(activity, activity.findViewById(R.id.button_daily)).getComponent().getClassName());
        assertEquals(HoroscopeYearlyActivity.class.getName(), click(activity, activity.findViewById(R.id.button_yearly)).getComponent().getClassName());
        assertEquals(HoroscopeCompatibilityActivity.class.getName(), click(activity, activity.findViewById(R.id.button_love)).getComponent().getClassName());
        // The plain video button opens the video screen without a "clip" extra.
        Intent video = click(activity, activity.findViewById(R.id.button_video));
        assertEquals(YouTubeActivity.class.getName(), video.getComponent().getClassName());
        assertFalse(video.hasExtra("clip"));
        // This button opens the same video screen with "clip" set to 2.
        Intent clip = click(activity, activity.findViewById(R.id.znak2019));
        assertEquals(YouTubeActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(2, clip.getIntExtra("clip", 0));
        View header = header(activity);
        assertEquals(WallActivity.class.getName(), click(activity, header.findViewById(R.id.wallpapersBtn)).getComponent().getClassName());
        // The two remaining header links open view intents carrying the store developer page and
        // the privacy page as their data.
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleHoroscopes", click(activity, header.findViewById(R.id.zadiacBtn)).getDataString());
        assertEquals("http://www.horoscope-app.example/privacy.html", click(activity, header.findViewById(R.id.privacyBtn)).getDataString());
    }

    private static RateFragmentStart prompt(MainActivity activity) {
        // Runs posted fragment transactions first; returns null when no rate fragment sits in the
        // container.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (RateFragmentStart) activity.getSupportFragmentManager().findFragmentById(R.id.container_fragment_rate);
    }

    @Test
    public void ratePromptOnBackFollowsItsRecord() {
        MainActivity first = start();
        // On the first launch, back shows the rate prompt instead of closing; a second back then
        // finishes the activity.
        first.onBackPressed();
        assertTrue(prompt(first) != null && !first.isFinishing());
        first.onBackPressed();
        assertTrue(first.isFinishing());

        // Right after the prompt has been shown, the next launch closes on back without it.
        MainActivity soon = start();
        soon.onBackPressed();
        assertNull(prompt(soon));
        assertTrue(soon.isFinishing());

        Context context = RuntimeEnvironment.getApplication();
        // Moving the last-shown time back four days, 4 * 24 * 3600 * 1000 = 345,600,000 ms, makes
        // the prompt due again.
        context.getSharedPreferences("rate_preference", Context.MODE_PRIVATE).edit()
                .putLong("last_time_showed", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        MainActivity later = start();
        later.onBackPressed();
        // Choosing never removes the prompt.
        prompt(later).getView().findViewById(R.id.neverBtn).performClick();
        assertNull(prompt(later));

        // After never, the prompt no longer appears and back finishes at once.
        MainActivity off = start();
        off.onBackPressed();
        assertNull(prompt(off));
        assertTrue(off.isFinishing());
    }
}
