/*
 * Gives the mini-program tests a shared fixture. Before each test it starts a BackendServer,
 * points SlugConfigService.backendUrl at it and clears the recorded reports, the loading state and
 * the local package directory; after each test it stops the server and clears the url. Tests build
 * the launch intent with intent and open it with open. They then drive the page's system WebView
 * through its Robolectric shadow: lastLoaded reads what was loaded, while finishLoad and tapLink
 * call the WebViewClient directly. idle runs queued main-looper work, and waitFor polls for work
 * that completes on other threads.
 */
package com.tencent.slugsdk.minprogram;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.slugsdk.config.SlugConfigService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.MiniProgramApi;

/** Starts the stand-in backend and opens mini programs as SlugWebAdapter's intent does. */
public abstract class MiniProgramTestBase {
    /**
     * Set in startBackend and stopped in stopBackend; tests read its recorded requests and
     * register handlers on it.
     */
    BackendServer server;
    /**
     * Controller of the activity most recently opened through open, kept so a test can drive its
     * later lifecycle such as pause, stop and destroy.
     */
    ActivityController<SlugMiniProgramActivity> controller;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        SlugConfigService.backendUrl = server.url();
        // These statics outlive a single test in the same JVM, so they are cleared here or state
        // from the previous test would leak into this one.
        MiniProgramApi.reports.clear();
        LoadingView.destroy();
        MinProgramConfig.localminiprogramDir = null;
    }

    @After
    public void stopBackend() {
        server.stop();
        SlugConfigService.backendUrl = null;
    }

    static Intent intent(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), SlugMiniProgramActivity.class)
                .putExtra("url", url).putExtra("openIngame", true)
                .putExtra("qqAppid", "qq1").putExtra("wxAppid", "wx1").putExtra("openid", "player1")
                .putExtra("msdkLoginInfo", "openid=player1");
    }

    SlugMiniProgramActivity open(Intent intent) {
        controller = Robolectric.buildActivity(SlugMiniProgramActivity.class, intent).setup();
        return controller.get();
    }

    /** Opens the server's demoapp and waits until its entry page is loaded. */
    SlugMiniProgramActivity openDemo() {
        final SlugMiniProgramActivity activity = open(intent("https://demoapp/"));
        // String.valueOf turns a null from lastLoaded, when there is no top fragment yet, into the
        // text "null", so the check stays false instead of throwing while the page is still
        // missing.
        waitFor(() -> String.valueOf(lastLoaded(top(activity))).endsWith("/demoapp/index.html"));
        return activity;
    }

    static File packageDir(String appid) {
        // Where a package for appid is unpacked: for "demoapp", Download/miniprogramZip/demoapp
        // under the app's external files directory.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Download/miniprogramZip/" + appid);
    }

    static SlugWebViewFragment top(SlugMiniProgramActivity activity) {
        return activity.getTopFragment();
    }

    static android.webkit.WebView child(SlugWebViewFragment page) {
        // The fragment's container holds the system WebView as its first child; that child's
        // shadow records loaded urls and keeps the registered clients.
        return (android.webkit.WebView) page.getWebView().getChildAt(0);
    }

    static String lastLoaded(SlugWebViewFragment page) {
        return page == null ? null : shadowOf(child(page)).getLastLoadedUrl();
    }

    /** Plays the system web view finishing the page's last load. */
    static void finishLoad(SlugWebViewFragment page) {
        android.webkit.WebView child = child(page);
        // Reports the most recently loaded url as finished, as the platform would when the page is
        // done.
        shadowOf(child).getWebViewClient().onPageFinished(child, shadowOf(child).getLastLoadedUrl());
        idle();
    }

    /** Plays a tap on a link of the page; true when the page itself keeps the load. */
    static boolean tapLink(SlugWebViewFragment page, String url) {
        android.webkit.WebView child = child(page);
        // A true result means the client took over the navigation itself.
        boolean handled = shadowOf(child).getWebViewClient().shouldOverrideUrlLoading(child, url);
        idle();
        return handled;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        // A 10 second deadline, checked before each round. A condition that never holds fails with
        // "timed out" instead of hanging, and each round runs the main looper and then sleeps 20
        // ms so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The shown text view with this text, or null. */
    static TextView findText(View root, String text) {
        // Depth first, so the first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the in-layout alert's OK. */
    static void tapOk(SlugMiniProgramActivity activity) {
        // Fails with a NullPointerException if no view with this text is shown.
        findText(activity.getWindow().getDecorView(), "确定").performClick();
        idle();
    }
}
