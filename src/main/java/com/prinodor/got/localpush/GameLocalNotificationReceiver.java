/*
 * Runs when an alarm armed by GameLocalNotificationBridge fires. It checks the FIRE action and the
 * identifier, removes the identifier from the bridge's scheduled set, and then posts a
 * notification built from the intent extras. The isSound extra picks one of two channels, which
 * are created on first use. Tapping the notification opens the app's launch activity with the
 * identifier and userInfo attached. The notification id is the identifier's requestCode, so a
 * later notification with the same identifier replaces the earlier one.
 */
package com.prinodor.got.localpush;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

// 在日程触发时由系统唤醒，负责显示通知。
public final class GameLocalNotificationReceiver extends BroadcastReceiver {
    /**
     * Two channel ids are kept because a channel's sound cannot be changed by the app after it is
     * created, so sound and silent notifications need separate channels.
     */
    private static final String CHANNEL_SOUND = "got_local_notification_sound_v1";
    private static final String CHANNEL_SILENT = "got_local_notification_silent_v1";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null
                || !GameLocalNotificationBridge.ACTION_FIRE.equals(intent.getAction())) {
            return;
        }
        String identifier = intent.getStringExtra(GameLocalNotificationBridge.EXTRA_IDENTIFIER);
        if (identifier == null || identifier.length() == 0) {
            Log.w(GameLocalNotificationBridge.TAG, "delivery rejected: identifier missing");
            return;
        }
        // This runs before the permission check and outside the try, so the identifier is
        // forgotten even when no notification is shown.
        GameLocalNotificationBridge.markDelivered(context, identifier);

        // 拒绝权限不阻止AlarmManager触发广播。
        // 在API 33及以上，需要检查POST_NOTIFICATIONS权限。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
            Log.w(GameLocalNotificationBridge.TAG, "delivery blocked: POST_NOTIFICATIONS denied, id=" + identifier);
            return;
        }

        try {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                Log.w(GameLocalNotificationBridge.TAG, "delivery rejected: manager unavailable");
                return;
            }

            // isSound为"1"时使用有声渠道，否则使用静音渠道。
            boolean sound = "1".equals(intent.getStringExtra(GameLocalNotificationBridge.EXTRA_SOUND));
            String channelId = sound ? CHANNEL_SOUND : CHANNEL_SILENT;
            ensureChannel(context, manager, channelId, sound);

            // 通知点击通过launcher Activity重新启动游戏。使用CLEAR_TOP和SINGLE_TOP避免在已经运行的情况下创建重复实例。
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent == null) {
                Log.w(GameLocalNotificationBridge.TAG, "delivery rejected: launch intent missing");
                return;
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The identifier and userInfo extras let the launched activity see which notification
            // was tapped; userInfo is forwarded as text and is null when the alarm intent lacked
            // it.
            launchIntent.putExtra(GameLocalNotificationBridge.EXTRA_IDENTIFIER, identifier);
            launchIntent.putExtra(GameLocalNotificationBridge.EXTRA_USER_INFO,
                    intent.getStringExtra(GameLocalNotificationBridge.EXTRA_USER_INFO));

            // This reuses the alarm's request code, but as an activity PendingIntent it does not
            // clash with the broadcast one. FLAG_UPDATE_CURRENT makes the tap carry the newest
            // userInfo.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context,
                    GameLocalNotificationBridge.requestCode(identifier),
                    launchIntent,
                    immutableFlag() | PendingIntent.FLAG_UPDATE_CURRENT);

            // A missing title or body becomes an empty string in both the collapsed and the
            // expanded text.
            String title = intent.getStringExtra(GameLocalNotificationBridge.EXTRA_TITLE);
            String body = intent.getStringExtra(GameLocalNotificationBridge.EXTRA_BODY);
            Notification.Builder builder = new Notification.Builder(context, channelId);
            Notification notification = builder
                    .setSmallIcon(resolveSmallIcon(context))
                    .setContentTitle(title == null ? "" : title)
                    .setContentText(body == null ? "" : body)
                    .setStyle(new Notification.BigTextStyle().bigText(body == null ? "" : body))
                    .setCategory(Notification.CATEGORY_REMINDER)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setShowWhen(true)
                    .setWhen(System.currentTimeMillis())
                    .build();

            // 通知ID与requestCode相同，同一标识符的新通知会替换旧通知。
            manager.notify(GameLocalNotificationBridge.requestCode(identifier), notification);
            Log.i(GameLocalNotificationBridge.TAG, "delivered id=" + identifier);
        } catch (Exception exception) {
            Log.e(GameLocalNotificationBridge.TAG, "delivery failed, id=" + identifier, exception);
        }
    }

    private static void ensureChannel(
            Context context, NotificationManager manager, String channelId, boolean sound) {
        // An existing channel is left untouched, so any settings the user changed on it are kept.
        if (manager.getNotificationChannel(channelId) != null) {
            return;
        }
        // The channel name is the app label followed by " reminders".
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        NotificationChannel channel = new NotificationChannel(
                channelId, appName + " reminders", NotificationManager.IMPORTANCE_DEFAULT);
        if (sound) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, attributes);
        } else {
            // The silent channel clears both the sound and the vibration.
            channel.setSound(null, null);
            channel.enableVibration(false);
        }
        manager.createNotificationChannel(channel);
    }

    private static int resolveSmallIcon(Context context) {
        // 首选游戏提供的push_icon，其次应用图标，最后回落到系统默认图标。
        int icon = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
        // getIdentifier returns 0 when the package has no push_icon drawable, which moves the
        // lookup on to the app icon.
        if (icon == 0) {
            //noinspection ResourceType
            icon = context.getApplicationInfo().icon;
        }
        if (icon == 0) {
            //noinspection ResourceType
            icon = android.R.drawable.stat_notify_more;
        }
        return icon;
    }

    private static int immutableFlag() {
        return PendingIntent.FLAG_IMMUTABLE;
    }
}
