/*
 * Robolectric tests for the wallpaper, video, offline warning and comments screens, and for the
 * HTTP helper's result handling. A class-level shadow of WallpaperManager records which raw
 * resource was set or throws a SecurityException, so both outcomes of the wallpaper buttons can be
 * checked. The request helper test runs a local HTTP server whose answer depends on the request
 * path, one path per outcome: success, a server error code, an HTTP failure, and no server at all.
 * Each of these is checked through a listener that appends what it heard to a list, along with the
 * toast the helper shows.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.activity.MainActivity;
import leo.daily.horoscopes.activity.WallActivity;
import leo.daily.horoscopes.activity.YouTubeActivity;
import leo.daily.horoscopes.fragment.BottomCommentsFragment;
import leo.daily.horoscopes.http.HttpRequestHelper;

@Config(shadows = OtherScreensTest.WallpaperRecord.class)
public class OtherScreensTest extends AppTest {

    /**
     * Set before each test, since the application instance is not shared between tests.
     */
    private Context app;

    @Before
    public void app() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Records the wallpaper, or refuses it as without the wallpaper permission. Robolectric's own
     * ShadowWallpaperManager needs a class of SDK 36 and fails on SDK 35.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperRecord {
        /**
         * The last resource set as wallpaper, kept static because the shadow instance is not
         * reachable from the test.
         */
        static int resId;
        /**
         * Static, so it stays set for later tests in the same JVM until the refusal test clears
         * it.
         */
        static boolean refuse;

        @Implementation
        protected int setResource(int resId, int which) {
            if (refuse) {
                throw new SecurityException("no permission");
            }
            WallpaperRecord.resId = resId;
            return 1;
        }
    }

    @Test
    public void eachPictureSetsTheWallpaperAndCloses() {
        // Each row pairs a wallpaper button with the raw resource it must set.
        int[][] walls = {{R.id.wall_0, R.raw.yearly}, {R.id.wall_1, R.raw.wallpaper1}, {R.id.wall_2, R.raw.wallpaper}};
        for (int[] wall : walls) {
            WallActivity activity = Robolectric.buildActivity(WallActivity.class).setup().get();
            activity.findViewById(wall[0]).performClick();
            assertEquals(wall[1], WallpaperRecord.resId);
            assertTrue(activity.isFinishing());
        }
        WallActivity activity = Robolectric.buildActivity(WallActivity.class).setup().get();
        activity.findViewById(R.id.shareBtn).performClick();
        // The wallpaper screen shares the bare store link with nothing before it.
        assertEquals(ContentScreensTest.MARKET, shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.home).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedWallpaperToastsAnError() {
        // With every setResource throwing, both buttons must toast the error and still close the
        // screen.
        WallpaperRecord.refuse = true;
        for (int wall : new int[] {R.id.wall_0, R.id.wall_2}) {
            // Clearing toasts each round makes the latest toast belong to this round's click.
            ShadowToast.reset();
            WallActivity activity = Robolectric.buildActivity(WallActivity.class).setup().get();
            activity.findViewById(wall).performClick();
            assertEquals(app.getString(R.string.error_happens), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
        WallpaperRecord.refuse = false;
    }

    @Test
    public void videoScreenShowsTheChosenClip() {
        // With no extra the first clip is loaded; a "clip" of 2 loads the third entry of the same
        // array.
        String[] clips = app.getResources().getStringArray(R.array.clips);
        YouTubeActivity plain = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
        assertEquals(clips[0], shadowOf(findWebView(plain)).getLastLoadedUrl());
        Intent intent = new Intent(app, YouTubeActivity.class).putExtra("clip", 2);
        assertEquals(clips[2], shadowOf(findWebView(Robolectric.buildActivity(YouTubeActivity.class, intent).setup().get())).getLastLoadedUrl());
    }

    private static WebView findWebView(YouTubeActivity activity) {
        // The video screen's only content is its WebView, the first child of the activity's
        // content frame.
        return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void screensWarnWhenOffline() {
        Robolectric.buildActivity(WallActivity.class).setup();
        // With the default network there is no warning at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Setting the active network to null makes the next screen launched see the device as
        // offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Make sure network status", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestHelperHandsTheServersResultToTheListener() throws Exception {
        // The hosts file of the test run maps the helper's server to this machine.
        List<String> requests = new ArrayList<>();
        // Binds the loopback address on port 80, so the helper's requests reach this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Each request is recorded as its path, a question mark and its body, which holds the
            // form parameters.
            requests.add(path + "?" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // daily_data answers result code 0, compatibility answers result code 2, video_list
            // gets status 500, and any other path gets the body "down".
            byte[] body = (path.endsWith("daily_data") ? "{\"resultcode\":0}" : path.endsWith("compatibility") ? "{\"resultcode\":2}" : "down")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.endsWith("video_list") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            List<String> heard = new ArrayList<>();
            HttpRequestHelper.OnParseResponseListener listener = new HttpRequestHelper.OnParseResponseListener() {
                @Override
                public boolean onError(Const.ApiResCode errCode) {
                    heard.add("error " + errCode);
                    return true;
                }

                @Override
                public void onSuccessResponse(Const.ApiName enApi, JSONObject jsonResult) {
                    heard.add("success " + enApi);
                }

                @Override
                public void onFailResponse(Const.ApiName enApi, JSONObject jsonResult) {
                    heard.add("fail " + enApi);
                }
            };
            HttpRequestHelper helper = HttpRequestHelper.getInstance();
            // Each call is preceded by init with the API it is about, the listener and the
            // application context.
            helper.init(app, listener, Const.ApiName.daily_data, false);
            helper.get_daily_data(1, 4);
            assertTrue(waitFor(() -> heard.size() == 1));
            assertEquals("success daily_data", heard.get(0));
            // Code 0 reaches onSuccessResponse, and the two arguments go out as daily_horo_type=1
            // and daily_categ_type=4.
            assertTrue(requests.get(0).startsWith("/api/api/daily_data?") && requests.get(0).contains("daily_horo_type=1") && requests.get(0).contains("daily_categ_type=4"));

            helper.init(app, listener, Const.ApiName.compatibility, false);
            helper.get_compatibility_data(4, 7);
            assertTrue(waitFor(() -> heard.size() == 2));
            // Result code 2 reaches onError as db_connect_err, and the helper toasts the matching
            // message.
            assertEquals("error db_connect_err", heard.get(1));
            assertEquals(app.getString(R.string.db_connect_err), ShadowToast.getTextOfLatestToast());

            helper.init(app, listener, Const.ApiName.video_list, false);
            helper.get_video_data(4);
            assertTrue(waitFor(() -> heard.size() == 3));
            // The 500 status reaches onFailResponse and the helper toasts the generic fetch error.
            assertEquals("fail video_list", heard.get(2));
            assertEquals(app.getString(R.string.data_fetch_error), ShadowToast.getTextOfLatestToast());

            // With the server gone the retries give up within the device's minutes, not hours.
            server.stop(0);
            long start = SystemClock.uptimeMillis();
            helper.init(app, listener, Const.ApiName.article_list, false);
            helper.get_article_list();
            assertTrue(waitFor(() -> heard.size() == 4));
            assertEquals("fail article_list", heard.get(3));
            // 180000 ms is three minutes of device uptime.
            assertTrue(SystemClock.uptimeMillis() - start < 180000);
        } finally {
            // Also runs when an assertion fails, so a later test can bind the port again.
            server.stop(0);
        }
    }

    @Test
    public void bottomSheetShowsTheReplyForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sheet is shown from a fresh main screen and the looper is idled so the dialog and
        // its views exist.
        BottomCommentsFragment sheet = BottomCommentsFragment.createInstance("Reader", "Anna");
        sheet.show(activity.getSupportFragmentManager(), "comments");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(sheet.getDialog().isShowing());
        assertTrue(sheet.getView().findViewById(R.id.sendButton).isShown());
        // The second argument of createInstance is stored in the arguments under "userName".
        assertEquals("Anna", sheet.getArguments().getString("userName"));
    }
}
