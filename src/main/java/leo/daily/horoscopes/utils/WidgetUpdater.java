/*
 * Fetches today's text for the sign id in the app's resources and writes the same RemoteViews to
 * every placed HoroscopeWidget.
 */
package leo.daily.horoscopes.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import java.io.IOException;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.fragment.AbstractSectionFragment;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;
import leo.daily.horoscopes.widget.HoroscopeWidget;

import retrofit2.Response;

/**
 * Puts today's horoscope of the app's sign on every home-screen widget.
 */
public class WidgetUpdater {

    /**
     * Loads the text from the server, blocking; false when the server gives none.
     */
    public static boolean update(Context context) throws IOException {
        int sign = context.getResources().getInteger(R.integer.sign_id);
        // execute() blocks on the network, so callers must stay off the main thread, where Android
        // forbids network access; IOException propagates to the caller.
        Response<GetDailyHoroDescResponse> response = ApiFacade.getInstance().getConfig().getDailyHoroDesc(1, sign, 0).execute();
        GetDailyHoroDescResponse body = response.body();
        // An HTTP error, an empty body or a missing text leaves the widgets as they were.
        if (!response.isSuccessful() || body == null || body.horoscope == null) {
            return false;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_horoscope);
        views.setTextViewText(R.id.widget_title, AbstractSectionFragment.getSignRusName(sign) + " " + body.dailyDate);
        views.setTextViewText(R.id.widget_text, body.horoscope);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Every widget id of this provider gets the same views; with none placed, the update has
        // nothing to change.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, HoroscopeWidget.class)), views);
        return true;
    }
}
