/*
 * Tests the MinProgramToJs object that a mini-program page's WebView exposes as
 * MinProgramJsInterface, calling its methods as the page's script would. Answers go back as
 * evaluated script ending in a call to customBrowserInterface.callbackIds with the caller's id, so
 * lastScript checks what the page last received. The tests cover storage and its size limits,
 * lifecycle events forwarded to registered callbacks, the page stack under navigation calls, and
 * global data shared between pages. Pages, the activity controller and the server come from
 * MiniProgramTestBase.
 */
package com.tencent.slugsdk.minprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.slugsdk.SlugWebAdapter;
import com.tencent.slugsdk.util.SlugUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import backend.MiniProgramApi;

/** Calls window.MinProgramJsInterface as the page's script does. */
@RunWith(RobolectricTestRunner.class)
public class MinProgramToJsTest extends MiniProgramTestBase {

    /**
     * Fetches the object registered on the page's WebView under the name the script uses.
     */
    static MinProgramToJs bridge(SlugWebViewFragment page) {
        return (MinProgramToJs) shadowOf(child(page)).getJavascriptInterface("MinProgramJsInterface");
    }

    /** The script that last ran in the page. */
    static String lastScript(SlugWebViewFragment page) {
        return shadowOf(child(page)).getLastEvaluatedJavascript();
    }

    /**
     * Builds the expected tail of an answer script; for example ("cb1", "{...}") gives
     * "customBrowserInterface.callbackIds['cb1']({...});}".
     */
    static String answer(String callbackId, String result) {
        return "customBrowserInterface.callbackIds['" + callbackId + "'](" + result + ");}";
    }

    @Test
    public void storageAnswersThroughTheCallbackIds() throws Exception {
        SlugWebViewFragment page = top(openDemo());
        MinProgramToJs js = bridge(page);
        js.setStorage("visits", "3", "cb1");
        // A successful set answers ok true with null data.
        assertTrue(lastScript(page).endsWith(answer("cb1", "{\"ok\":true,\"data\":null}")));
        js.getStorage("visits", "cb2");
        assertTrue(lastScript(page).endsWith(answer("cb2", "{\"ok\":true,\"data\":\"3\"}")));
        js.getStorageInfo("cb3");
        // The limit reported is 5242880, that is 5 × 1024 × 1024.
        assertTrue(lastScript(page).contains("\"keys\":[\"visits\"],\"currentSize\":14,\"limitSize\":5242880"));
        js.removeStorage("visits", "cb4");
        js.getStorage("visits", "cb5");
        // After removeStorage the key reads back ok false with null data.
        assertTrue(lastScript(page).endsWith(answer("cb5", "{\"ok\":false,\"data\":null}")));
        js.setStorage("level", "9", "cb6");
        js.clearStorage("cb7");
        assertTrue(lastScript(page).endsWith(answer("cb7", "{\"ok\":true,\"data\":null}")));
    }

