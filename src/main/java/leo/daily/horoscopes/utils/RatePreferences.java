/*
 * Static accessors over the "rate_preference" file, tracking whether the prompt is off, whether it
 * has ever been shown, when it was last shown, and the intro's first-play flag.
 */
package leo.daily.horoscopes.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the rate prompt and the intro track have done so far, kept in the "rate_preference" file.
 */
public class RatePreferences {

    private static final String DIALOG_OFF = "dialog_off";
    private static final String FIRSTLY_SHOWED = "firstly_showed";
    private static final String LAST_TIME_SHOWED = "last_time_showed";
    private static final String FIRSTLY_PLAID = "firstly_plaid";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_preference", Context.MODE_PRIVATE);
    }

    public static boolean isDialogOff(Context context) {
        return prefs(context).getBoolean(DIALOG_OFF, false);
    }

    public static void setDialogOff(Context context) {
        prefs(context).edit().putBoolean(DIALOG_OFF, true).apply();
    }

    public static boolean isFirstlyShowed(Context context) {
        return prefs(context).getBoolean(FIRSTLY_SHOWED, false);
    }

    /**
     * Returns 0 when the prompt has never been shown.
     */
    public static long getLastTimeShowed(Context context) {
        return prefs(context).getLong(LAST_TIME_SHOWED, 0);
    }

    /**
     * Records that the prompt was shown now.
     */
    public static void showed(Context context) {
        // Both values go into one edit, so a reader never sees the shown flag without its time.
        prefs(context).edit().putBoolean(FIRSTLY_SHOWED, true)
                .putLong(LAST_TIME_SHOWED, System.currentTimeMillis()).apply();
    }

    public static boolean isFirstlyPlaid(Context context) {
        return prefs(context).getBoolean(FIRSTLY_PLAID, false);
    }

    /**
     * Only ever sets the flag to true; nothing here clears it.
     */
    public static void firstlyPlaid(Context context) {
        prefs(context).edit().putBoolean(FIRSTLY_PLAID, true).apply();
    }
}
