/*
 * Robolectric tests for the reminder alarm, the boot receiver and push message handling.
 * AppHarness starts a server before each test and drives activities, and tearDown finishes it and
 * restores the JVM default time zone. setLocalHour moves that zone so NotifyService sees a chosen
 * local hour. alarmIntent reads the one scheduled alarm and returns its intent. Building
 * NotifyService with that intent stands in for the alarm going off, and each firing must leave
 * exactly one new alarm.
 */
package prireza.hooked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import api.ApiClient;
import preferences.AppPreferences;
import prireza.hooked.activities.ContainerStoriesActivity;
import prireza.hooked.activities.SplashActivity;
import prireza.hooked.notification.MyFirebaseMessagingService;
import prireza.hooked.services.NotifyService;

/** Reminders (NotifyService's alarm, BootBroadcastReceiver) and push messages (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class RemindersPushTest {
    /**
     * 7,200,000 ms, the delay a reminder is expected to be re-armed with.
     */
    private static final long TWO_HOURS = 2 * 60 * 60 * 1000L;
    /**
     * Captured per test instance because setLocalHour replaces the JVM-wide default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        AppHarness.finish();
        TimeZone.setDefault(zone);
    }

    /** The local clock reads hour:30 now: the device's zone is set so, whatever the machine's time. */
    private static void setLocalHour(int hour) {
        // Target local time of day minus the current UTC time of day. At 23:00 UTC with hour 10
        // that is 10:30 − 23:00 = −12.5 h. The next line maps it into [−12 h, +12 h):
        // floorMod(−0.5 h, 24 h) − 12 h = +11.5 h, so 23:00 + 11:30 reads 10:30.
        long offset = hour * 3_600_000L + 1_800_000L - System.currentTimeMillis() % 86_400_000L;
        offset = Math.floorMod(offset + 43_200_000L, 86_400_000L) - 43_200_000L;
        // The offset fits in an int, being at most twelve hours of milliseconds.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Local"));
    }

    /** The one alarm set on the given context's AlarmManager, due about delay from now. */
    private static Intent alarmIntent(Context context, long delay) {
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        long due = alarms.get(0).getTriggerAtMs() - System.currentTimeMillis();
        // Accepts a due time within the minute before delay, allowing for time that passed between
        // scheduling and this check.
        assertTrue("due in " + due, due > delay - 60_000 && due <= delay);
        Intent intent = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(NotifyService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The notification posted under id, on a channel that exists (Android 8+ shows no other). */
    private Notification posted(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        assertNotNull("no notification " + id, notification);
        // The channel lookup makes the test fail if the notification would not be shown.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        return notification;
    }

    @Test
    public void reminderFiresAndOpensHomeOnTheReminderTab() {
        // Hour 10, so this firing posts a notification; the boot test shows that hour 3 stays
        // silent.
        setLocalHour(10);
        SplashActivity splash = AppHarness.launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        AppHarness.runUntil(() -> AppHarness.current instanceof ContainerStoriesActivity);
        // Getting from splash to home schedules the reminder two hours out on the splash
        // activity's AlarmManager.
        Intent fire = alarmIntent(splash, TWO_HOURS);

        Robolectric.buildService(NotifyService.class, fire).create();
        Notification reminder = posted(NotifyService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.notifyDefault), reminder.extras.getString(Notification.EXTRA_TEXT));
        // The flag is set when the reminder is posted and must be cleared once its tap opens home.
        assertTrue(AppPreferences.INSTANCE.getBoolean("PREF_HAS_NOTIFY_LOCAL", false));
        // Firing re-arms: exactly one alarm, again two hours out.
        alarmIntent(app, TWO_HOURS);

        // The last saved intent is the top of the tap's intent stack, and the test relaunches
        // Splash with it.
        Intent[] tap = shadowOf(reminder.contentIntent).getSavedIntents();
        Context home1 = AppHarness.current;
        AppHarness.launch(SplashActivity.class, tap[tap.length - 1]);
        // Waits for a new home instance, not the one already in front.
        AppHarness.runUntil(() -> AppHarness.current instanceof ContainerStoriesActivity && AppHarness.current != home1);
        ContainerStoriesActivity home = (ContainerStoriesActivity) AppHarness.current;
        // currentTab stays −1 until the fragment has chosen a tab; only then is the pager position
        // meaningful.
        AppHarness.runUntil(() -> home.storiesFragment.currentTab != -1);
        assertEquals(4, ((ViewPager) home.storiesFragment.getView().findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(AppPreferences.INSTANCE.getBoolean("PREF_HAS_NOTIFY_LOCAL", true));
    }

    @Test
    public void afterBootNightRemindersStaySilentButReArm() {
        // After boot the receiver arms a first alarm two minutes out, not two hours.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHarness.run(50);
        Intent fire = alarmIntent(app, 2 * 60 * 1000L);

        // At 3:30 nothing is posted and the flag stays unset, yet a two-hour alarm is still set.
        setLocalHour(3);
        Robolectric.buildService(NotifyService.class, fire).create();
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(AppPreferences.INSTANCE.getBoolean("PREF_HAS_NOTIFY_LOCAL", false));
        fire = alarmIntent(app, TWO_HOURS);

        setLocalHour(7);
        // At 7:30 the reminder posts, with the stored pref_text_notify text instead of the default
        // string.
        AppPreferences.INSTANCE.putString("pref_text_notify", "Your countdown is over");
        Robolectric.buildService(NotifyService.class, fire).create();
        assertEquals("Your countdown is over", posted(NotifyService.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));
    }

    private static RemoteMessage notificationMessage(String body) {
        // The gcm.n. keys give the RemoteMessage a notification part with this title and body.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Hooked");
        bundle.putString("gcm.n.body", body);
        return new RemoteMessage(bundle);
    }

    /** A data message as the app's sender builds it: one "data" value holding the JSON. */
    private static RemoteMessage dataMessage(String title, String message, String image) throws Exception {
        // An empty image means a text-only notification; the payload is empty and is not asserted
        // on.
        JSONObject data = new JSONObject().put("title", title).put("message", message)
                .put("is_background", false).put("image", image)
                .put("timestamp", "2024-05-01 10:00:00").put("payload", new JSONObject());
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/news");
        bundle.putString("data", data.toString());
        return new RemoteMessage(bundle);
    }

    private static MyFirebaseMessagingService messagingService() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void messagesWithHomeInFrontReachTheScreen() throws Exception {
        // Home is launched first so messages arrive while the app is in front.
        AppHarness.launch(ContainerStoriesActivity.class, new Intent(app, ContainerStoriesActivity.class));
        AppHarness.run(200);
        AppHarness.cover();
        MyFirebaseMessagingService service = messagingService();

        // In front, a notification message becomes a toast and sets PREF_HAS_NOTIFICATION.
        service.onMessageReceived(notificationMessage("A new story is out"));
        AppHarness.run(100);
        assertEquals("A new story is out", ShadowToast.getTextOfLatestToast());
        assertTrue(AppPreferences.INSTANCE.getBoolean("PREF_HAS_NOTIFICATION", false));

        // A data message is also only toasted: no system notification is posted.
        service.onMessageReceived(dataMessage("News", "Chapter 3 is here", ""));
        AppHarness.run(100);
        assertEquals("Chapter 3 is here", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void dataMessagesInTheBackgroundBecomeNotifications() throws Exception {
        // A single process entry marked IMPORTANCE_CACHED makes the service treat the app as in
        // the background.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        MyFirebaseMessagingService service = messagingService();

        service.onMessageReceived(dataMessage("News", "Chapter 3 is here", ""));
        // The text-only message is posted under id 100, and its tap opens Splash with the message
        // in EXTRA_MESSAGE.
        Notification text = posted(100);
        assertEquals("News", text.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Chapter 3 is here", text.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(text.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Chapter 3 is here", tap.getStringExtra(MyFirebaseMessagingService.EXTRA_MESSAGE));

        // The image URL sits on the API's host, with the /api/ path swapped for a media file.
        String image = ApiClient.BASE_URL.replace("/api/", "/media/pizza.png");
        service.onMessageReceived(dataMessage("Pizza", "A story with a picture", image));
        // The message with a picture goes under id 101, and the test expects the downloaded
        // bitmap, 64 pixels wide, as the big picture.
        Notification picture = posted(101);
        assertEquals("A story with a picture", picture.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(64, ((Bitmap) picture.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());

        // In the background a notification message neither toasts nor posts, so the count stays at
        // 2.
        service.onMessageReceived(notificationMessage("Shown by Firebase itself"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(notifications).size());
    }
}
