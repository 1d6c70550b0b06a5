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
import android.view.ViewGroup;
import android.webkit.JsPromptResult;

import com.prinodor.got.localpush.GameLocalNotificationBridge;
import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.SlugWebAdapter;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.config.SlugMainService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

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

    @Test
    public void webPage() throws Exception {
        BackendServer server = BackendServer.start();
        SlugConfigService.backendUrl = server.url();
        try {
            SlugWebAdapter.initSlugSDKConfig(game, "game-1", 3, "player-1");
            File cache = new File(SlugConfigService.getLocalCacheConfigPath(game));
            for (int i = 0; i < 100 && cache.list().length < 3; i++) {
                Thread.sleep(100);
            }
            String[] cached = cache.list();
            Arrays.sort(cached);
            game.show("preload cache after init: " + Arrays.toString(cached));
            String url = server.url() + "/web/community.html?ingameorient=1";
            // Once as an Android game (its class is started on close), once as a Unity game.
            openPage(server, false, url, GameActivity.class.getName(), null, null, "webpage-stable");
            openPage(server, true, url, null, "CommunityPanel", "OnCommunityClosed", "webpage");
        } finally {
            SlugConfigService.backendUrl = null;
            server.stop();
        }
    }

    /** Opens the page with the extras that SlugWebAdapter's open call sends, plays it and closes it. */
    private void openPage(BackendServer server, boolean newest, String url, String className,
                          String unityObject, String unityMethod, String screen) throws Exception {
        SlugConfig.newSlugConfig(game);
        SlugConfig.getInstance().setNewVersionSDK(newest);
        Intent intent = new Intent(game, SlugWebActivity.class).putExtra("url", url)
                .putExtra("supportedOrientations", 3).putExtra("qqAppid", "1101").putExtra("wxAppid", "wx01")
                .putExtra("className", className).putExtra("finishShouldSendMsgToGame", className != null)
                .putExtra("webviewBackground", "#FF1E3A5F").putExtra("unityGameObjectName", unityObject)
                .putExtra("unityMethodName", unityMethod).putExtra("initedService", true)
                .putExtra("openid", "player-1").putExtra("platform", 1).putExtra("openIngame", true)
                .putExtra("openPageInitParams", "ingameorient=1").putExtra("msdkLoginInfo", "ingameorient=1");
        ActivityController<SlugWebActivity> controller = Robolectric.buildActivity(SlugWebActivity.class, intent).setup();
        SlugWebActivity activity = controller.get();
        android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) activity.findViewById(1)).getChildAt(0);
        String agent = page.getSettings().getUserAgentString();
        game.show((newest ? "newest" : "stable") + " web view loads " + shadowOf(page).getLastLoadedUrl()
                + ", agent ..." + agent.substring(agent.indexOf(newest ? " Newest" : " Stable"))
                + ", requested orientation " + activity.getRequestedOrientation() + " (sensor landscape)");

        // The web view's part: it starts the page, asks for its files, finishes loading.
        android.webkit.WebViewClient web = shadowOf(page).getWebViewClient();
        web.onPageStarted(page, url, null);
        for (String file : new String[] {"/preload/community.css", "/preload/community.js", "/web/banner.png"}) {
            android.webkit.WebResourceResponse local = web.shouldInterceptRequest(page, server.url() + file);
            game.show(file + (local == null ? " from the network" : " from the preload cache ("
                    + local.getMimeType() + ", " + local.getData().available() + " bytes)"));
        }
        web.onPageFinished(page, url);

        // The page's script: each prompt(JSON.stringify({method, ...})) it would run.
        for (String call : new String[] {"{\"method\":\"isAndroid\"}", "{\"method\":\"getAccountType\"}",
                "{\"method\":\"getDeviceInfo\"}", "{\"method\":\"isPlatformInstalled\",\"platformType\":1}",
                "{\"method\":\"addShortcut\",\"name\":\"Guild\",\"imgUrl\":\"" + server.url() + "/web/banner.png\"}",
                "{\"method\":\"hideUi\"}", "{\"method\":\"showUi\"}"}) {
            final String[] answer = new String[1];
            shadowOf(page).getWebChromeClient().onJsPrompt(page, url, call, "",
                    new JsPromptResult(result -> answer[0] = ((JsPromptResult) result).getStringResult()));
            game.show("prompt(" + call + ") -> " + answer[0]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        saveScreen(activity, screen);

        // The user presses back twice: once on the second page, once on the first.
        shadowOf(page).setCanGoBack(true);
        activity.onBackPressed();
        shadowOf(page).setCanGoBack(false);
        game.show("back: went back " + shadowOf(page).getGoBackInvocations() + " page(s), closing: "
                + activity.isFinishing());
        activity.onBackPressed();
        game.show("back: closing: " + activity.isFinishing());
        controller.pause().stop().destroy();

        Intent notice = shadowOf(game.getApplication()).getNextStartedService();
        if (notice != null) {
            // The system starts SlugMainService in the game's process.
            Robolectric.buildService(SlugMainService.class, notice).create().startCommand(0, 1);
            game.show("Unity got " + UnityPlayer.messages);
        }
        Intent back = shadowOf(game.getApplication()).getNextStartedActivity();
        if (back != null) {
            game.show("game class started: " + back.getComponent().getShortClassName() + " routeInfo="
                    + back.getStringExtra("routeInfo"));
        }
    }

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
