package com.tencent.slugsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.prinodor.got.localpush.GameLocalNotificationBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the game's part and no more. Each job is called as the game calls it, what comes
 * back is printed, and each screen is saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHostExample {
    private GameActivity game;

    @Before
    public void startGame() {
        Application app = RuntimeEnvironment.getApplication();
        // The game's own parts: its launcher activity and the user's grants.
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void localNotifications() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        game.show("schedule daily (sound): " + GameLocalNotificationBridge.addLocalNotification(game,
                "{\"identifier\":\"1001\",\"fireDate\":" + (now + 60)
                        + ",\"alertTitle\":\"Daily reward\",\"alertBody\":\"Your chest is ready\"}"));
        game.show("schedule raid (silent): " + GameLocalNotificationBridge.addLocalNotification(game,
                "{\"identifier\":\"raid\",\"fireDate\":" + (now + 120) + ",\"alertTitle\":\"Raid\","
                        + "\"alertBody\":\"The raid starts\",\"isSound\":\"0\",\"userInfo\":{\"raid\":7}}"));
        game.show("schedule past: " + GameLocalNotificationBridge.addLocalNotification(game,
                "{\"identifier\":\"old\",\"fireDate\":" + (now - 10)
                        + ",\"alertTitle\":\"Old\",\"alertBody\":\"Too late\"}"));
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        game.show("alarms set: " + shadowOf(alarms).getScheduledAlarms().size());
        game.show("cancel daily: " + GameLocalNotificationBridge.deleteLocalNotification(game, "1001"));
        ShadowAlarmManager.ScheduledAlarm left = shadowOf(alarms).peekNextScheduledAlarm();
        game.show("alarms left: " + shadowOf(alarms).getScheduledAlarms().size()
                + ", next at " + (left.getTriggerAtMs() / 1000 - now) + " s");

        // The alarm fires: the system hands its PendingIntent to the plug-in's receiver.
        shadowOf(alarms).fireAlarm(left);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            game.show("posted: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + posted.extras.getString(Notification.EXTRA_TEXT) + " on " + posted.getChannelId());
            Intent launch = shadowOf(posted.contentIntent).getSavedIntent();
            game.show("tap opens " + launch.getComponent().getShortClassName() + " with identifier="
                    + launch.getStringExtra("identifier") + " userInfo=" + launch.getStringExtra("userInfo"));
        }
        saveScreen(game, "notifications");
    }

    // -- the web page (SlugWebActivity) --

    // -- the mini program and the game-module bridge --

    // -- the Hippy page --

    // -- the short-video feed --

    /** Draws the activity's window into target/screens/NAME.png. */
    static void saveScreen(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[game] screen saved: target/screens/" + name + ".png");
    }
}
