/*
 * Builds and posts status-bar notifications for a given Context. showNotification checks the
 * message, wraps the Intent in a PendingIntent and makes sure channel "1" exists. It then picks a
 * text-only inbox layout, or a big-picture layout when an image URL can be fetched and decoded.
 * Both layout methods fill the builder the same way, take the shown time from parseDateTime, and
 * post under a fixed ID per layout, so a new notification of one kind replaces the previous one of
 * that kind. Static helpers parse the time string and check whether the app's process is in the
 * foreground.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import prireza.hooked.R;

public class NotificationHelper {
    public Context context;
    /**
     * With fixed IDs, this class shows at most one inbox and one big-picture notification at a
     * time, since posting again under the same ID replaces the earlier one.
     */
    public static final int INBOX_NOTIFICATION_ID = 100;
    public static final int BIG_PICTURE_NOTIFICATION_ID = 101;
    /**
     * The same ID names the channel created in showNotification and the channel of every builder,
     * so both uses must stay equal for notifications to land on a channel that exists.
     */
    private static final String channelId = "1";
    public static String tag = "b";

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" pattern in the device's default time zone and returns epoch
     * milliseconds. Text that doesn't fit the pattern, such as "soon", prints the stack trace and
     * yields 0.
     */
    public static long parseDateTime(String value) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = dateFormat.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date != null ? date.getTime() : 0;
    }

    /**
     * Starts from true and flips to false when any process at IMPORTANCE_FOREGROUND lists this
     * app's package name. With no such process the answer stays true.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (android.app.ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Blocks the calling thread while it opens the URL, reads the body and decodes it as a bitmap.
     * It returns null on any IOException, including a malformed URL since MalformedURLException is
     * one, or when BitmapFactory can't decode the bytes.
     */
    public final Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            // Try-with-resources closes the stream before the finally block disconnects, so the
            // connection is released on success and on error alike.
            try (InputStream input = httpURLConnection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                httpURLConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plays the user's default notification sound directly through a Ringtone, outside the
     * notification itself. Any exception is printed and ignored.
     */
    public void playNotificationSound() {
        try {
            Uri defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            Ringtone r = RingtoneManager.getRingtone(context, defaultSoundUri);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show notification with text only
     */
    public void sendNotification(String title, String message, String time, Intent intent) {
        showNotification(title, message, time, intent, null);
    }

    /**
     * show the notification, handle the case with and without
     * image.
     */
    public void showNotification(String title, String message, String time, Intent intent, String imageUrl) {
        // An empty or null message posts nothing, and returns before the intent is modified.
        if (TextUtils.isEmpty(message)) return;
        // CLEAR_TOP makes opening the notification bring an existing instance of the target
        // activity to the top and close the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0, and FLAG_CANCEL_CURRENT cancels the previous
        // PendingIntent, so the newest intent's extras are the ones delivered.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context, 0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
        // From Android 8 a notification shows only on a channel that exists.
        NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(context.getString(R.string.app_name)).build());
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        final Uri alarmSound = Settings.System.DEFAULT_NOTIFICATION_URI;
        // With no image URL the inbox layout is shown, and the default sound is also played here.
        if (TextUtils.isEmpty(imageUrl)) {
            showInboxNotification(mBuilder,
                    R.mipmap.ic_small_notify,
                    title, message, time, resultPendingIntent, alarmSound);
            playNotificationSound();
        } else {
            // A URL longer than four characters that matches Patterns.WEB_URL is downloaded. If
            // the download or decoding yields null, the text-only layout is used instead of the
            // picture.
            if (imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                Bitmap bitmap = downloadBitmap(imageUrl);
                if (bitmap != null) {
                    showBigPictureNotification(bitmap, mBuilder,
                            R.mipmap.ic_small_notify,
                            title, message, time, resultPendingIntent, alarmSound);
                } else {
                    showInboxNotification(mBuilder,
                            R.mipmap.ic_small_notify,
                            title, message, time, resultPendingIntent, alarmSound);
                }
            }
        }
    }

    /**
     * Show notification with text and with image.
     */
    public final void showBigPictureNotification(Bitmap bitmap, NotificationCompat.Builder builder, int icon, String title, String message, String time, PendingIntent pendingIntent, Uri alarmSound) {
        // The title goes on the expanded view, and the summary is the message with HTML markup
        // stripped via Html.fromHtml. The collapsed content text keeps the raw message.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);
        Notification notification;
        // The later setWhen(parseDateTime(time)) replaces setWhen(0), and the later setSmallIcon
        // replaces the icon argument. That argument still supplies the large-icon bitmap.
        notification = builder.setSmallIcon(icon).setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setSound(alarmSound)
                .setStyle(bigPictureStyle)
                .setWhen(parseDateTime(time))
                .setSmallIcon(R.mipmap.ic_small_notify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setContentText(message)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(BIG_PICTURE_NOTIFICATION_ID, notification);
    }

    /**
     * Show notification with text only
     */
    public final void showInboxNotification(NotificationCompat.Builder builder, int icon, String title, String message, String time, PendingIntent pendingIntent, Uri alarmSound) {
        // The inbox style holds a single line: the message as given.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(message);
        Notification notification;
        // The builder chain matches the big-picture one: the parsed time wins over 0, and the icon
        // argument only feeds the large icon.
        notification = builder.setSmallIcon(icon).setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setSound(alarmSound)
                .setStyle(inboxStyle)
                .setWhen(parseDateTime(time))
                .setSmallIcon(R.mipmap.ic_small_notify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setContentText(message)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(INBOX_NOTIFICATION_ID, notification);
    }
}
