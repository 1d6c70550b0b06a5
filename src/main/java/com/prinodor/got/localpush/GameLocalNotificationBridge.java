/*
 * Schedules and cancels game local notifications by turning a JSON payload into a broadcast
 * PendingIntent for GameLocalNotificationReceiver and arming it with AlarmManager. Each alarm is
 * keyed by its identifier twice, through requestCode and a data URI, so the same identifier
 * resolves to the same PendingIntent and can be replaced or cancelled later. Scheduled identifiers
 * are kept in a SharedPreferences string set so deleteAllLocalNotifications can find them, and the
 * receiver calls markDelivered to drop an identifier once its alarm fires. Callers pass an
 * Activity, but only its application context is used.
 */
package com.prinodor.got.localpush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public final class GameLocalNotificationBridge {
    static final String TAG = "GameLocalPush";
    static final String ACTION_FIRE = "com.prinodor.got.localpush.FIRE";
    /**
     * These keys name both the fields read from the JSON payload and the extras written to the
     * alarm intent, so the two formats share one set of names.
     */
    static final String EXTRA_IDENTIFIER = "identifier";
    static final String EXTRA_TITLE = "alertTitle";
    static final String EXTRA_BODY = "alertBody";
    static final String EXTRA_SOUND = "isSound";
    static final String EXTRA_USER_INFO = "userInfo";

    /**
     * The preferences file holds a single string set of identifiers whose alarms are still
     * pending.
     */
    private static final String PREFS_NAME = "game_local_notifications";
    private static final String PREFS_IDENTIFIERS = "scheduled_identifiers";

    private GameLocalNotificationBridge() {
    }

    // 同标识符的新日程会替换旧闹钟。
    public static boolean addLocalNotification(Activity activity, String notificationDataJson) {
        if (activity == null || notificationDataJson == null || notificationDataJson.length() == 0) {
            Log.w(TAG, "schedule rejected: activity or payload is empty");
            return false;
        }
        try {
            Context appContext = activity.getApplicationContext();
            JSONObject payload = new JSONObject(notificationDataJson);
            String identifier = payload.getString(EXTRA_IDENTIFIER);
            // fireDate is read as seconds and scaled to milliseconds, so 1800 becomes 1800000; a
            // missing or non-numeric fireDate throws and ends in the catch below.
            long fireAtMillis = payload.getLong("fireDate") * 1000L;
            // A time equal to now counts as past and is rejected, so nothing is armed or recorded.
            if (fireAtMillis <= System.currentTimeMillis()) {
                Log.w(TAG, "schedule rejected: fireDate is not in the future, id=" + identifier);
                return false;
            }

            // The action, receiver component and data URI here match what cancelIdentifier
            // rebuilds, which is what lets its FLAG_NO_CREATE lookup find this PendingIntent.
            Intent receiverIntent = createAlarmIntent(appContext, identifier);
            receiverIntent.putExtra(EXTRA_IDENTIFIER, identifier);
            receiverIntent.putExtra(EXTRA_TITLE, payload.getString(EXTRA_TITLE));
            receiverIntent.putExtra(EXTRA_BODY, payload.getString(EXTRA_BODY));
            // A missing isSound defaults to "1", and the receiver treats every value other than
            // "1" as silent.
            receiverIntent.putExtra(EXTRA_SOUND, payload.optString(EXTRA_SOUND, "1"));
            // userInfo may be an object, array or primitive and is forwarded as text; an absent
            // key or JSON null becomes "{}".
            Object userInfo = payload.opt(EXTRA_USER_INFO);
            receiverIntent.putExtra(
                    EXTRA_USER_INFO,
                    userInfo == null || userInfo == JSONObject.NULL ? "{}" : userInfo.toString()
            );

            // FLAG_UPDATE_CURRENT swaps in the new extras when a matching PendingIntent already
            // exists, and arming the alarm with that same PendingIntent replaces the earlier alarm
            // for this identifier.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    appContext,
                    requestCode(identifier),
                    receiverIntent,
                    immutableFlag() | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if (am == null) {
                Log.w(TAG, "schedule rejected: AlarmManager unavailable, id=" + identifier);
                return false;
            }
            boolean isExact = true;
            // Android 12起，精确闹钟权限可能未授予，此时退回非精确闹钟。
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireAtMillis, pendingIntent);
                isExact = false;
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireAtMillis, pendingIntent);
            }
            // The identifier is stored only after an alarm is armed; scheduling the same
            // identifier again leaves one entry in the set.
            rememberIdentifier(appContext, identifier);
            Log.i(TAG, "scheduled id=" + identifier + " triggerAtMillis=" + fireAtMillis + " exact=" + isExact);
            return true;
        } catch (Exception exception) {
            Log.e(TAG, "schedule failed", exception);
            return false;
        }
    }

    public static boolean deleteLocalNotification(Activity activity, String identifier) {
        if (activity == null || identifier == null || identifier.length() == 0) {
            return false;
        }
        try {
            Context appContext = activity.getApplicationContext();
            // The alarm is cancelled before the identifier is dropped; an identifier that was
            // never scheduled still returns true.
            cancelIdentifier(appContext, identifier);
            forgetIdentifier(appContext, identifier);
            Log.i(TAG, "cancelled id=" + identifier);
            return true;
        } catch (Exception exception) {
            Log.e(TAG, "cancel failed, id=" + identifier, exception);
            return false;
        }
    }

    public static boolean deleteAllLocalNotifications(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            Context appContext = activity.getApplicationContext();
            // The loop runs over a copy, and afterwards the whole key is removed rather than each
            // identifier one by one.
            Set<String> identifiers = new HashSet<>(getIdentifiers(appContext));
            for (String identifier : identifiers) {
                cancelIdentifier(appContext, identifier);
            }
            appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .remove(PREFS_IDENTIFIERS)
                    .apply();
            Log.i(TAG, "cancelled count=" + identifiers.size());
            return true;
        } catch (Exception exception) {
            Log.e(TAG, "cancel all failed", exception);
            return false;
        }
    }

    /**
     * Called by the receiver when an alarm fires, so a delivered identifier is no longer cancelled
     * by deleteAllLocalNotifications.
     */
    static void markDelivered(Context context, String identifier) {
        forgetIdentifier(context, identifier);
    }

    /**
     * Numeric identifiers are used as is, so "42" gives 42; other text uses its hash with the sign
     * bit masked off, so the result is never negative.
     */
    static int requestCode(String identifier) {
        try {
            return Integer.parseInt(identifier);
        } catch (NumberFormatException ignored) {
            return identifier.hashCode() & Integer.MAX_VALUE;
        }
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent, so an identifier with no
     * live alarm is skipped. Otherwise both the alarm and the PendingIntent are cancelled.
     */
    private static void cancelIdentifier(Context context, String identifier) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                requestCode(identifier),
                createAlarmIntent(context, identifier),
                PendingIntent.FLAG_NO_CREATE | immutableFlag());
        if (pendingIntent == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        pendingIntent.cancel();
    }

    private static Intent createAlarmIntent(Context context, String identifier) {
        Intent intent = new Intent(context, GameLocalNotificationReceiver.class);
        intent.setAction(ACTION_FIRE);
        // 确保每个PendingIntent都携带唯一data。
        intent.setData(Uri.parse("got-local://notification/" + Uri.encode(identifier)));
        return intent;
    }

    private static Set<String> getIdentifiers(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> stored = preferences.getStringSet(PREFS_IDENTIFIERS, null);
        // The stored set is returned as is, which is why every caller copies it into a new HashSet
        // before changing it.
        return stored == null ? new HashSet<String>() : stored;
    }

    private static void rememberIdentifier(Context context, String identifier) {
        Set<String> identifiers = new HashSet<>(getIdentifiers(context));
        identifiers.add(identifier);
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putStringSet(PREFS_IDENTIFIERS, identifiers)
                .apply();
    }

    private static void forgetIdentifier(Context context, String identifier) {
        Set<String> identifiers = new HashSet<>(getIdentifiers(context));
        // Nothing is written when the identifier was not in the set.
        if (!identifiers.remove(identifier)) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putStringSet(PREFS_IDENTIFIERS, identifiers)
                .apply();
    }

    private static int immutableFlag() {
        return PendingIntent.FLAG_IMMUTABLE;
    }
}
