package leo.daily.horoscopes;

import android.app.Application;
import android.content.Context;

import com.evernote.android.job.JobManager;

import leo.daily.horoscopes.service.JobCreator;

/**
 * The application: registers the widget job with android-job at start.
 */
public class App extends Application {

    /**
     * Set in onCreate and null before it; Cache and other callers rely on it being set by then.
     */
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered at every process start so android-job can build scheduled jobs even when no
        // screen is open.
        JobManager.create(this).addJobCreator(new JobCreator());
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The hour the user picked for notifications ("gotohoroscope" / "notifcation_start", 10 when
     * unset); the push service builds its notification id from it.
     */
    public static int calculateTimeOfNotication(Context context) {
        return context.getSharedPreferences("gotohoroscope", Context.MODE_PRIVATE)
                .getInt("notifcation_start", 10);
    }
}
