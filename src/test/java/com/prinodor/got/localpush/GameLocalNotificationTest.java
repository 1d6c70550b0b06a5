/*
 * Checks GameLocalNotificationBridge against Robolectric's alarm and notification shadows. Add
 * schedules one alarm per identifier at its fireDate, delete cancels one or all, and firing an
 * alarm posts a notification that opens the game. The tests also cover which payloads are refused,
 * how an identifier becomes a request code, the silent channel, and what happens when
 * notifications may not be posted. fireDate is in seconds, while alarm triggers are read back in
 * milliseconds.
 */
package com.prinodor.got.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameLocalNotificationTest {
    private Activity activity;
    private AlarmManager alarms;
    private NotificationManager notifications;
    private long now;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers a MAIN/LAUNCHER activity for the package, so the package has a launch activity
        // for the notification to open.
        ComponentName launcher = new ComponentName(activity, Activity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // Granted here so notifications can be posted; one test revokes it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Seconds, to match fireDate: with now 1000, a fireDate of 1060 is expected as a trigger
        // at 1,060,000 ms.
        now = System.currentTimeMillis() / 1000;
    }

    /**
     * The title is "T" and the body "B" plus the id, so "5" gives T5 and B5. extra is pasted raw
     * before the closing brace and must start with a comma.
     */
    private String payload(String id, long fireDate, String extra) {
        return "{\"identifier\":\"" + id + "\",\"fireDate\":" + fireDate
                + ",\"alertTitle\":\"T" + id + "\",\"alertBody\":\"B" + id + "\"" + extra + "}";
    }

    /**
     * The shadow's live list of alarms still set, each with its trigger time.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    /**
     * Fires the alarm due next, then runs what it queued on the main looper so the notification is
     * posted before the test reads it.
     */
    private void fireNext() {
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleSetsAnAlarmAtTheFireDate() {
        assertTrue(GameLocalNotificationBridge.addLocalNotification(activity, payload("7", now + 60, "")));
        assertEquals(1, scheduled().size());
        // The alarm is due at the fireDate itself: seconds times 1000.
        assertEquals((now + 60) * 1000L, scheduled().get(0).getTriggerAtMs());
    }

    @Test
    public void cancelOneLeavesTheOthers() {
        GameLocalNotificationBridge.addLocalNotification(activity, payload("1", now + 60, ""));
        GameLocalNotificationBridge.addLocalNotification(activity, payload("2", now + 90, ""));
        assertTrue(GameLocalNotificationBridge.deleteLocalNotification(activity, "1"));
        assertEquals(1, scheduled().size());
        // The remaining alarm is the one for "2", due at now + 90.
        assertEquals((now + 90) * 1000L, scheduled().get(0).getTriggerAtMs());
        // An identifier that was never scheduled is not an error.
        assertTrue(GameLocalNotificationBridge.deleteLocalNotification(activity, "unknown"));
    }

    @Test
    public void cancelAllClearsEveryScheduledAlarm() {
        GameLocalNotificationBridge.addLocalNotification(activity, payload("1", now + 60, ""));
        // One numeric and one non-numeric identifier, so cancelling all covers both kinds of
        // request code.
        GameLocalNotificationBridge.addLocalNotification(activity, payload("quest", now + 90, ""));
        assertTrue(GameLocalNotificationBridge.deleteAllLocalNotifications(activity));
        assertEquals(0, scheduled().size());
    }

    @Test
    public void deliveryPostsTheNotificationThatOpensTheGame() {
        GameLocalNotificationBridge.addLocalNotification(activity,
                payload("5", now + 60, ",\"userInfo\":{\"gift\":3}"));
        // No time passes; the alarm is fired directly.
        fireNext();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("T5", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B5", n.extras.getString(Notification.EXTRA_TEXT));
        // A payload without isSound uses the sound channel, and that channel has a sound set.
        assertEquals("got_local_notification_sound_v1", n.getChannelId());
        assertTrue(notifications.getNotificationChannel(n.getChannelId()).getSound() != null);
        // The tap intent carries the identifier and userInfo, the latter as a JSON string.
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("5", launch.getStringExtra("identifier"));
        assertEquals("{\"gift\":3}", launch.getStringExtra("userInfo"));
        // The notification is posted under id 5, the request code of identifier "5", and has a
        // real small icon.
        assertNotEquals(0, shadowOf(notifications).getNotification(5).getSmallIcon().getResId());
    }

    @Test
    public void refusesAFireDateThatIsNotInTheFutureOrAMissingField() {
        // now - 1 is already past, the second payload has no alertTitle, and the third is not
        // JSON; none of them leaves an alarm.
        assertFalse(GameLocalNotificationBridge.addLocalNotification(activity, payload("1", now - 1, "")));
        assertFalse(GameLocalNotificationBridge.addLocalNotification(activity,
                "{\"identifier\":\"2\",\"fireDate\":" + (now + 60) + ",\"alertBody\":\"no title\"}"));
        assertFalse(GameLocalNotificationBridge.addLocalNotification(activity, "not json"));
        assertEquals(0, scheduled().size());
    }

    @Test
    public void numericIdentifiersKeepTheirNumberOthersHashToAPositiveCode() {
        // A numeric identifier is its own request code.
        assertEquals(42, GameLocalNotificationBridge.requestCode("42"));
        assertTrue(GameLocalNotificationBridge.requestCode("daily-chest") >= 0);
        // Non-numeric text, even text that starts like the smallest int, still maps to a code of
        // zero or more.
        assertTrue(GameLocalNotificationBridge.requestCode("-2147483648x") >= 0);
    }

    @Test
    public void aNewScheduleForTheSameIdentifierReplacesTheOldOne() {
        GameLocalNotificationBridge.addLocalNotification(activity, payload("9", now + 60, ""));
        // Same identifier with a later date: one alarm is left, due at the newer time.
        GameLocalNotificationBridge.addLocalNotification(activity, payload("9", now + 300, ""));
        assertEquals(1, scheduled().size());
        assertEquals((now + 300) * 1000L, scheduled().get(0).getTriggerAtMs());
    }

    @Test
    public void isSoundZeroUsesTheSilentChannel() {
        // isSound is the string "0", and it selects a channel with no sound.
        GameLocalNotificationBridge.addLocalNotification(activity, payload("3", now + 60, ",\"isSound\":\"0\""));
        fireNext();
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("got_local_notification_silent_v1", n.getChannelId());
        assertNull(notifications.getNotificationChannel(n.getChannelId()).getSound());
    }

    @Test
    public void withoutPermissionNothingIsPostedAndTheIdentifierIsForgotten() {
        // Revoked before delivery, so the alarm fires but posting is refused.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        GameLocalNotificationBridge.addLocalNotification(activity, payload("4", now + 60, ""));
        fireNext();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // The identifier is also gone from the bridge's saved set of scheduled identifiers.
        assertFalse(activity.getSharedPreferences("game_local_notifications", Context.MODE_PRIVATE)
                .getStringSet("scheduled_identifiers", java.util.Collections.<String>emptySet())
                .contains("4"));
    }
}
