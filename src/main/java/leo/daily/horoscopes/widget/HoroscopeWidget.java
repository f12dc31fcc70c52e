package leo.daily.horoscopes.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import leo.daily.horoscopes.service.UpdateWidgetOnceJob;

/**
 * The home-screen widget; a placed widget asks for the update job.
 */
public class HoroscopeWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // onUpdate runs on the main thread, so the blocking load is left to the job.
        UpdateWidgetOnceJob.startOnce();
    }
}
