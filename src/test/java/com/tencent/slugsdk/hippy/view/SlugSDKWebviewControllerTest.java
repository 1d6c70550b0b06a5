/*
 * Tests SlugSDKWebview through HippyTestPage; SlugConfig's new-version flag picks the inner web
 * view. With the flag on, getNewestWebView holds it; with it off, getStableWebView holds it and
 * getNewestWebView is null. The wrapper's first child is the android WebView, whose Robolectric
 * shadow records loaded urls, back calls and evaluated scripts. UI functions are called through
 * page.js.callUIFunction, or through page.ui, which returns the answered value.
 */
package com.tencent.slugsdk.hippy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.hippy.HippyTestPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SlugSDKWebviewControllerTest {
    private HippyTestPage page;

    @Before
    public void setUp() {
        SlugConfig.newSlugConfig(RuntimeEnvironment.getApplication());
        // The flag is set before the page opens, so the views created in this class use the newest
        // web view unless a test changes it.
        SlugConfig.getInstance().setNewVersionSDK(true);
        page = HippyTestPage.open("{}");
    }

    @Test
    public void loadsTheUrlPropAndAnswersTheUIFunctions() {
        SlugSDKWebview view = (SlugSDKWebview) page.create("SlugSDKWebview", "url", "http://127.0.0.1:9/war.html");
        ShadowWebView web = shadowOf((WebView) view.getNewestWebView().getChildAt(0));
        assertEquals("http://127.0.0.1:9/war.html", web.getLastLoadedUrl());

        page.js.callUIFunction(view, "loadUrl", HippyTestPage.args("http://127.0.0.1:9/rules.html"), null);
        assertEquals("http://127.0.0.1:9/rules.html", web.getLastLoadedUrl());
        // canGoBack answers as the string "0" or "1", and goBack does nothing while it is "0",
        // leaving the shadow's back count at 0.
        assertEquals("0", page.ui(view, "canGoBack"));
        page.js.callUIFunction(view, "goBack", HippyTestPage.args(), null);
        assertEquals(0, web.getGoBackInvocations());
        web.setCanGoBack(true);
        assertEquals("1", page.ui(view, "canGoBack"));
        page.js.callUIFunction(view, "goBack", HippyTestPage.args(), null);
        assertEquals(1, web.getGoBackInvocations());

        // Without a callback, evaluateJavaScript answers null and runs the script with a
        // "javascript:" prefix.
        assertNull(page.ui(view, "evaluateJavaScript", "document.title"));
        assertEquals("javascript:document.title", web.getLastEvaluatedJavascript());
        Object[] answer = new Object[1];
        // With a callback, the value the WebView hands back passes through unchanged, quotes
        // included.
        page.js.callUIFunction(view, "evaluateJavaScript", HippyTestPage.args("document.title"), value -> answer[0] = value);
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"War\"");
        assertEquals("\"War\"", answer[0]);
        // reload answers 0.
        assertEquals(0, page.ui(view, "reload"));
    }

    @Test
    public void thePageInTheViewGetsTheBridgesAnswers() {
        // The flag is set before each create, so one pass builds a newest web view and the other a
        // stable one.
        for (boolean newest : new boolean[] {true, false}) {
            SlugConfig.getInstance().setNewVersionSDK(newest);
            SlugSDKWebview view = (SlugSDKWebview) page.create("SlugSDKWebview", "url", "http://127.0.0.1:9/web/community.html?tab=guild");
            WebView web = (WebView) (newest ? view.getNewestWebView() : view.getStableWebView()).getChildAt(0);
            String[] answer = new String[1];
            // A prompt whose message is JSON naming the isAndroid method is handled as a bridge
            // call, and its answer "1" is confirmed into the JsPromptResult that the listener
            // reads.
            shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://127.0.0.1:9/web/community.html", "{\"method\":\"isAndroid\"}", "",
                    new JsPromptResult(result -> answer[0] = ((JsPromptResult) result).getStringResult()));
            assertEquals("1", answer[0]);
        }
    }

    @Test
    public void theStableWebViewServesWhenTheNewestIsOff() {
        SlugConfig.getInstance().setNewVersionSDK(false);
        SlugSDKWebview view = (SlugSDKWebview) page.create("SlugSDKWebview", "url", "http://127.0.0.1:9/war.html");
        ShadowWebView web = shadowOf((WebView) view.getStableWebView().getChildAt(0));

        assertNull(view.getNewestWebView());
        assertEquals("http://127.0.0.1:9/war.html", web.getLastLoadedUrl());
        web.setCanGoBack(true);
        assertEquals("1", page.ui(view, "canGoBack"));
    }
}