    @Test
    public void storageKeepsTheSignedInPlayersValuesInAMiniProgramThatTheGameOpened() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SlugWebAdapter.initSlugSDKConfig(game);
        // signIn sets static login state; the finally block clears WGPlatform's login field, even
        // if the open throws, so later tests start signed out.
        WGPlatform.signIn("o42", 2);
        try {
            SlugWebAdapter.openIngameCommunityByUrl(game, "https://demoapp/", 3, "qq1", "wx1");
        } finally {
            ReflectionHelpers.setStaticField(WGPlatform.class, "login", null);
        }
        SlugMiniProgramActivity activity = open(shadowOf(game).getNextStartedActivity());
        waitFor(() -> String.valueOf(lastLoaded(top(activity))).endsWith("/demoapp/index.html"));
        // The package download carries the signed-in player's openid and login platform.
        assertTrue(server.requests().stream().anyMatch(request ->
                request.startsWith("GET " + MiniProgramApi.PACKAGE) && request.endsWith("&openid=o42&login_platform=2")));
        SlugWebViewFragment page = top(activity);
        bridge(page).setStorage("visits", "3", "cb1");
        bridge(page).getStorage("visits", "cb2");
        assertTrue(lastScript(page).endsWith(answer("cb2", "{\"ok\":true,\"data\":\"3\"}")));
    }

    @Test
    public void storageRefusesAValueOver1MBAndATotalOver5MB() throws Exception {
        SlugWebViewFragment page = top(openDemo());
        MinProgramToJs js = bridge(page);
        // A value one char over 1024 × 1024 (1048577) is refused on its own.
        char[] big = new char[1024 * 1024 + 1];
        Arrays.fill(big, 'x');
        js.setStorage("big", new String(big), "cb1");
        assertTrue(lastScript(page).endsWith(answer("cb1", "{\"ok\":false,\"data\":null}")));
        String mb = new String(big, 0, 1024 * 1024);
        // Four values of exactly 1024 × 1024 chars are accepted, but a fifth is refused because it
        // would take the total over the limit.
        for (int i = 0; i < 4; i++) {
            js.setStorage("k" + i, mb, "ok" + i);
            assertTrue(lastScript(page).endsWith(answer("ok" + i, "{\"ok\":true,\"data\":null}")));
        }
        js.setStorage("k4", mb, "cb2");
        assertTrue(lastScript(page).endsWith(answer("cb2", "{\"ok\":false,\"data\":null}")));
    }

    @Test
    public void lifecycleCallbacksReachThePage() throws Exception {
        SlugMiniProgramActivity activity = openDemo();
        SlugWebViewFragment first = top(activity);
        // The launch callback is held back until the page's load finishes.
        bridge(first).onAppLaunch("launch");
        // The empty page that stood in during the download finishes: neither a show nor the end of the spinner.
        shadowOf(child(first)).getWebViewClient().onPageFinished(child(first), "about:blank");
        idle();
        // The spinner still shows, so the blank page's finish was not taken as the real load.
        assertTrue(LoadingView.isLoading());
        finishLoad(first);
        assertTrue(lastScript(first).endsWith(answer("launch", "")));

        bridge(first).onAppShow("show");
        // Running the activity through pause, stop, restart, start and resume fires the registered
        // show callback.
        controller.pause().stop().restart().start().resume();
        idle();
        assertTrue(lastScript(first).endsWith(answer("show", "")));
        bridge(first).onAppHide("hide");
        // Pausing alone fires the hide callback.
        controller.pause();
        idle();
        assertTrue(lastScript(first).endsWith(answer("hide", "")));
        controller.resume();

        bridge(first).onPageHide("pagehide");
        // Navigating away fires the first page's pagehide callback.
        bridge(first).navigateTo("pages/detail.html");
        idle();
        assertTrue(lastScript(first).endsWith(answer("pagehide", "")));
        SlugWebViewFragment detail = top(activity);
        bridge(detail).onPageShow("pageshow");
        finishLoad(detail);
        assertTrue(lastScript(detail).endsWith(answer("pageshow", "")));
    }

    @Test
    public void aPageWhoseViewIsMadeAgainHearsEachLifecycleEventOnce() throws Exception {
        SlugMiniProgramActivity activity = openDemo();
        SlugWebViewFragment first = top(activity);
        // Detaching and attaching makes the fragment's view again; the single log line below shows
        // that the receiver hears the broadcast once, not once per view.
        activity.getSupportFragmentManager().beginTransaction().detach(first).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(first).commitNow();
        ShadowLog.clear();
        SlugUtil.sendLocalBroadcast("onAppShow", activity);
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("SlugSdk-->SlugWebViewFragmentSlugWebViewFragment").stream()
                .filter(log -> log.msg.equals("LocalReceiver lifecycle:onAppShow")).count());
    }

    @Test
    public void pagesPushReplaceGoBackAndRelaunch() throws Exception {
        SlugMiniProgramActivity activity = openDemo();
        SlugWebViewFragment first = top(activity);
        // Paths with and without a leading slash both push a page, giving a stack of three.
        bridge(first).navigateTo("/pages/detail.html?match=7");
        bridge(first).navigateTo("pages/detail.html?match=8");
        idle();
        assertEquals(3, activity.getValidFragments().size());
        SlugWebViewFragment third = top(activity);
        // redirectTo replaces the top page in place: the count stays three, the page is flagged
        // isReplacePage, and its path becomes "/index.html".
        bridge(third).redirectTo("index.html");
        idle();
        assertEquals(3, activity.getValidFragments().size());
        assertTrue(third.isReplacePage);
        assertEquals("/index.html", third.getPagePath());
        // navigateBack(2) pops two pages, leaving only the first.
        bridge(third).navigateBack(2);
        idle();
        assertEquals(1, activity.getValidFragments().size());

        bridge(first).navigateTo("pages/detail.html");
        idle();
        // reLaunch empties the stack down to the first page. An https url loads as a CDN page with
        // the openid inserted before the fragment, so "...event.html#top" becomes
        // "...event.html?openid=player1#top".
        bridge(top(activity)).reLaunch("https://cdn.example/event.html#top");
        idle();
        assertEquals(1, activity.getValidFragments().size());
        assertEquals("https://cdn.example/event.html?openid=player1#top", lastLoaded(first));
        assertTrue(first.isCDNPage);
        // On a CDN page a link to another site is not handled by the view, and a back button is
        // shown.
        assertFalse(tapLink(first, "https://news.example/today.html"));
        assertNotNull(SlugMiniProgramActivityTest.find(first.getView(), BackButton.class));

        // A package-relative path loads from the demoapp folder.
        bridge(first).reLaunch("pages/detail.html?match=9");
        idle();
        assertTrue(lastLoaded(first).endsWith("/demoapp/pages/detail.html?match=9"));

        // A path without ".html" names its page; a page that the package lacks loads nothing.
        bridge(first).reLaunch("pages/detail");
        idle();
        assertTrue(lastLoaded(first).endsWith("/demoapp/pages/detail.html"));
        assertNull(findText(activity.getWindow().getDecorView(), "页面加载失败"));
        // A page missing from the package leaves the last loaded url in place, shows the
        // load-failure text and stops the spinner.
        bridge(first).reLaunch("pages/missing");
        idle();
        assertTrue(lastLoaded(first).endsWith("/demoapp/pages/detail.html"));
        assertNotNull(findText(activity.getWindow().getDecorView(), "页面加载失败"));
        assertFalse(LoadingView.isLoading());
    }

    @Test
    public void globalDataIsSharedByThePages() throws Exception {
        SlugMiniProgramActivity activity = openDemo();
        // A value set from one page is read back on another page opened afterwards.
        bridge(top(activity)).setGlobalData("team", "red");
        bridge(top(activity)).navigateTo("pages/detail.html");
        idle();
        SlugWebViewFragment detail = top(activity);
        bridge(detail).getGlobalData("team", "cb1");
        assertTrue(lastScript(detail).endsWith(answer("cb1", "{\"ok\":true,\"data\":\"red\"}")));
    }
}
