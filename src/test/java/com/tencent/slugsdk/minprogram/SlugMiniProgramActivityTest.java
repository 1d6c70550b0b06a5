/*
 * Runs SlugMiniProgramActivity end to end against the local BackendServer. It covers the package
 * download into packageDir and the recorded version, the loading spinner, the disabled-app and
 * failed-download alerts, and the page stack with its limit and back navigation. It also covers
 * the menu reload, request interception, load errors and timeouts, and the close route with usage
 * reports. Each test opens an activity through the base class helpers, then calls the WebView
 * client directly and checks the server's recorded requests or MiniProgramApi.reports. Because
 * those are filled off the main thread, tests poll them with waitFor. The helpers at the end write
 * a package in place, count package requests, pick reports and search the view tree.
 */
package com.tencent.slugsdk.minprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;

import com.tencent.slugsdk.cache.SlugDowndoadCache;
import com.tencent.slugsdk.config.SlugConfigService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.MiniProgramApi;

@RunWith(RobolectricTestRunner.class)
public class SlugMiniProgramActivityTest extends MiniProgramTestBase {

    @Test
    public void downloadsThePackageAndShowsItsEntryPage() throws Exception {
        SlugMiniProgramActivity activity = openDemo();
        assertTrue(new File(packageDir("demoapp"), "mini-program.json").isFile());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The version the server lists for demoapp, read from the first entry of its preload list,
        // must be the version stored locally after the download.
        String served = new JSONObject(MiniProgramApi.preloadSection(server)).getJSONArray("list").getJSONObject(0).getString("version");
        assertEquals(served, MinProgramUtil.getLocalMiniProgramInfo(activity, "demoapp", "version"));
        // The spinner stays up after the entry page is loaded and is hidden only once the page
        // reports finished.
        assertTrue(LoadingView.isLoading());
        finishLoad(top(activity));
        assertFalse(LoadingView.isLoading());
    }

    @Test
    public void requestsSendTheSignedTimeOnce() throws Exception {
        openDemo();
        waitFor(() -> events().contains("visit_page"));
        for (String request : server.requests()) {
            if (request.contains(MiniProgramApi.PACKAGE) || request.contains(MiniProgramApi.REPORT)) {
                // The limit -1 keeps trailing empty pieces, so the piece count minus one is the
                // exact number of mp_time= occurrences. A query ending in mp_time=5 splits into 2
                // pieces, giving 1; a doubled parameter would give 2.
                assertEquals(request, 1, request.split("mp_time=", -1).length - 1);
            }
        }
    }

