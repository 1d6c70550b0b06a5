/*
 * Plays the host game against the SDK under Robolectric, one JUnit test per feature: local
 * notifications, the web page, mini programs with the module bridge, the Hippy page and the
 * short-video feed. Before each test, startGame builds a fresh GameActivity, and every result goes
 * through its show method, which logs it and appends it on screen. Tests that need the network
 * start a BackendServer and point the static SlugConfigService.backendUrl at it. The webPage,
 * miniProgramAndModuleBridge and hippyPage tests clear that URL again in finally. Since
 * Robolectric runs no background work by itself, the helpers waitFor, prompt, hippyCall and drag
 * pump the main looper so that posted work and callbacks run. The helpers find and collectTexts
 * walk view trees, and saveScreen renders a window to a PNG.
 */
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;
import backend.MiniProgramApi;

import com.elvano.bcore.module.xsdk.XSDKModule;
import com.prinodor.got.localpush.GameLocalNotificationBridge;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.slugsdk.R;
import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.SlugWebAdapter;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.config.SlugMainService;
import com.tencent.slugsdk.hippy.SlugHippyActivity;
import com.tencent.slugsdk.hippy.view.SlugSDKMediaplayer;
import com.tencent.slugsdk.hippy.view.SlugSDKWebview;
import com.tencent.slugsdk.minprogram.MinProgramConfig;
import com.tencent.slugsdk.minprogram.MinProgramToJs;
import com.tencent.slugsdk.minprogram.MinProgramUtil;
import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;
import com.tencent.slugsdk.newest.webview.SlugWebActivityMethod;
import com.tencent.slugsdk.shortvideo.AdultCertify;
import com.tencent.slugsdk.shortvideo.ShareFnView;
import com.tencent.slugsdk.shortvideo.ShortVideoController;
import com.tencent.slugsdk.shortvideo.ShortVideoPlayer;
import com.tencent.slugsdk.shortvideo.ShortVideoTabView;
import com.tencent.slugsdk.shortvideo.ShortVideoView;
import com.tencent.slugsdk.util.SlugUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The start: does the game's part and no more. Each job is called as the game calls it, what comes
 * back is printed, and each screen is saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHostExample {
    /**
     * Replaced by startGame before each test; every test uses it both as the Android context
     * handed to the SDK and as the output log.
     */
    private GameActivity game;

    /**
     * Sets up the package so that a lookup of the launcher activity for ACTION_MAIN with
     * CATEGORY_LAUNCHER resolves to GameActivity, then starts that activity. The game field is
     * only usable after this has run.
     */
    @Before
    public void startGame() {
        Application app = RuntimeEnvironment.getApplication();
        // The game's own parts: its launcher activity and the user's grants.
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        // Robolectric's package manager knows no activities it was not told about, so the
        // component is registered before the intent filter is attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // Grants the notification permission in advance, so that a notification posted by the
        // plug-in is not refused for lack of the runtime grant.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Makes AlarmManager.canScheduleExactAlarms answer true, so code that checks it before
        // setting an exact alarm takes the scheduling path.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // setup() drives the activity through create, start and resume, so onCreate has already
        // built the log TextView before show is first called.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Schedules three jobs through the bridge, cancels one, fires the earliest remaining alarm,
     * then reads back the posted notifications and the intent each one opens on tap.
     */
    @Test
    public void localNotifications() throws Exception {
        // Each fireDate in the JSON is in whole seconds since the epoch, so now is in seconds too;
        // now + 60 is one minute ahead.
        long now = System.currentTimeMillis() / 1000;
        // Only the second job sets isSound to "0" and carries a userInfo object; the first leaves
        // both out, so any defaults the bridge applies show up in its notification.
        game.show("schedule daily (sound): " + GameLocalNotificationBridge.addLocalNotification(game,
                "{\"identifier\":\"1001\",\"fireDate\":" + (now + 60)
                        + ",\"alertTitle\":\"Daily reward\",\"alertBody\":\"Your chest is ready\"}"));
        game.show("schedule raid (silent): " + GameLocalNotificationBridge.addLocalNotification(game,
                "{\"identifier\":\"raid\",\"fireDate\":" + (now + 120) + ",\"alertTitle\":\"Raid\","
                        + "\"alertBody\":\"The raid starts\",\"isSound\":\"0\",\"userInfo\":{\"raid\":7}}"));
        // The fireDate here is 10 seconds in the past; the alarm count printed next shows whether
        // the bridge still scheduled it.
        game.show("schedule past: " + GameLocalNotificationBridge.addLocalNotification(game,
                "{\"identifier\":\"old\",\"fireDate\":" + (now - 10)
                        + ",\"alertTitle\":\"Old\",\"alertBody\":\"Too late\"}"));
        // The shadow of the real alarm service lists every alarm the bridge set, so its size
        // counts jobs that are still pending.
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        game.show("alarms set: " + shadowOf(alarms).getScheduledAlarms().size());
        // The job is cancelled by the same identifier string, "1001", that it was scheduled with.
        game.show("cancel daily: " + GameLocalNotificationBridge.deleteLocalNotification(game, "1001"));
        // peekNextScheduledAlarm returns the earliest alarm without removing it. The next line
        // needs at least one alarm to remain.
        ShadowAlarmManager.ScheduledAlarm left = shadowOf(alarms).peekNextScheduledAlarm();
        // Converts the trigger time from milliseconds to seconds relative to now. For example, if
        // the raid's alarm is set at its fireDate of now + 120, this prints 120 s.
        game.show("alarms left: " + shadowOf(alarms).getScheduledAlarms().size()
                + ", next at " + (left.getTriggerAtMs() / 1000 - now) + " s");

        // The alarm fires: the system hands its PendingIntent to the plug-in's receiver.
        shadowOf(alarms).fireAlarm(left);
        // fireAlarm only hands over the PendingIntent; idling the main looper runs the receiver's
        // broadcast so the notification exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the title and text from each notification's extras, and uses the PendingIntent's
        // shadow to recover the Intent a tap would send.
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            game.show("posted: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + posted.extras.getString(Notification.EXTRA_TEXT) + " on " + posted.getChannelId());
            Intent launch = shadowOf(posted.contentIntent).getSavedIntent();
            game.show("tap opens " + launch.getComponent().getShortClassName() + " with identifier="
                    + launch.getStringExtra("identifier") + " userInfo=" + launch.getStringExtra("userInfo"));
        }
        // The screenshot is of the game's own log screen, which now lists every line printed
        // above.
        saveScreen(game, "notifications");
    }

    // -- the web page (SlugWebActivity) --

    @Test
    public void webPage() throws Exception {
        // The backend URL must be set before initSlugSDKConfig, so that the config and preload
        // downloads it triggers go to this local server.
        BackendServer server = BackendServer.start();
        SlugConfigService.backendUrl = server.url();
        // The finally block resets the static URL and stops the server, so later tests do not talk
        // to a stopped server.
        try {
            SlugWebAdapter.initSlugSDKConfig(game, "game-1", 3, "player-1");
            File cache = new File(SlugConfigService.getLocalCacheConfigPath(game));
            // Polls until the cache folder holds three entries and none has "_temp_" in its name,
            // which this test treats as the downloads having finished. waitFor gives up quietly
            // after about five seconds.
            waitFor(() -> cache.list().length == 3 && !Arrays.toString(cache.list()).contains("_temp_"));
            String[] cached = cache.list();
            // The order of a directory listing is not fixed, so it is sorted to keep the printed
            // line the same from run to run.
            Arrays.sort(cached);
            game.show("preload cache after init: " + Arrays.toString(cached));
            // The mini program preload runs separately from the page preload, so the test waits
            // for its recorded version before printing it.
            waitFor(() -> MinProgramUtil.getLocalMiniProgramInfo(game, "demoapp", "version") != null);
            game.show("mini program preloaded: demoapp version "
                    + MinProgramUtil.getLocalMiniProgramInfo(game, "demoapp", "version"));
            // The ingameorient=1 query parameter is also passed in the openPageInitParams and
            // msdkLoginInfo extras that openPage sets.
            String url = server.url() + "/web/community.html?ingameorient=1";
            // Once as an Android game (its class is started on close), once as a Unity game.
            openPage(server, false, url, GameActivity.class.getName(), null, null, "webpage-stable");
            openPage(server, true, url, null, "CommunityPanel", "OnCommunityClosed", "webpage");
        } finally {
            // Static state outlives the test, so both the URL and the server are cleaned up even
            // if a step above throws.
            SlugConfigService.backendUrl = null;
            server.stop();
        }
    }

    /** Opens the page with the extras that SlugWebAdapter's open call sends, plays it and closes it. */
    private void openPage(BackendServer server, boolean newest, String url, String className,
                          String unityObject, String unityMethod, String screen) throws Exception {
        // Recreates the config singleton before setting the version flag, so the second call does
        // not inherit settings from the first. The flag decides which marker, " Newest" or "
        // Stable", the printed user agent is cut at.
        SlugConfig.newSlugConfig(game);
        SlugConfig.getInstance().setNewVersionSDK(newest);
        // These extras copy what SlugWebAdapter's open call would send; finishShouldSendMsgToGame
        // is true only when a className is given.
        Intent intent = new Intent(game, SlugWebActivity.class).putExtra("url", url)
                .putExtra("supportedOrientations", 3).putExtra("qqAppid", "1101").putExtra("wxAppid", "wx01")
                .putExtra("className", className).putExtra("finishShouldSendMsgToGame", className != null)
                .putExtra("webviewBackground", "#FF1E3A5F").putExtra("unityGameObjectName", unityObject)
                .putExtra("unityMethodName", unityMethod).putExtra("initedService", true)
                .putExtra("openid", "player-1").putExtra("platform", 1).putExtra("openIngame", true)
                .putExtra("openPageInitParams", "ingameorient=1").putExtra("msdkLoginInfo", "ingameorient=1");
        // Robolectric does not launch activities from intents, so the web activity is built
        // directly from the prepared intent and resumed.
        ActivityController<SlugWebActivity> controller = Robolectric.buildActivity(SlugWebActivity.class, intent).setup();
        SlugWebActivity activity = controller.get();
        // The web view is taken as the first child of the view with id 1 inside the activity.
        android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) activity.findViewById(1)).getChildAt(0);
        // The printed part starts at the marker for the chosen version, so the user agent must
        // contain it; otherwise indexOf gives -1 and substring throws.
        String agent = page.getSettings().getUserAgentString();
        game.show((newest ? "newest" : "stable") + " web view loads " + shadowOf(page).getLastLoadedUrl()
                + ", agent ..." + agent.substring(agent.indexOf(newest ? " Newest" : " Stable"))
                + ", requested orientation " + activity.getRequestedOrientation() + " (sensor landscape)");

        // The web view's part: it starts the page, asks for its files, finishes loading.
        android.webkit.WebViewClient web = shadowOf(page).getWebViewClient();
        // Robolectric's WebView loads nothing and never calls its client, so the page's lifecycle
        // callbacks are invoked here by hand in the order a real load would use.
        web.onPageStarted(page, url, null);
        for (String file : new String[] {"/preload/community.css", "/preload/community.js", "/web/banner.png"}) {
            // A null answer means the client left the request to the network. A non-null answer
            // came from the preload cache, and available() on its fresh stream gives the number of
            // bytes in it.
            android.webkit.WebResourceResponse local = web.shouldInterceptRequest(page, server.url() + file);
            game.show(file + (local == null ? " from the network" : " from the preload cache ("
                    + local.getMimeType() + ", " + local.getData().available() + " bytes)"));
        }
        // The page counts as finished only after its resources were requested, as in a real load.
        web.onPageFinished(page, url);

        // The page's script: each prompt(JSON.stringify({method, ...})) it would run.
        for (String call : new String[] {"{\"method\":\"isAndroid\"}", "{\"method\":\"getAccountType\"}",
                "{\"method\":\"getDeviceInfo\"}", "{\"method\":\"isPlatformInstalled\",\"platformType\":1}",
                "{\"method\":\"addShortcut\",\"name\":\"Guild\",\"imgUrl\":\"" + server.url() + "/web/banner.png\"}",
                "{\"method\":\"hideUi\"}", "{\"method\":\"showUi\"}"}) {
            // Each call goes through the chrome client's onJsPrompt, which is the path that
            // prompt(JSON.stringify(...)) takes in the page, and prints the string the bridge
            // confirms.
            game.show("prompt(" + call + ") -> " + prompt(page, url, call));
        }
        // Advances the looper's clock by three seconds, so that tasks the bridge calls posted with
        // a delay, such as the hide and show of the UI, have run before the screenshot.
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
        // Runs the rest of the lifecycle, so whatever the activity does on close, such as starting
        // a service or the game's class, is recorded by the shadows.
        controller.pause().stop().destroy();

        // getNextStartedService removes the intent from the queue. Robolectric starts no services
        // itself, so SlugMainService is built from that intent and its onStartCommand is run with
        // flags 0 and start id 1.
        Intent notice = shadowOf(game.getApplication()).getNextStartedService();
        if (notice != null) {
            // The system starts SlugMainService in the game's process.
            Robolectric.buildService(SlugMainService.class, notice).create().startCommand(0, 1);
            // UnityPlayer.messages holds the messages sent to Unity so far.
            game.show("Unity got " + UnityPlayer.messages);
        }
        // Pops the next activity start, if any, which the stable run's close is expected to
        // produce.
        Intent back = shadowOf(game.getApplication()).getNextStartedActivity();
        if (back != null) {
            game.show("game class started: " + back.getComponent().getShortClassName() + " routeInfo="
                    + back.getStringExtra("routeInfo"));
        }
    }

    /** Runs prompt(call) in the page as its script does; gives the JS bridge's answer. */
    private static String prompt(android.webkit.WebView page, String url, String call) {
        // A one-element array lets the lambda store the answer, since a captured local must be
        // effectively final. The answer is read only after onJsPrompt returns, so it stays null
        // unless the bridge confirms during that call.
        final String[] answer = new String[1];
        shadowOf(page).getWebChromeClient().onJsPrompt(page, url, call, "",
                new JsPromptResult(result -> answer[0] = ((JsPromptResult) result).getStringResult()));
        return answer[0];
    }

    // -- the mini program and the game-module bridge --

    @Test
    public void miniProgramAndModuleBridge() throws Exception {
        // Runs against a fresh local backend, and resets both the URL and the signed-in player in
        // finally.
        BackendServer server = BackendServer.start();
        SlugConfigService.backendUrl = server.url();
        try {
            // Uses the overload that takes only a context, here the application context, unlike
            // the four-argument call in webPage.
            SlugWebAdapter.initSlugSDKConfig(game.getApplicationContext());
            // The game signs its player in with WeChat (platform 1) before it opens pages.
            WGPlatform.signIn("player-1", 1);
            String community = "https://community.example/home";
            // The open call starts the next screen from the game, so the shadow of game records
            // the intent; the openid and platform printed from it come from the sign-in above.
            SlugWebAdapter.openIngameCommunityByUrl(game, community, 3, "qq123", "wx123");
            Intent webOpened = shadowOf(game).getNextStartedActivity();
            game.show("web url opens " + webOpened.getComponent().getShortClassName() + " " + webOpened.getStringExtra("url")
                    + " for openid=" + webOpened.getStringExtra("openid") + " platform=" + webOpened.getIntExtra("platform", 0));
            // Building the activity from the recorded intent creates its page, which
            // SlugWebActivityMethod.getWebView() then returns as a static holder.
            Robolectric.buildActivity(SlugWebActivity.class, webOpened).setup();
            game.show("  its page's prompt({\"method\":\"getAccountType\"}) -> " + prompt((android.webkit.WebView)
                    SlugWebActivityMethod.getWebView().getChildAt(0), community, "{\"method\":\"getAccountType\"}"));

            // A mini program from the server; the game wants to hear when it closes.
            SlugWebAdapter.openIngameCommunityByUrl(game, "https://demoapp/?scene=lobby", 3, "qq123", "wx123",
                    GameActivity.class.getName(), true, "#FF1E1E2A");
            Intent opened = shadowOf(game).getNextStartedActivity();
            game.show("mini program url opens " + opened.getComponent().getShortClassName() + " for openid="
                    + opened.getStringExtra("openid") + " platform=" + opened.getIntExtra("platform", 0));
            ActivityController<SlugMiniProgramActivity> demo =
                    Robolectric.buildActivity(SlugMiniProgramActivity.class, opened).setup();
            SlugMiniProgramActivity mini = demo.get();
            // Polls for up to ten seconds while the top page path is still "/". Sleeping lets
            // background download threads run, and idling runs whatever they post to the main
            // thread.
            long end = System.currentTimeMillis() + 10000;
            while (mini.getTopFragment().getPagePath().equals("/") && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The system web view finishes loading the page.
            android.webkit.WebView page = (android.webkit.WebView) mini.getTopFragment().getWebView().getChildAt(0);
            // Robolectric's WebView never finishes a load by itself, so onPageFinished is sent
            // with the URL it last recorded.
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            game.show("demoapp \"" + mini.configJson.getString("title") + "\" shows " + mini.getTopFragment().getPagePath()
                    + ", landscape: " + (mini.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
            saveScreen(mini, "miniprogram");
            // Each recorded request starts with its method and path. The printed tail of a package
            // request needs "deviceModel=" to be present, or substring gets -1 and throws.
            for (String request : server.requests()) {
                if (request.startsWith("GET " + MiniProgramApi.PACKAGE)) {
                    game.show("package request ends with " + request.substring(request.indexOf("deviceModel=")));
                }
            }
            // The page's script keeps a value for the player and reads it back.
            MinProgramToJs bridge = (MinProgramToJs) shadowOf(page).getJavascriptInterface("MinProgramJsInterface");
            bridge.setStorage("visits", "3", "cb1");
            game.show("setStorage(visits, 3) answers " + shadowOf(page).getLastEvaluatedJavascript());
            bridge.getStorage("visits", "cb2");
            game.show("getStorage(visits) answers " + shadowOf(page).getLastEvaluatedJavascript());
            // The user taps the page's link to a match, then goes back.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    "file://" + MinProgramConfig.localminiprogramDir + "/demoapp/pages/detail.html?match=7");
            shadowOf(Looper.getMainLooper()).idle();
            game.show("link pushes " + mini.getTopFragment().getPagePath() + ", pages: " + mini.getValidFragments().size());
            saveScreen(mini, "miniprogram_page");
            // One back press should pop the detail page and leave the first page on top.
            mini.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            game.show("back: pages: " + mini.getValidFragments().size() + ", top " + mini.getTopFragment().getPagePath());
            // The user closes it: the game's activity is started with the news.
            mini.finish();
            Intent told = shadowOf(mini).getNextStartedActivity();
            game.show("close tells " + told.getComponent().getShortClassName() + " routeInfo=" + told.getStringExtra("routeInfo"));
            // The leave report is sent from another thread after destroy, so the test polls for up
            // to five seconds (100 tries of 50 ms) until it appears.
            demo.pause().stop().destroy();
            for (int i = 0; i < 100 && !String.valueOf(MiniProgramApi.reports).contains("leave_mini_program"); i++) {
                Thread.sleep(50);
            }
            List<String> events = new ArrayList<>();
            // Iterates over a copy of the reports list, so reports that arrive meanwhile do not
            // change the list being walked.
            for (JSONObject report : new ArrayList<>(MiniProgramApi.reports)) {
                events.add(report.getString("event"));
            }
            game.show("reports the server got: " + events);

            // A package the game holds as a zip, unpacked in place and opened without the server.
            // (SlugWebAdapter has no localZip parameter: the game starts the screen itself.)
            SlugUtil.UnZipFolder("src/example/homeapp.zip",
                    game.getExternalFilesDir(null) + "/Download/miniprogramZip/homeapp");
            // The game builds this intent itself, setting localZip to true, because SlugWebAdapter
            // offers no such parameter.
            SlugMiniProgramActivity home = Robolectric.buildActivity(SlugMiniProgramActivity.class,
                    new Intent(game, SlugMiniProgramActivity.class).putExtra("url", "https://homeapp/")
                            .putExtra("localZip", true)).setup().get();
            page = (android.webkit.WebView) home.getTopFragment().getWebView().getChildAt(0);
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            game.show("homeapp \"" + home.configJson.getString("title") + "\" shows " + home.getTopFragment().getPagePath()
                    + ", portrait: " + (home.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT));
            saveScreen(home, "miniprogram_local");

            // The game's module framework drives the bcore module: a good config, then a bad one.
            Map<String, Object> data = new HashMap<>();
            data.put("url", "https://demoapp/");
            data.put("qqAppid", "qq123");
            data.put("wxAppid", "wx123");
            data.put("supportedOrientations", "2");
            XSDKModule module = XSDKModule.getInstance();
            // The first config lists one SDK entry with an appid and appkey. The second, with an
            // empty sdk_list, shows what callFunction answers and starts when that entry is
            // missing.
            module.attachBaseContext(game.getApplication(), game, "{\"sdk_list\":[{\"extr\":{\"appid\":\"game1\",\"appkey\":\"key1\"}}]}");
            module.init(game, new HashMap<String, String>(), null);
            Object answer = module.callFunction("openIngameCommunityByUrl", data);
            Intent started = shadowOf(game).getNextStartedActivity();
            game.show("xsdk good config: callFunction gave " + answer + ", opened "
                    + started.getComponent().getShortClassName() + " " + started.getStringExtra("url"));
            module.attachBaseContext(game.getApplication(), game, "{\"sdk_list\":[]}");
            module.init(game, new HashMap<String, String>(), null);
            answer = module.callFunction("openIngameCommunityByUrl", data);
            // getNextStartedActivity returns null when nothing was started, which then prints as
            // "null".
            game.show("xsdk bad config: callFunction gave " + answer + ", opened " + shadowOf(game).getNextStartedActivity());
            saveScreen(game, "game_module");
        } finally {
            // Clears the static sign-in that WGPlatform.signIn set, so other tests do not see a
            // signed-in player.
            ReflectionHelpers.setStaticField(WGPlatform.class, "login", null);
            server.stop();
            SlugConfigService.backendUrl = null;
        }
    }

    // -- the Hippy page --

    @Test
    public void hippyPage() throws Exception {
        // Clears the Unity message list, which is static and still holds whatever earlier tests
        // sent, so the final line shows only this test's messages.
        BackendServer server = BackendServer.start();
        SlugConfigService.backendUrl = server.url();
        UnityPlayer.messages.clear();
        // The player's phone: on Wi-Fi, with the messaging app installed.
        ConnectivityManager network = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the phone a connected Wi-Fi network as its active network, so a network-type query
        // has a connection to report.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ResolveInfo weixin = new ResolveInfo();
        weixin.activityInfo = new ActivityInfo();
        weixin.activityInfo.packageName = "com.tencent.mm";
        weixin.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://")), weixin);
        // Robolectric's MediaPlayer decodes nothing: here it takes each source it is given as a
        // 2-second video, as the phone's player would the file that the source serves.
        final List<String> sources = new ArrayList<>();
        // The provider records the data source of each player and returns MediaInfo(2000, 0): a
        // 2000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add((String) ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        try {
            // Opens the remote vendor and index bundles from the local server; the map extra is
            // JSON carrying the page's background colour.
            Intent open = new Intent(game, SlugHippyActivity.class).putExtra("openIngame", true)
                    .putExtra("loadType", "remote").putExtra("vendorUrl", server.url() + "/hippy/vendor.js")
                    .putExtra("indexUrl", server.url() + "/hippy/index.js")
                    .putExtra("map", "{\"pageBackgroundColor\":\"#1E3A5F\",\"tab\":\"news\"}")
                    .putExtra("qqAppid", "1101234567").putExtra("wxAppid", "wx5e1a9c0d")
                    .putExtra("openid", "player-7").putExtra("platform", 1).putExtra("supportedOrientations", 1);
            // Only the start request is recorded; hippyOpen then builds the activity from that
            // recorded intent.
            game.startActivity(open);
            SlugHippyActivity page = hippyOpen(shadowOf(game).getNextStartedActivity());
            // The Hippy root view is the first child of the content frame; its engine context is
            // what the module calls below go through.
            HippyRootView root = (HippyRootView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);

            // From here the example plays the page's script, which the engine stand-in doesn't run.
            HippyEngineContext js = root.getEngineContext();
            for (String method : new String[] {"isAndroid", "getNetworkType", "getAccountType", "isNotchScreen",
                    "getDeviceInfo"}) {
                hippyCall(js, "SlugSDKModule", method);
            }
            // hadInstalled is called with no arguments; its promise value is printed by hippyCall.
            hippyCall(js, "SlugSDKModule", "hadInstalled");
            String war = server.url() + "/hippy/war.html";
            // After each share call, the next activity started by the page is printed; it prints
            // as null if the module started none.
            hippyCall(js, "SlugSDKModule", "sendToQQ", 0, "Guild war", "Join the war", war, "");
            game.show("  share: " + shadowOf(page).getNextStartedActivity());
            hippyCall(js, "SlugSDKModule", "sendToWeixinWithUrl", 1, "Guild war", "Join the war", war, "");
            game.show("  share: " + shadowOf(page).getNextStartedActivity());
            hippyCall(js, "SlugSDKModule", "openMiniProgram", "gh_5e1a9c0d", "pages/index");
            // hippyLog needs at least one log line under the tag; otherwise get(-1) throws.
            game.show("  " + hippyLog("WXAPI"));
            hippyCall(js, "SlugSDKModule", "jsErrorHandler", "TypeError: tab is undefined");
            game.show("  " + hippyLog("SlugSdk-->SlugSDKModule"));
            // The map passed to both loads sets a different page background, which hippyOpen
            // prints as hex for the page it opens.
            HippyMap rules = new HippyMap();
            rules.pushString("pageBackgroundColor", "#2E4A2E");
            // loadLocal's result is read as the extras of the activity it started.
            hippyCall(js, "SlugSDKModule", "loadLocal", server.url() + "/hippy/vendor.js",
                    server.url() + "/hippy/rules.js", rules, true);
            game.show("  opens: " + shadowOf(page).getNextStartedActivity().getExtras());
            // loadRemote's page is opened with hippyOpen, so its root and background are printed.
            hippyCall(js, "SlugSDKModule", "loadRemote", server.url() + "/hippy/vendor.js",
                    server.url() + "/hippy/rules.js", rules, true);
            SlugHippyActivity rulesPage = hippyOpen(shadowOf(page).getNextStartedActivity());
            View rulesRoot = ((ViewGroup) rulesPage.findViewById(android.R.id.content)).getChildAt(0);
            // close is called on the rules page's own engine, and then the page's finishing state
            // and its exit animation's resource name are printed.
            hippyCall(((HippyRootView) rulesRoot).getEngineContext(), "SlugSDKModule", "close");
            game.show("  page closing: " + rulesPage.isFinishing() + ", slides out with "
                    + rulesPage.getResources().getResourceEntryName(shadowOf(rulesPage).getPendingTransitionExitAnimationResourceId()));
            // The debug call gets the root view id and is expected to start an activity, whose
            // class name is printed.
            hippyCall(js, "DebugModule", "debug", root.getId());
            game.show("  opens: " + shadowOf(page).getNextStartedActivity().getComponent().getShortClassName());
            hippyCall(js, "DebugModule", "log", "tab news shown");
            game.show("  " + hippyLog("DebugModule"));
            HippyMap hello = new HippyMap();
            hello.pushString("hello", "from the page");
            hippyCall(js, "DebugModule", "helloNative", hello);
            game.show("  " + hippyLog("DebugModule"));
            // The promise answer of helloNativeWithPromise is printed by hippyCall's callback.
            hippyCall(js, "DebugModule", "helloNativeWithPromise", hello);

            HippyMap webProps = new HippyMap();
            webProps.pushString("url", war);
            // createView builds a native view of the named type under the root id, with the given
            // props.
            SlugSDKWebview web = (SlugSDKWebview) js.createView(root.getId(), "SlugSDKWebview", webProps);
            android.webkit.WebView webChild = (android.webkit.WebView) web.getNewestWebView().getChildAt(0);
            game.show("SlugSDKWebview{url} loads " + shadowOf(webChild).getLastLoadedUrl());
            // callUIFunction calls a method on the view; its callback, where one is given, gets
            // the promise value.
            js.callUIFunction(web, "loadUrl", hippyArgs(server.url() + "/hippy/rules.html"), null);
            game.show("  loadUrl -> loads " + shadowOf(webChild).getLastLoadedUrl());
            js.callUIFunction(web, "canGoBack", hippyArgs(), value -> game.show("  canGoBack -> " + value));
            js.callUIFunction(web, "goBack", hippyArgs(), null);
            js.callUIFunction(web, "evaluateJavaScript", hippyArgs("document.title"),
                    value -> game.show("  evaluateJavaScript -> " + value));
            // The web content answers the script (Robolectric's web view runs none).
            game.show("  evaluates " + shadowOf(webChild).getLastEvaluatedJavascript());
            // evaluateJavascript results come JSON-encoded, so the string answer is passed with
            // its own quotes. Calling the stored callback stands for the page's reply.
            shadowOf(webChild).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Guild war\"");

            HippyMap videoProps = new HippyMap();
            videoProps.pushString("vid", "game_trailer");
            videoProps.pushString("title", "Trailer");
            SlugSDKMediaplayer video = (SlugSDKMediaplayer) js.createView(root.getId(), "SlugSDKVideo", videoProps);
            // The player asks the server for the vid and receives a source on another thread, so
            // the test polls for up to five seconds until the provider has recorded a source.
            for (int i = 0; i < 100 && sources.isEmpty(); i++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The last request the server saw is taken to be the video lookup for the vid.
            game.show("SlugSDKVideo{vid, title} asks " + server.requests().get(server.requests().size() - 1));
            game.show("  plays " + sources + ": " + video.isPlaying() + ", title "
                    + ((TextView) video.findViewById(R.id.slugsdkVideoTitle)).getText());
            // The page's style places the views (the stand-in lays out nothing).
            web.setLayoutParams(new FrameLayout.LayoutParams(560, 640, Gravity.START | Gravity.CENTER_VERTICAL));
            video.setLayoutParams(new FrameLayout.LayoutParams(640, 360, Gravity.END | Gravity.CENTER_VERTICAL));
            saveScreen(page, "hippy");
            // switchVid should give the player a second source, so the test waits until two have
            // been recorded.
            js.callUIFunction(video, "switchVid", hippyArgs("game_trailer", "Trailer 2"), null);
            for (int i = 0; i < 100 && sources.size() < 2; i++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            game.show("  switchVid -> plays " + sources.get(sources.size() - 1) + ": " + video.isPlaying());
            js.callUIFunction(video, "releasePlayer", hippyArgs(), null);
            game.show("  releasePlayer -> playing " + video.isPlaying());

            // The page's finishing state is printed together with the Unity messages, to show
            // whether the send also closes the page.
            hippyCall(js, "SlugSDKModule", "unitySendMessage", "GameRoot", "OnCommunityClosed", "news");
            game.show("  page closing: " + page.isFinishing() + ", Unity got " + UnityPlayer.messages);
        } finally {
            server.stop();
            SlugConfigService.backendUrl = null;
        }
    }

    /** Opens the page that intent names, as the system does, and prints its root view. */
    private SlugHippyActivity hippyOpen(Intent intent) {
        // Builds and resumes the activity, then idles so that posted work is done before its root
        // view is read.
        SlugHippyActivity page = Robolectric.buildActivity(SlugHippyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        game.show("page opened (" + intent.getStringExtra("loadType") + " " + intent.getStringExtra("indexUrl")
                + "): root view " + root.getId() + ", background #"
                + Integer.toHexString(((ColorDrawable) root.getBackground()).getColor()));
        return page;
    }

    /** Calls a module method as the page's script does and prints what its promise returns. */
    private void hippyCall(HippyEngineContext js, String module, String method, Object... args) {
        // Prints the call, passes its arguments as a HippyArray, and idles the looper so that a
        // promise resolved through a posted task prints before the next call.
        game.show(module + "." + method + Arrays.toString(args));
        js.callNativeModule(module, method, hippyArgs(args), value -> game.show("  -> " + value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Maps each Java value to the matching HippyArray push: Integer, Boolean and HippyMap go to
     * their own push methods, and anything else is cast to String. For example, (0, "Guild war",
     * rules, true) becomes pushInt, pushString, pushMap, pushBoolean. A Long or Double would fail
     * the String cast.
     */
    private static HippyArray hippyArgs(Object... values) {
        HippyArray array = new HippyArray();
        for (Object value : values) {
            if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof HippyMap) {
                array.pushMap((HippyMap) value);
            } else {
                array.pushString((String) value);
            }
        }
        return array;
    }

    /** The last line logged under tag. */
    private static String hippyLog(String tag) {
        // ShadowLog keeps every log call made under each tag; the last item is the most recent
        // message.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    // -- the short-video feed --

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void shortVideoFeed() throws Exception {
        // Runs with a 640 by 360 dp landscape xhdpi screen and a local backend. In this test the
        // finally block stops the server.
        BackendServer server = BackendServer.start();
        SlugConfigService.backendUrl = server.url();
        try {
            // The user's side: verified as an adult with the age service (its stand-in's record),
            // with WeChat and QQ installed.
            AdultCertify.certify("o42");
            // Installs packages with these names in the shadow package manager, so installed-app
            // checks for them succeed.
            for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
                PackageInfo info = new PackageInfo();
                info.packageName = app;
                shadowOf(game.getPackageManager()).installPackage(info);
            }
            // Robolectric's MediaPlayer decodes nothing: here it takes each link that the feed's player
            // gets as the server's clip, a 2-second video, as the phone's player would the file.
            final List<String> links = new ArrayList<>();
            // Records every link the feed's player receives and treats each as a 2000 ms clip that
            // is ready at once; links.get(0) below is the first video's link.
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                links.add((String) ReflectionHelpers.getField(source, "dataSource"));
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            });
            // It keeps to the phone's state rules: a call in a state that it refuses is an error.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
                    ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
            // The page URL carries the openid and token in its query, in the same form as the
            // loginStatus passed to openShortVideo.
            String page = server.url() + "/shortvideo/index.html?openid=o42&token=t0k";
            SlugWebAdapter.initSlugSDKConfig(game);
            SlugWebAdapter.openIngameCommunityByUrl(game, page, 3, "1101", "wx42");
            SlugWebActivity web = Robolectric.buildActivity(SlugWebActivity.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();

            // The page's script (its "Videos" button) asks the JS bridge for the feed.
            android.webkit.WebView child = (android.webkit.WebView) SlugWebActivityMethod.getWebView().getChildAt(0);
            // The feed is opened through the JS bridge, as the page's button would. The bridge
            // then sets the static ShortVideoView.shortVideoView, whose first child is the tab
            // view.
            game.show("openShortVideo answered " + prompt(child, page, "{\"method\":\"openShortVideo\","
                    + "\"loginStatus\":\"?openid=o42&token=t0k\",\"shareId\":\"\",\"shareTag\":\"\","
                    + "\"game\":\"slug\",\"openId\":\"o42\",\"tag\":\"square\"}"));
            ShortVideoTabView feed = (ShortVideoTabView) ShortVideoView.shortVideoView.getChildAt(0);
            // The feed loads and starts on other threads, so the test waits until a current player
            // exists and is playing.
            waitFor(() -> feed.curShortPlayVideo != null && feed.curShortPlayVideo.isPlaying());
            ShortVideoPlayer first = feed.curShortPlayVideo;
            game.show("feed: " + feed.videoInfoArr.size() + " videos; the first plays " + links.get(0) + " (playing "
                    + first.isPlaying() + "); shows " + shownTexts(feed));
            saveScreen(web, "shortvideo");

            // The user pauses and plays, drags the seek bar to 00:01 and picks a definition.
            ShortVideoController controller = (ShortVideoController) find(first,
                    ShortVideoController.class::isInstance);
            // The same button toggles the player, so two clicks give pause and then play.
            controller.findViewById(R.id.sVideoStartPauseBtn).performClick();
            game.show("pause: playing " + first.isPlaying() + "; shows " + shownTexts(feed));
            controller.findViewById(R.id.sVideoStartPauseBtn).performClick();
            game.show("play: playing " + first.isPlaying());
            // Plays a user drag on the seek bar through its listener: start tracking, a change to
            // 1 marked as coming from the user, then stop tracking. The seek only happens with the
            // stop, so all three calls are needed.
            SeekBar.OnSeekBarChangeListener seeking = shadowOf(controller.progressBar).getOnSeekBarChangeListener();
            seeking.onStartTrackingTouch(controller.progressBar);
            seeking.onProgressChanged(controller.progressBar, 1, true);
            seeking.onStopTrackingTouch(controller.progressBar);
            shadowOf(Looper.getMainLooper()).idle();
            game.show("seek to " + controller.currentPlayTime.getText() + ": at " + first.getCurrentPosition()
                    + " ms, playing " + first.isPlaying());
            // Clicking the definition button shows the list; idling lets the list fill before its
            // rows are read, and clicking row 0 picks the first entry.
            controller.definition.performClick();
            ListView definitions = controller.findViewById(R.id.sVideoDefinitionList);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> rows = new ArrayList<>();
            collectTexts(definitions, rows);
            shadowOf(definitions).performItemClick(0);
            // A new definition gives the player a new link, so the test waits for a second link
            // and for playback to resume.
            waitFor(() -> links.size() > 1 && first.isPlaying());
            game.show("definitions " + rows + "; picked " + controller.definition.getText() + ": plays "
                    + links.get(links.size() - 1) + " from " + first.getCurrentPosition() + " ms");

            // The video service no longer holds the third video of the list.
            feed.videoInfoArr.get(2).vid = "v0199zzz";

            // The user watches 3 s, swipes up to the next video, likes it and shares it to WeChat.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            ViewPager pager = (ViewPager) find(feed, ViewPager.class::isInstance);
            // A drag from 80% to 20% of the pager's height is an upward swipe to the next video;
            // the feed should then load more entries, hence the wait for more than four.
            drag(pager, 0.8f, 0.2f);
            waitFor(() -> feed.videoInfoArr.size() > 4 && feed.curShortPlayVideo.isPlaying());
            game.show("swiped to " + feed.selectedPosition + " of " + feed.videoInfoArr.size() + " (playing "
                    + feed.curShortPlayVideo.isPlaying() + ", the first " + first.isPlaying() + "); shows "
                    + shownTexts(feed));
            feed.curShortPlayVideo.findViewById(R.id.sVideoVote).performClick();
            feed.curShortPlayVideo.findViewById(R.id.sVideoShare).performClick();
            // The share panel's targets are nested two first-children deep; the first one is
            // clicked, and the share intent is read from the web activity's started activities.
            View panel = find(feed.curShortPlayVideo, ShareFnView.class::isInstance);
            ViewGroup items = (ViewGroup) ((ViewGroup) ((ViewGroup) panel).getChildAt(0)).getChildAt(0);
            items.getChildAt(0).performClick();
            waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
            game.show("shared to WeChat: " + shadowOf(web).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).trim());
            game.show("after like and share shows " + shownTexts(feed));

            // The user closes the share panel, swipes on to the third video, which fails, and taps the
            // retry button above the message.
            panel.performClick();
            drag(pager, 0.8f, 0.2f);
            waitFor(() -> shownTexts(feed).contains("播放失败，请重试"));
            game.show("swiped to " + feed.selectedPosition + ": shows " + shownTexts(feed));
            // The retry control is the sibling just before the failure message in the same parent,
            // so it is found through the message's index.
            View message = find(feed.curShortPlayVideo,
                    v -> v instanceof TextView && "播放失败，请重试".contentEquals(((TextView) v).getText()));
            ViewGroup tips = (ViewGroup) message.getParent();
            tips.getChildAt(tips.indexOfChild(message) - 1).performClick();
            game.show("retry: shows " + shownTexts(feed));
            // The vid is still missing, so after the retry the test waits for the same failure
            // message to show again.
            waitFor(() -> shownTexts(feed).contains("播放失败，请重试"));
            game.show("after the retry shows " + shownTexts(feed));

            // The user goes back to the page.
            ShortVideoView.shortVideoView.getChildAt(1).performClick();
            waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("action=leave")));
            game.show("back: feed closed " + (ShortVideoView.shortVideoView == null));
            for (String request : server.requests()) {
                game.show("server saw " + request);
            }
        } finally {
            // This test stops the server in finally.
            server.stop();
        }
    }

    /** Runs the main looper until done holds (the feed's requests run on other threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries up to 250 times, sleeping 20 ms so that other threads can run and then idling the
        // main looper, which is about five seconds of sleep in total. It returns silently when
        // time runs out, so callers show the state they reached by printing it.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The user's finger: down at fromY, a few moves, up at toY (fractions of the height). */
    private static void drag(View view, float fromY, float toY) {
        // Sends six touch events 40 ms apart in event time: DOWN at i = 0, MOVE for i = 1 to 4, UP
        // at i = 5, all at the horizontal centre. For example, with a height of 1000, fromY 0.8
        // and toY 0.2 give y = 800, 680, 560, 440, 320 and 200.
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        for (int i = 0; i <= 5; i++) {
            float y = view.getHeight() * (fromY + (toY - fromY) * i / 5);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 40, action, x, y, 0));
        }
        // Each frame that the phone draws moves the pager's scroll on (Robolectric draws none).
        for (int i = 0; i < 25; i++) {
            // Twenty-five steps of 20 ms (500 ms in total) advance the looper clock and call
            // computeScroll, which moves the pager's scroll on as frames would, so the page
            // settles before the caller checks the selection.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.computeScroll();
        }
    }

    /**
     * Depth-first search in pre-order: the view is tested before its children, and the first match
     * is returned, or null if there is none.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts shown on the current video's page. */
    private static List<String> shownTexts(ShortVideoTabView feed) {
        List<String> texts = new ArrayList<>();
        // Starts two levels above the current player, so that the collected texts also include
        // those of the overlays on the same page as the player.
        collectTexts((View) feed.curShortPlayVideo.getParent().getParent(), texts);
        return texts;
    }

    /**
     * Walks in pre-order and skips the whole subtree of any view that is not VISIBLE, so hidden
     * overlays add nothing; empty texts are skipped too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    static void saveScreen(Activity activity, String name) throws Exception {
        // Idles first so that posted UI changes are applied. The window is then measured and laid
        // out at exactly 1280 by 720, whatever screen the test is configured with, so every
        // screenshot has the same size.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        // Because the class runs in native graphics mode, draw renders real pixels into the
        // ARGB_8888 bitmap.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs leaves an existing folder as it
        // is.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 is ignored by compress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[game] screen saved: target/screens/" + name + ".png");
    }
}
