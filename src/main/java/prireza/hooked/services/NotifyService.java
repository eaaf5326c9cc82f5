/*
 * Runs a self-rescheduling reminder. Each time the service is created, it books the next alarm
 * INTERVAL_MS ahead, posts one local notification unless the hour is before 7, and stops itself.
 * scheduleAlarm and cancelAlarm build the same request-code-0 PendingIntent for this service, so
 * the alarm one sets is the one the other cancels; both store it in the shared static
 * pendingIntent. The notification text comes from AppPreferences.
 */
package prireza.hooked.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;

import preferences.AppPreferences;

import prireza.hooked.R;
import prireza.hooked.activities.SplashActivity;

import utils.TimeUtil;

public class NotifyService extends Service {
    public static final String TAG = NotifyService.class.getSimpleName();
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, so after the first run the service repeats about every
     * two hours.
     */
    public static final long INTERVAL_MS = (2 * 60 * 60) * 1000;
    /**
     * The fixed id makes each reminder replace the previous one in the shade.
     */
    public static final int NOTIFICATION_ID = 12345;
    public static PendingIntent pendingIntent;

    public static NotificationManager notificationManager;

    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, NotifyService.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android 12 (S) a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE
        // there; the intent's component and request code 0 must match scheduleAlarm's for the
        // cancel to find the alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //noinspection all
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            //noinspection all
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        am.cancel(pendingIntent);
    }

    public static void scheduleAlarm(Context context, long time) {
        Intent intent = new Intent(context, NotifyService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //noinspection all
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            //noinspection all
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves at most one pending alarm. set is one-shot, so the chain
        // continues only because onCreate books the next alarm.
        am.cancel(pendingIntent);
        // RTC_WAKEUP fires at wall-clock time and wakes the device; with time 120,000 at moment T
        // it fires at T + 120,000.
        am.set(AlarmManager.RTC_WAKEUP, TimeUtil.currentTimeMillis() + time, pendingIntent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        onRebind(intent);
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public final void showLocalNotification(Context context, Calendar calendar) {
        // Hours 0 to 6 are skipped: 6:59 returns without a notification and 7:00 posts one. The
        // next alarm is already booked by onCreate, so skipping keeps the chain going.
        int nHour = calendar.get(Calendar.HOUR_OF_DAY);
        // sleep between 0 AM to 7 AM, no notify
        if (nHour >= 0 && nHour < 7) {
            return;
        }
        // Falls back to the notifyDefault string when no text is stored under pref_text_notify.
        String message = AppPreferences.INSTANCE.getString("pref_text_notify", getString(R.string.notifyDefault));

        Bitmap notificationLargeIconBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher, null)).getBitmap();
        // From Android 8 a notification shows only on a channel that exists.
        NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder("1", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.app_name)).build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1")
                .setSmallIcon(R.mipmap.ic_small_notify)
                .setLargeIcon(notificationLargeIconBitmap)
                .setColor(ContextCompat.getColor(context, R.color.color_notify_small))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


        // Set before notify is called, so it is true even if posting throws below.
        AppPreferences.INSTANCE.putBoolean("PREF_HAS_NOTIFY_LOCAL", true);
        Intent splashIntent = new Intent(this, SplashActivity.class);
        // Builds the back stack from SplashActivity's declared parents, so a tap opens it with
        // that navigation.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(splashIntent);
        builder.setContentIntent(
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        );

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // A posting failure is printed and swallowed rather than ending the service with an
            // exception.
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again later.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The next alarm is booked before the notification is shown, so the two-hour chain
            // already exists when showing runs; stopSelf then ends this run.
            scheduleAlarm(getApplicationContext(), INTERVAL_MS);
            showLocalNotification(getApplicationContext(), TimeUtil.getCalendar());
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
