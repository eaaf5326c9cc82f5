/*
 * Takes Firebase Cloud Messaging messages and routes each one by whether
 * NotificationHelper.isAppInBackground reports the app as in the foreground. A notification
 * payload's body reaches only foreground listeners. A data payload is parsed as JSON by
 * handlePushJson, which either sends an in-app local broadcast with a sound or, in the background,
 * posts a system notification that opens SplashActivity. Foreground listeners receive
 * ACTION_PUSH_NOTIFICATION through LocalBroadcastManager, with the text under EXTRA_MESSAGE.
 */
package prireza.hooked.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.notification.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import prireza.hooked.R;
import prireza.hooked.activities.SplashActivity;

/**
 * Receives Firebase messages and broadcasts them to the running app.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "MessagingService";
    /**
     * In-app receivers must register for this action and read this extra key; renaming either
     * breaks every LocalBroadcastManager listener that relies on these constants.
     */
    public static final String ACTION_PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
    public static final String EXTRA_MESSAGE = "MESSAGE_NOTIFICATION";

    /**
     * Replaced by a new NotificationHelper on every showDefaultNotification or
     * showImageNotification call, so it only ever holds the helper from the latest notification.
     */
    public NotificationHelper notificationHelper;

    /**
     * Removes every notification this app has posted, not only those that came from Firebase
     * messages.
     */
    public static void cancelNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new StringBuilder().append("From: ").append(remoteMessage.getFrom());

        // A message may carry both a notification part and a data part, so both branches can run
        // for one message and a foreground app may get two broadcasts.
        if (remoteMessage.getNotification() != null) {
            new StringBuilder().append("Notification Message Body: ").append(remoteMessage.getNotification().getBody());
            new StringBuilder().append("Notification Body: ").append(remoteMessage.getNotification().getBody());
            broadcastPushMessage(remoteMessage.getNotification().getBody());
        }

        if (remoteMessage.getData().size() > 0) {
            try {
                // The data map's string form is parsed as JSON; a JSONException here drops the
                // data part with nothing shown.
                handlePushJson(new JSONObject(remoteMessage.getData().toString()));
            } catch (JSONException e) {
                new StringBuilder().append("Json Exception: ").append(e.getMessage());
            }
        }
    }

    /**
     * Handles a received push JSON message.
     */
    public final void handlePushJson(JSONObject jsonObject) {
        new StringBuilder().append("push json: ").append(jsonObject.toString());

        try {
            // All six keys are required: each getter throws JSONException when its key is absent
            // or has the wrong type, so one bad field aborts before any broadcast or notification.
            JSONObject data = jsonObject.getJSONObject("data");

            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");

            new StringBuilder().append("title: ").append(title);
            new StringBuilder().append("message: ").append(message);
            new StringBuilder().append("isBackground: ").append(isBackground);
            new StringBuilder().append("payload: ").append(payload.toString());
            new StringBuilder().append("imageUrl: ").append(imageUrl);
            new StringBuilder().append("timestamp: ").append(timestamp);

            // In the foreground there is no system notification, only the in-app broadcast plus a
            // sound, the same as broadcastPushMessage.
            if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
                Intent pushNotification = new Intent(ACTION_PUSH_NOTIFICATION);
                pushNotification.putExtra(EXTRA_MESSAGE, message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                NotificationHelper notificationUtils = new NotificationHelper(getApplicationContext());
                notificationUtils.playNotificationSound();
            } else {
                Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
                resultIntent.putExtra(EXTRA_MESSAGE, message);

                // A null or empty image URL picks the text-only notification; any other value goes
                // to the image variant.
                if (TextUtils.isEmpty(imageUrl)) {
                    showDefaultNotification(getApplicationContext(), title, message, timestamp, resultIntent);
                } else {
                    showImageNotification(getApplicationContext(), title, message, timestamp, resultIntent, imageUrl);
                }
            }
        } catch (JSONException e) {
            new StringBuilder().append("Json Exception: ").append(e.getMessage());
        } catch (Exception e) {
            new StringBuilder().append("Exception: ").append(e.getMessage());
        }
    }

    public final void broadcastPushMessage(String message) {
        // Does nothing while the app is in the background; this method itself never posts a system
        // notification.
        if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
            Intent pushNotification = new Intent(ACTION_PUSH_NOTIFICATION);
            pushNotification.putExtra(EXTRA_MESSAGE, message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            NotificationHelper notificationUtils = new NotificationHelper(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    public final void showNotification(String title, String message) {
        Intent intent = new Intent(this, SplashActivity.class);
        // Every notification built here sends is_background=true to SplashActivity; request code 0
        // with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
        intent.putExtra("is_background", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final Uri defaultSoundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Uses channel id "1", the same channel that NotifyService.showLocalNotification creates.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "1")
                .setSmallIcon(R.mipmap.ic_small_notify)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The fixed id 0 makes each new call replace the previous notification instead of
            // adding another.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }

    }

    /**
     * Shows notification with text only
     */
    public final void showDefaultNotification(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationHelper = new NotificationHelper(context);
        notificationHelper.sendNotification(title,
                message, timeStamp, intent);
    }

    /**
     * Shows notification with image
     */
    public final void showImageNotification(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationHelper = new NotificationHelper(context);
        notificationHelper.showNotification(title, message, timeStamp, intent, imageUrl);
    }
}