    @Test
    public void preloadListedPackageIsInPlaceBeforeTheFirstOpen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A download cache built with a one-thread executor and a config whose mini_program
        // section is the server's preload list; the wait below shows it fetched demoapp before any
        // activity opened.
        new SlugDowndoadCache(app, new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()),
                SlugConfigService.getLocalCacheConfigPath(app),
                new JSONObject().put("mini_program", new JSONObject(MiniProgramApi.preloadSection(server))));
        waitFor(() -> MinProgramUtil.getLocalMiniProgramInfo(app, "demoapp", "version") != null);
        SlugMiniProgramActivity activity = open(intent("https://demoapp/"));
        // No wait is needed here: the entry page is loaded at once from the package already in
        // place.
        assertTrue(lastLoaded(top(activity)).endsWith("/demoapp/index.html"));
        waitFor(() -> packageRequests() == 1);
        // The open still asks the package endpoint once, but the zip was fetched only once in all,
        // by the preload.
        assertEquals(1, server.requests().stream().filter(r -> r.contains(MiniProgramApi.ZIP)).count());
    }

    @Test
    public void offlineAppAlertsThenDropsItsPackageAndCloses() throws Exception {
        writePackage("oldapp", "index");
        SlugMiniProgramActivity activity = open(intent("https://oldapp/"));
        // The disabled alert is shown while the activity stays open; only tapping OK finishes it
        // and removes the package directory.
        waitFor(() -> findText(activity.getWindow().getDecorView(), "应用已被禁用") != null);
        assertFalse(activity.isFinishing());
        tapOk(activity);
        assertTrue(activity.isFinishing());
        assertFalse(packageDir("oldapp").exists());
    }

    @Test
    public void failedFirstDownloadAlertsAndCloses_aPackageInPlaceStays() throws Exception {
        // With the server down and nothing in place, the first open loads about:blank and then
        // shows the connection-failed alert.
        server.stop();
        SlugMiniProgramActivity first = open(intent("https://demoapp/"));
        assertEquals("about:blank", lastLoaded(top(first)));
        waitFor(() -> findText(first.getWindow().getDecorView(), "连接失败，无法获取应用信息") != null);
        tapOk(first);
        assertTrue(first.isFinishing());

        writePackage("demoapp", "index");
        // With a package in place, the same failure loads the cached entry page at once. The
        // half-second sleep lets the failed request settle before the test checks that no alert
        // appeared and the activity is still open.
        SlugMiniProgramActivity cached = open(intent("https://demoapp/"));
        assertTrue(lastLoaded(top(cached)).endsWith("/demoapp/index.html"));
        Thread.sleep(500);
        idle();
        assertNull(findText(cached.getWindow().getDecorView(), "确定"));
        assertFalse(cached.isFinishing());
    }

    @Test
    public void failedUnzipOverAPackageInPlaceRecordsNoNewVersion() throws Exception {
        writePackage("demoapp", "index");
        Context app = RuntimeEnvironment.getApplication();
        MinProgramUtil.setLocalMiniProgramInfo(app, "demoapp", "version", "old");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<h1>new</h1>".getBytes());
        }
        // The download breaks off right after the first entry's header.
        final byte[] cut = Arrays.copyOf(zip.toByteArray(), 40);
        // Every zip request now gets the truncated bytes, so unpacking over the existing package
        // fails and the stored version must stay "old".
        server.on(MiniProgramApi.ZIP, (s, exchange, query, body) -> cut);
        open(intent("https://demoapp/"));
        waitFor(() -> server.requests().stream().anyMatch(r -> r.contains(MiniProgramApi.ZIP)));
        // The sleep and idle give the failed unzip time to finish before the version is read.
        Thread.sleep(500);
        idle();
        assertEquals("old", MinProgramUtil.getLocalMiniProgramInfo(app, "demoapp", "version"));
    }

    @Test
    public void localZipOpensThePackageInPlaceWithoutTheServer() throws Exception {
        writePackage("homeapp", "home");
        // With localZip the activity works from the directory alone. It loads the entry named in
        // mini-program.json (home.html), applies its portrait orientation and hides the menu and
        // close buttons because of navigationBarHide. It makes no package request, though the
        // visit is still reported.
        SlugMiniProgramActivity activity = open(intent("https://homeapp/").putExtra("localZip", true));
        assertEquals("file://" + packageDir("homeapp") + "/home.html", lastLoaded(top(activity)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.GONE, find(activity.getWindow().getDecorView(), MenuCloseButton.class).getVisibility());
        waitFor(() -> events().contains("visit_mini_program"));
        assertEquals(0, packageRequests());
    }

    @Test
    public void linkInsideThePackagePushesAPage_backPopsItThenCloses() throws Exception {
        SlugMiniProgramActivity activity = openDemo();
        String detail = "file://" + packageDir("demoapp") + "/pages/detail.html?match=7";
        // A link into the package's own directory is kept by the page and pushed as a second
        // fragment; its visit report names the entry page as prev_page.
        assertTrue(tapLink(top(activity), detail));
        assertEquals(2, activity.getValidFragments().size());
        assertEquals(detail, lastLoaded(top(activity)));
        waitFor(() -> visit("/pages/detail.html") != null);
        assertEquals("/index.html", visit("/pages/detail.html").optString("prev_page"));

        // The first back pops the pushed page and leaves the activity open; the second back, with
        // only one page left, finishes it.
        activity.onBackPressed();
        idle();
        assertEquals(1, activity.getValidFragments().size());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tenPagesAtMost_backNStopsAtTheFirstPage() throws Exception {
        SlugMiniProgramActivity activity = openDemo();
        String detail = "file://" + packageDir("demoapp") + "/pages/detail.html";
        // Nine taps on top of the entry page make ten fragments, the limit.
        for (int i = 0; i < 9; i++) {
            tapLink(top(activity), detail);
        }
        assertEquals(10, activity.getValidFragments().size());
        // An eleventh tap is still reported as handled, but no fragment is added and an alert with
        // the limit text appears instead.
        assertTrue(tapLink(top(activity), detail));
        assertEquals(10, activity.getValidFragments().size());
        assertNotNull(findText(activity.getWindow().getDecorView(), "页面数量已达上限，打开失败"));
        tapOk(activity);

        // Going back 3 from 10 pages leaves 7; going back 20 runs past the start but stops at the
        // first page, so the activity stays open.
        activity.pageGoBack(3);
        idle();
        assertEquals(7, activity.getValidFragments().size());
        activity.pageGoBack(20);
        idle();
        assertEquals(1, activity.getValidFragments().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void menuReloadKeepsTheFirstPageAndAsksTheServerAgain() throws Exception {
        SlugMiniProgramActivity activity = openDemo();
        tapLink(top(activity), "file://" + packageDir("demoapp") + "/pages/detail.html");
        MenuCloseButton buttons = find(activity.getWindow().getDecorView(), MenuCloseButton.class);
        buttons.menuButton.performClick();
        ((View) findText(activity.getWindow().getDecorView(), "重新进入应用").getParent()).performClick();
        idle();
        // Reload drops back to the first page and fetches package info again, giving two package
        // requests counting the one from openDemo.
        assertEquals(1, activity.getValidFragments().size());
        waitFor(() -> packageRequests() == 2);
    }

    @Test
    public void requestOutsideThePackageGetsAnEmptyAnswer() throws Exception {
        SlugMiniProgramActivity activity = openDemo();
        android.webkit.WebView child = child(top(activity));
        android.webkit.WebViewClient client = shadowOf(child).getWebViewClient();
        // A file inside the package returns null, so the WebView loads it itself.
        assertNull(client.shouldInterceptRequest(child, "file://" + packageDir("demoapp") + "/app.js"));
        // A path that climbs out of the package with .. is answered with an empty 200 response
        // instead of the file; the first read returning -1 shows the body has no bytes.
        WebResourceResponse outside = client.shouldInterceptRequest(child,
                "file://" + packageDir("demoapp") + "/../homeapp/secret.js");
        assertEquals(200, outside.getStatusCode());
        assertEquals(-1, outside.getData().read());
        // Urls that are not files are not intercepted.
        assertNull(client.shouldInterceptRequest(child, "https://cdn.example/lib.js"));
    }

    @Test
    public void pageLoadsNoActiveMixedContent() throws Exception {
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, child(top(openDemo())).getSettings().getMixedContentMode());
    }

    @Test
    public void loadErrorAndTimeoutShowTheErrorDialog() throws Exception {
        SlugMiniProgramActivity slow = openDemo();
        // 61 seconds of looper time with no finished load pass the load timeout and raise the
        // error dialog; its positive button then closes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("页面加载失败，请尝试重新打开 加载超时", shadowOf(timeout).getMessage().toString());
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(slow.isFinishing());

        // Forgotten version: the next open downloads again, so its spinner stays on.
        MinProgramUtil.deleteLocalMiniProgramInfo(slow, "demoapp");
        SlugMiniProgramActivity failing = openDemo();
        // The fresh download must record a version before the main-frame error is reported; the
        // dialog message ends with the error code.
        waitFor(() -> MinProgramUtil.getLocalMiniProgramInfo(failing, "demoapp", "version") != null);
        android.webkit.WebView child = child(top(failing));
        shadowOf(child).getWebViewClient().onReceivedError(child, mainFrame(), error(-2));
        assertEquals("页面加载失败，请尝试重新打开 -2",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aLoadedPageDropsItsTimeout_aNewLoadTimesOutOnItsOwn() throws Exception {
        SlugMiniProgramActivity activity = openDemo();
        finishLoad(top(activity));
        // The finished first page has dropped its timer, so 55 s pass with no dialog. The reload
        // starts its own timer: 10 s later the spinner is still on and no dialog has appeared, and
        // after 51 s more (61 s since the reload) the timeout dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        activity.reloadMinProgram("pages/detail.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(LoadingView.isLoading());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals("页面加载失败，请尝试重新打开 加载超时",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backCloseButtonsTakeTapsOnlyWhileClicksAreOn() throws Exception {
        // A plain Activity hosts the buttons, so they are tested apart from the mini-program
        // activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        BackCloseButton buttons = new BackCloseButton(host, new BackCloseButton.Callback() {
            public void closeButtonClick(View v) { clicks.add("close"); }
            public void backButtonClick(View v) { clicks.add("back"); }
        });
        host.setContentView(buttons);
        buttons.showGroupButton();
        idle();
        // With clicks off, taps on both buttons record nothing; once clicks are on, a back tap
        // records only back.
        buttons.setClickAction(false);
        tap(buttons, buttons.closeButton);
        tap(buttons, buttons.backButton);
        assertEquals(List.of(), clicks);
        buttons.setClickAction(true);
        tap(buttons, buttons.backButton);
        assertEquals(List.of("back"), clicks);
    }

    /** A tap without a drag on child, through its parent's touch dispatch. */
    static void tap(ViewGroup parent, View child) {
        // The child's centre in the parent's coordinates.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        // Down at time 0 and up at 10 ms at the same point, so there is no movement to count as a
        // drag.
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void closeTellsTheGameAndUsageIsReported() throws Exception {
        // With className and finishShouldSendMsgToGame set, closing starts the named activity with
        // routeInfo "close".
        Intent open = intent("https://demoapp/?scene=lobby").putExtra("className", Activity.class.getName())
                .putExtra("finishShouldSendMsgToGame", true);
        SlugMiniProgramActivity activity = open(open);
        waitFor(() -> String.valueOf(lastLoaded(top(activity))).endsWith("/index.html"));
        MenuCloseButton buttons = find(activity.getWindow().getDecorView(), MenuCloseButton.class);
        buttons.closeButton.performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), back.getComponent().getClassName());
        assertEquals("close", back.getStringExtra("routeInfo"));

        // Destroying the activity ends the visit. The reports then arrive in the order opening,
        // page visit, page leave, closing, and the first carries the scene query parameter of the
        // opening url.
        controller.pause().stop().destroy();
        waitFor(() -> events().contains("leave_mini_program"));
        assertEquals(List.of("visit_mini_program", "visit_page", "leave_page", "leave_mini_program"), events());
        assertEquals("lobby", MiniProgramApi.reports.get(0).getString("scene"));
    }

    static void writePackage(String appid, String entry) throws Exception {
        File dir = packageDir(appid);
        dir.mkdirs();
        Files.write(new File(dir, "mini-program.json").toPath(),
                ("{\"entry\":\"" + entry + "\",\"deviceOrientation\":\"portrait\",\"navigationBarHide\":true}").getBytes());
        Files.write(new File(dir, entry + ".html").toPath(), "<h1>cached</h1>".getBytes());
    }

    int packageRequests() {
        int count = 0;
        for (String request : server.requests()) {
            // Counts only recorded request lines that start with "GET " followed by the package
            // path.
            count += request.startsWith("GET " + MiniProgramApi.PACKAGE) ? 1 : 0;
        }
        return count;
    }

    /** The visit_page report of the page at path, or null. */
    static JSONObject visit(String path) {
        // Iterates over a copy, since reports may still be appended while tests poll.
        for (JSONObject report : new ArrayList<>(MiniProgramApi.reports)) {
            if (report.optString("event").equals("visit_page") && report.optString("path").equals(path)) {
                return report;
            }
        }
        return null;
    }

    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (JSONObject report : new ArrayList<>(MiniProgramApi.reports)) {
            events.add(report.optString("event"));
        }
        return events;
    }

    /**
     * The same depth-first search as findText, matching by view type instead of text.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A request marked as main frame, paired with error below to report a page load failure to
     * onReceivedError.
     */
    static WebResourceRequest mainFrame() {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("file:///x"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * An error carrying only the given code and a fixed description.
     */
    static android.webkit.WebResourceError error(final int code) {
        return new android.webkit.WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "error"; }
        };
    }
}
