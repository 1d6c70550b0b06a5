/*
 * Drives SlugWebActivity under Robolectric, launching it with the intent extras the adapter sends.
 * Most behaviours are checked in both the newest and the stable SDK version, which is chosen
 * through the process-wide SlugConfig flag before each launch. Public static helpers build the
 * intent, launch the activity, reach the inner system WebView and search the view tree. Web view
 * events are simulated by calling the shadow's client or listener directly, and delays are run by
 * idling the main looper. SlugConfig and UnityPlayer.messages outlive a single activity, so reset
 * runs before each test and again between launches that need a clean state.
 */
package com.tencent.slugsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugMainService;
import com.tencent.slugsdk.newest.webview.BackButton;
import com.tencent.slugsdk.newest.webview.LoadingView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SlugWebActivityTest {
    /**
     * A loopback page with no query string, so openIntent puts null into both query-derived
     * extras, and tests append "?..." when they need query parameters such as ingameorient.
     */
    private static final String PAGE = "http://127.0.0.1:8080/web/community.html";

    @Before
    public void setUp() {
        reset();
    }

    /** Clears what a page opened before left in the process-wide config. */
    public static void reset() {
        // The config singleton outlives any one activity, so each field an earlier launch may have
        // set is put back here. The closing test depends on this because it compares
        // UnityPlayer.messages as an exact list.
        SlugConfig.newSlugConfig(RuntimeEnvironment.getApplication());
        SlugConfig config = SlugConfig.getInstance();
        config.setNewVersionSDK(true);
        config.setUnityGameObjectName(null);
        config.setUnityMethodName(null);
        config.setJumpClassName(null);
        config.setFinishShouldSendMsgToGame(false);
        UnityPlayer.messages.clear();
    }

    /** The extras that SlugWebAdapter.openIngameCommunityByUrl sends. */
    public static Intent openIntent(String url, String className, String unityObject, String unityMethod) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlugWebActivity.class);
        intent.putExtra("url", url);
        // With no ingameorient in the url, this value gives SCREEN_ORIENTATION_SENSOR_LANDSCAPE in
        // the orientation test. A "?ingameorient=2" in the url overrides it to portrait.
        intent.putExtra("supportedOrientations", 1);
        intent.putExtra("qqAppid", "1101");
        intent.putExtra("wxAppid", "wx01");
        intent.putExtra("className", className);
        // The finish-sends-message flag is true exactly when a game class name is given. The
        // closing test relies on this pairing when it expects the class to be started again with
        // routeInfo "close".
        intent.putExtra("finishShouldSendMsgToGame", className != null);
        intent.putExtra("webviewBackground", "#FF1E3A5F");
        intent.putExtra("unityGameObjectName", unityObject);
        intent.putExtra("unityMethodName", unityMethod);
        intent.putExtra("initedService", true);
        intent.putExtra("openid", "player-1");
        intent.putExtra("platform", 2);
        // For PAGE this extra and the next are null. For PAGE + "?ingameorient=2" both become
        // "ingameorient=2".
        intent.putExtra("openPageInitParams", Uri.parse(url).getEncodedQuery());
        intent.putExtra("msdkLoginInfo", Uri.parse(url).getEncodedQuery());
        intent.putExtra("openIngame", true);
        return intent;
    }

    public static ActivityController<SlugWebActivity> open(boolean newest, Intent intent) {
        // The flag is set before the build so the activity that setup creates and resumes sees the
        // chosen version, as the " Newest"/" Stable" user-agent suffix shows.
        SlugConfig.getInstance().setNewVersionSDK(newest);
        return Robolectric.buildActivity(SlugWebActivity.class, intent).setup();
    }

    /** The system web view inside the SDK's web view (the X5 stand-in's child). */
    public static WebView systemWebView(Activity activity) {
        // Casts the view with id 1 to a ViewGroup and takes its first child. After a refused file
        // URL no such view exists, so calling this then throws NullPointerException.
        return (WebView) ((ViewGroup) activity.findViewById(1)).getChildAt(0);
    }

    /**
     * Depth-first, pre-order search that can match the starting view itself and returns the first
     * match or null. Nested views are visited before later siblings.
     */
    public static <T extends View> T find(View view, Class<? extends T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePageInEitherVersion() {
        // Both versions run in one test without reset in between. This works because the two
        // launches use identical extras and only the version flag differs.
        for (boolean newest : new boolean[] {true, false}) {
            SlugWebActivity activity = open(newest, openIntent(PAGE, null, null, null)).get();
            WebView page = systemWebView(activity);
            assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
            assertTrue(page.getSettings().getJavaScriptEnabled());
            // The user agent ends with the version label, the browser name and
            // BuildConfig.VERSION_NAME, e.g. " Newest Android TIEM Ingame Browser/" followed by
            // the version.
            assertTrue(page.getSettings().getUserAgentString().endsWith(
                    (newest ? " Newest" : " Stable") + " Android TIEM Ingame Browser/" + BuildConfig.VERSION_NAME));
            assertEquals(Color.parseColor("#FF1E3A5F"), shadowOf(page).getBackgroundColor());
            assertEquals(2, SlugConfig.getInstance().getLoginPlatformType());
            assertEquals("wx01", SlugConfig.getInstance().getWxAppId());
            // Each version has its own LoadingView and BackButton classes in separate packages, so
            // the class to search for follows the flag.
            View spinner = find(activity.getWindow().getDecorView(),
                    newest ? LoadingView.class : com.tencent.slugsdk.stable.webview.LoadingView.class);
            assertEquals(View.VISIBLE, spinner.getVisibility());

            View back = find(activity.getWindow().getDecorView(),
                    newest ? BackButton.class : com.tencent.slugsdk.stable.webview.BackButton.class);
            assertEquals(View.INVISIBLE, back.getVisibility());

            // The shadow web view loads nothing by itself, so the page start and finish are
            // simulated by calling the client. After the finish the spinner must be hidden.
            shadowOf(page).getWebViewClient().onPageStarted(page, PAGE, null);
            shadowOf(page).getWebViewClient().onPageFinished(page, PAGE);
            assertEquals(View.INVISIBLE, spinner.getVisibility());
            // The back button is still invisible right after the finish and visible after 3 s of
            // looper time. Its show delay is therefore posted and at most 3 s.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, back.getVisibility());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void orientationComesFromIngameorientElseFromTheGame() {
        Activity landscape = open(true, openIntent(PAGE, null, null, null)).get();
        // Newest version with supportedOrientations 1 and no ingameorient in the url.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, landscape.getRequestedOrientation());

        // Here ingameorient=2 wins over supportedOrientations 1, in the stable version.
        Activity portrait = open(false, openIntent(PAGE + "?ingameorient=2", null, null, null)).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, portrait.getRequestedOrientation());

        // The newest version also follows ingameorient of each page the user moves to.
        WebView page = systemWebView(landscape);
        // ingameorient=3 on a later page switches the request to SCREEN_ORIENTATION_SENSOR.
        shadowOf(page).getWebViewClient().onPageStarted(page, PAGE + "?ingameorient=3", null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, landscape.getRequestedOrientation());
    }

    @Test
    public void fileUrlsAreRefusedAndOtherSchemesGoToTheirApp() {
        for (boolean newest : new boolean[] {true, false}) {
            // An upper-case "FILE" scheme is refused as well, so the check ignores case. The
            // activity finishes before any view with id 1 is added.
            Activity activity = open(newest, openIntent("FILE:///sdcard/page.html", null, null, null)).get();
            assertTrue(activity.isFinishing());
            assertNull(activity.findViewById(1));
        }
        Activity activity = open(true, openIntent(PAGE, null, null, null)).get();
        WebView page = systemWebView(activity);
        // True means the client takes over and the web view does not load the url. A file url met
        // during browsing is blocked in this way.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///sdcard/a.html"));
        // A plain http url returns false and keeps loading inside the web view.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, PAGE + "?page=2"));
        // A scheme the web view does not handle is handed to an outside app. It is started as an
        // activity with the url as data and category BROWSABLE.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "guildapp://home/7"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("guildapp://home/7", app.getDataString());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void aMainFrameLoadErrorOrTimeoutShowsTheDialogWhoseButtonCloses() {
        for (boolean newest : new boolean[] {true, false}) {
            // Clearing the shadow's record lets the null check below prove that this iteration's
            // ignored errors raised no dialog.
            ShadowAlertDialog.reset();
            Activity activity = open(newest, openIntent(PAGE, null, null, null)).get();
            WebView page = systemWebView(activity);
            // A sub-resource failure and a main-frame failure with code -999 must both leave the
            // page without a dialog.
            shadowOf(page).getWebViewClient().onReceivedError(page, request(false), error(-2));
            shadowOf(page).getWebViewClient().onReceivedError(page, request(true), error(-999));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            shadowOf(page).getWebViewClient().onReceivedError(page, request(true), error(-2));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The message is a fixed text followed by a space and the error code, not the error
            // description that error() also supplies.
            assertEquals("页面加载失败，请尝试重新打开 -2", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs anything the button click posts before the finishing check.
            idle();
            assertTrue(activity.isFinishing());
        }
        open(true, openIntent(PAGE, null, null, null));
        // No onPageFinished is ever simulated here, so 60 s of looper time triggers the load
        // timeout. The message then carries a timeout text in place of a code, so the limit is at
        // most 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertEquals("页面加载失败，请尝试重新打开 加载超时",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backGoesBackInHistoryThenCloses() {
        for (boolean newest : new boolean[] {true, false}) {
            Activity activity = open(newest, openIntent(PAGE, null, null, null)).get();
            WebView page = systemWebView(activity);
            // With history, the back key calls goBack once and keeps the activity open. With no
            // history, the on-screen button closes it.
            shadowOf(page).setCanGoBack(true);
            pressBack(activity);
            assertEquals(1, shadowOf(page).getGoBackInvocations());
            assertFalse(activity.isFinishing());

            shadowOf(page).setCanGoBack(false);
            find(activity.getWindow().getDecorView(),
                    newest ? BackButton.class : com.tencent.slugsdk.stable.webview.BackButton.class).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void theBackButtonCanBeDraggedWithoutClosing() {
        Activity activity = open(true, openIntent(PAGE, null, null, null)).get();
        BackButton button = find(activity.getWindow().getDecorView(), BackButton.class);
        // The button starts invisible until a page finishes, as the first test shows, so it is
        // shown before touching.
        BackButton.show();
        int left = button.getLeft();
        // The touch goes down at x 20 and moves to x 10, so the button's left edge must shift by
        // the same -10. It follows the finger's delta.
        touch(button, MotionEvent.ACTION_DOWN, 20);
        touch(button, MotionEvent.ACTION_MOVE, 10);
        assertEquals(left - 10, button.getLeft());
        // A release after a drag must not count as a click, or the activity would start finishing.
        touch(button, MotionEvent.ACTION_UP, 10);
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closingTellsUnityWhenItsNamesWereGivenElseStartsTheGamesClass() {
        // Unity names are given with no class name. On destroy the activity starts SlugMainService
        // instead of an activity.
        ActivityController<SlugWebActivity> unity = open(true, openIntent(PAGE, null, "CommunityPanel", "OnClose"));
        unity.pause().stop().destroy();
        Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SlugMainService.class.getName(), message.getComponent().getClassName());
        // The system starts the service in the game's process.
        Robolectric.buildService(SlugMainService.class, message).create().startCommand(0, 1);
        // The service turns the close into a single Unity message of object name, method name and
        // "close".
        assertEquals(Collections.singletonList(Arrays.asList("CommunityPanel", "OnClose", "close")),
                UnityPlayer.messages);

        // The Unity names from the first launch stay in SlugConfig, so they are cleared before
        // launching with a game class instead.
        reset();
        ActivityController<SlugWebActivity> game = open(false, openIntent(PAGE, Activity.class.getName(), null, null));
        game.pause().stop().destroy();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity.class.getName(), back.getComponent().getClassName());
        assertEquals("close", back.getStringExtra("routeInfo"));
        // With a class name and no Unity names, no service is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesALongPressedImageAndHandsDownloadsToAnotherApp() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            // The permission is granted up front so saving the image does not stop at a permission
            // request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            for (boolean newest : new boolean[] {true, false}) {
                ShadowToast.reset();
                Activity activity = open(newest, openIntent(PAGE, null, null, null)).get();
                WebView page = systemWebView(activity);
                // An image hit-test result makes the context menu built on the web view's parent
                // offer the save item first.
                shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(
                        WebView.HitTestResult.IMAGE_TYPE, server.url() + "/web/banner.png"));
                ContextMenuBuilder menu = new ContextMenuBuilder(activity);
                ((View) page.getParent()).createContextMenu(menu);
                assertEquals("存储图像", menu.getItem(0).getTitle().toString());
                menu.performItemAction(menu.getItem(0), 0);
                // The save finishes off the test thread and reports through a toast. This polls up
                // to 100 times 50 ms, about 5 s, idling each time so the posted toast can show.
                for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                    Thread.sleep(50);
                    idle();
                }
                assertEquals("存储图像成功", ShadowToast.getTextOfLatestToast());

                // A download is not fetched in-app; it is handed to another app as ACTION_VIEW
                // with the url as data.
                shadowOf(page).getDownloadListener().onDownloadStart(server.url() + "/web/banner.png",
                        "UA", "attachment", "image/png", 115);
                Intent view = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(server.url() + "/web/banner.png", view.getDataString());
            }
            // Two GETs across two iterations means each save fetched the image once and the
            // download hand-off fetched nothing.
            assertEquals(2, Collections.frequency(server.requests(), "GET /web/banner.png"));
        } finally {
            server.stop();
        }
    }

    private static void pressBack(Activity activity) {
        // A down and then an up event, as a hardware key produces, followed by idling so any
        // posted handling runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, y is fixed at 10 and meta state is 0. Only x varies,
        // given in the view's own coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool after dispatch.
        event.recycle();
    }

    /**
     * Only isForMainFrame varies, and the error handling tested above branches on it. The url is
     * always PAGE.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(PAGE);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static WebResourceError error(final int code) {
        return new WebResourceError() {
            public int getErrorCode() {
                return code;
            }

            public CharSequence getDescription() {
                return "net error " + code;
            }
        };
    }
}
