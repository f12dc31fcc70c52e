/*
 * Handles incoming push messages, and each message first queues a widget refresh. A message with a
 * notification payload is shown at once; otherwise a notification is built from the title and body
 * data fields. That data path drops the message unless it arrives in the hour the user picked and
 * no data notification has yet been shown in the current +03:00 hour, which is tracked by a key in
 * the gotohoroscope preferences. Tapping it opens the activity named by the activity field,
 * stacked on top of MainActivity.
 */
package leo.daily.horoscopes.service.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import leo.daily.horoscopes.App;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.MainActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.service.UpdateWidgetOnceJob;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.d("Получено сообщение %s", remoteMessage.getData());

        // Queued before any filtering, so the widget refreshes even when no notification is shown.
        UpdateWidgetOnceJob.startOnce();

        Map<String, String> data = remoteMessage.getData();

        //быстрый способ отправки уведомления
        RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
        // A notification payload skips both the hour filter and the once-per-hour check below.
        if (remoteNotification != null) {
            Timber.d("Сообщение содержит нотификацию и будет отправлено напрямую");
            sendCommonNotification(remoteNotification);
            return;
        }

        String title = data.get("title");
        String body = data.get("body");

        if (body == null || title == null) {
            Timber.d("В разделе data body=%s или title=%s отсутствуют", body, title);
            return;
        }

        // This hour comes from the device's default time zone, while the once-per-hour key below
        // uses a fixed +03:00 offset.
        int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        SharedPreferences sp = getSharedPreferences("gotohoroscope", Context.MODE_PRIVATE);
        // With nothing saved, only messages arriving during hour 10 pass.
        int savedNotiffHour = sp.getInt("notifcation_start", 10);
        if (curHour != savedNotiffHour) {
            Timber.d("Пользователь установил часы получения %d ,но сообщение пришло в %d и будет отклонено", savedNotiffHour, curHour);
            return;
        }

        // When it returns false it has already stored the current hour, so a second data message
        // in the same hour is dropped.
        if (isUserRecievedNotificationInCurHour()) {
            return;
        }

        Intent intent;

        //из-за возможности редактировать запрос на бэкенде, нельзя исключать хотя бы
        //теоретической возможности изменения этих параметров, необходимо поэтому иметь
        //резервный интент
        try {
            String activity = data.get("activity");

            // Integer.parseInt throws NumberFormatException for a missing field as well as for
            // non-numeric text, so both fall back to MainActivity; 4 and any other unlisted number
            // reach the default case.
            switch (Integer.parseInt(activity)) {
                default:
                    intent = new Intent(this, MainActivity.class);
                    break;
                case 1:
                    intent = new Intent(this, DailyHoroscopeActivity.class);
                    break;
                case 2:
                    intent = new Intent(this, HoroscopeYearlyActivity.class);
                    break;
                case 3:
                    intent = new Intent(this, NewHoroscopeZodiacActivity.class);
                    break;
                case 5:
                    intent = new Intent(this, HoroscopeCompatibilityActivity.class);
                    break;
            }
        } catch (NumberFormatException e) {
            intent = new Intent(this, MainActivity.class);
            e.printStackTrace();
        }

        String tab = data.get("tab");

        try {
            intent.putExtra("tab", Integer.parseInt(tab));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // MainActivity sits under the target in the synthetic back stack, so Back from the opened
        // screen lands on it.
        Intent parentIntent = new Intent(getApplicationContext(), MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(parentIntent);
        stackBuilder.addNextIntent(intent);

        // One value serves as both the PendingIntent request code and the notification id, so
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with that code and
        // notify replaces an earlier notification with that id.
        int idTime = App.calculateTimeOfNotication(this) + 1000;

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                idTime,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.icon)
                .build();

        NotificationManagerCompat.from(this).notify(idTime, notification);

        Timber.d("Нотификация с возможность перехода на активти показана");
    }

    /**
     * Check and write happen together, and synchronized stops two calls on this service from both
     * reading the old key and both returning false; apply updates the in-memory preferences at
     * once, so the next call already sees the new key.
     */
    private synchronized boolean isUserRecievedNotificationInCurHour() {
        SharedPreferences sp = getSharedPreferences("gotohoroscope", Context.MODE_PRIVATE);
        String curTime = getCurrentTimeSInMsk();
        String lastTime = getLastNotificationTime(sp);

        if (lastTime.equals(curTime)) {
            Timber.d("Пользователь уже получил уведомленеи в текущем часу");
            return true;
        }

        setLastNotificationTime(curTime, sp);
        return false;
    }

    private void setLastNotificationTime(String curTime, SharedPreferences sp) {
        sp.edit().putString("last_notif_time", curTime).apply();
    }

    /**
     * The key is the two-digit hour, the three-digit day of year and the full year, all at +03:00;
     * hour 9 on day 45 gives 09045 followed by the year, so the key changes every hour.
     */
    private String getCurrentTimeSInMsk() {
        Calendar sytemCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+03:00"));

        return String.format("%02d%03d%02d", sytemCalendar.get(Calendar.HOUR_OF_DAY),
                sytemCalendar.get(Calendar.DAY_OF_YEAR), sytemCalendar.get(Calendar.YEAR));

    }

    /**
     * Defaults to an empty string before the first data notification, which no formatted key
     * equals.
     */
    private String getLastNotificationTime(SharedPreferences sp) {
        return sp.getString("last_notif_time", "");
    }

    /**
     * Shows the payload's title and body with no tap action; a random id keeps each one from
     * replacing an earlier notification unless two ids happen to collide.
     */
    private void sendCommonNotification(RemoteMessage.Notification body) {
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(body.getTitle())
                .setContentText(body.getBody())
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.icon)
                .build();

        NotificationManagerCompat.from(this).notify(
                new Random().nextInt(), notification);
    }
}
