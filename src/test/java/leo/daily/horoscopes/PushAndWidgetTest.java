/*
 * Robolectric tests for push messages and the home screen widget. Each message passes through
 * MyFirebaseMessagingService, which always queues a one-off widget update job and, depending on
 * the message type, the saved notification hour and whether one was already shown, may post a
 * notification whose tap opens the main screen with the chosen screen on top. The widget test runs
 * the queued job synchronously through android-job's JobProxy.Common and reads the text it put on
 * the shadow widget. setHour both picks the hour and clears the last-shown time, so the once-only
 * rule starts fresh.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.MainActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.service.UpdateWidgetOnceJob;
import leo.daily.horoscopes.service.fcm.MyFirebaseMessagingService;
import leo.daily.horoscopes.widget.HoroscopeWidget;

public class PushAndWidgetTest extends AppTest {

    /**
     * The application of the current test, whose onCreate is run again after JobManager's static
     * instance is cleared.
     */
    private App app;
    private MyFirebaseMessagingService service;

    @Before
    public void startApp() {
        // android-job keeps the JobManager of the first test's app; this test's app makes its own.
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();
        // A created service instance whose onMessageReceived is called directly, as if a message
        // had arrived.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private List<Notification> notifications() {
        // Every notification posted through the system NotificationManager during this test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Arguments alternate key and value, so ("title", "Leo") puts title=Leo into the message data;
     * an odd count throws on the last pairs[i + 1].
     */
    private void receive(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private void setHour(int hour) {
        // Stores the hour under "notifcation_start" and removes "last_notif_time", so the next
        // matching message is not treated as already shown.
        app.getSharedPreferences("gotohoroscope", Context.MODE_PRIVATE).edit().putInt("notifcation_start", hour).remove("last_notif_time").commit();
    }

    private Set<JobRequest> queued() {
        // The widget update requests still scheduled with the one-off job's tag.
        return JobManager.instance().getAllJobRequestsForTag(UpdateWidgetOnceJob.TAG);
    }

    @Test
    public void notificationMessagesShowAsTheyAre() {
        // The "gcm.n." keys make this a notification message, which is shown as sent, regardless
        // of the saved hour.
        receive("gcm.n.e", "1", "gcm.n.title", "Leo", "gcm.n.body", "A new week");
        assertEquals(1, queued().size());
        Notification shown = notifications().get(0);
        assertEquals("Leo", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new week", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification can be swiped away, is not ongoing and clears itself when tapped.
        assertEquals(0, shown.flags & (Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT));
        assertEquals(Notification.FLAG_AUTO_CANCEL, shown.flags & Notification.FLAG_AUTO_CANCEL);
    }

    @Test
    public void dataMessagesShowOnlyAtTheSavedHourOnceAndOpenTheirScreen() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // One hour ahead of now, wrapping 23 to 0, so the current time never matches the saved
        // hour.
        setHour((hour + 1) % 24);
        receive("title", "Leo", "body", "Today is yours", "activity", "1");
        assertEquals(1, queued().size());
        assertTrue(notifications().isEmpty());

        setHour(hour);
        // A data message without a body shows nothing even at the right hour.
        receive("title", "Leo", "activity", "1");
        assertTrue(notifications().isEmpty());
        receive("title", "Leo", "body", "Today is yours", "activity", "1", "tab", "2");
        // Only the first complete message at the saved hour is shown; "Again" is dropped.
        receive("title", "Leo", "body", "Again", "activity", "1");
        assertEquals(1, notifications().size());
        assertEquals("Today is yours", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // The "activity" value indexes this table: 0 and 4 both open only the main screen, 1
        // daily, 2 yearly, 3 the sign screen, 5 compatibility.
        Class<?>[] screens = {MainActivity.class, DailyHoroscopeActivity.class, HoroscopeYearlyActivity.class,
                NewHoroscopeZodiacActivity.class, MainActivity.class, HoroscopeCompatibilityActivity.class};
        for (int activity = 0; activity < screens.length; activity++) {
            setHour(hour);
            receive("title", "Leo", "body", "Open " + activity, "activity", "" + activity, "tab", "3");
            Notification shown = notifications().get(0);
            // The tap opens a back stack of the main screen with the chosen screen on top, and the
            // message's "tab" is passed to that screen.
            Intent[] stack = shadowOf(shown.contentIntent).getSavedIntents();
            assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
            assertEquals(screens[activity].getName(), stack[1].getComponent().getClassName());
            assertEquals(3, stack[1].getIntExtra("tab", 0));
        }
    }

    private Job.Result runQueuedJob() {
        // Takes one queued request and runs it in this thread, returning the job's result.
        JobRequest request = queued().iterator().next();
        return new JobProxy.Common(app, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
    }

    @Test
    public void widgetJobPutsTodaysHoroscopeOnTheWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Adding a widget queues exactly one update job.
        int widget = shadowOf(manager).createWidget(HoroscopeWidget.class, R.layout.widget_horoscope);
        assertEquals(1, queued().size());
        assertEquals(Job.Result.SUCCESS, runQueuedJob());
        TextView text = shadowOf(manager).getViewFor(widget).findViewById(R.id.widget_text);
        assertTrue(text.getText().toString().startsWith("A bold idea wins support today."));

        // Port 1 on the loopback address refuses connections, so the job's fetch fails.
        pointApiAt("http://127.0.0.1:1/");
        UpdateWidgetOnceJob.startOnce();
        // A failed fetch asks for a reschedule and the request stays queued.
        assertEquals(Job.Result.RESCHEDULE, runQueuedJob());
        assertFalse(queued().isEmpty());
    }
}
