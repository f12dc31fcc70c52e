package leo.daily.horoscopes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import leo.daily.horoscopes.http.ApiFacade;

/**
 * The host's part for the tests: one content server stand-in on this machine, ApiFacade pointed at
 * it, and a MediaPlayer that can play the intro.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ContentServer server;

    @Before
    public void startHost() throws Exception {
        // One server for the whole run, so its stored comments carry over between tests.
        if (server == null) {
            server = new ContentServer();
        }
        // Set again before each test, because a test may point the app elsewhere.
        pointApiAt(server.url());
        // Every source reports a 1000 ms clip with no preparation delay, so the intro can play
        // without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Points ApiFacade at another address, as a new start of the app would read it. */
    protected static void pointApiAt(String url) {
        System.setProperty("horoscope.api.url", url);
        // Clearing the singleton makes the next getInstance() read the property again.
        ReflectionHelpers.setStaticField(ApiFacade.class, "instance", null);
    }

    /** The app's own preference file, where MainActivity and ReplyView keep the name and the consent. */
    protected static SharedPreferences appPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 50 ms looper time make the five seconds; each round also sleeps 50 ms of
        // real time for the server's thread.
        for (int i = 0; i < 100; i++) {
            // Runs posted tasks, including Retrofit callbacks, which ApiFacade posts to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
