/*
 * Opens a HippyTestPage on an empty props object and drives DebugModule through it. debug starts
 * DebugActivity for the page's root view id but starts nothing for any other id. helloNative logs
 * the map's hello string under the DebugModule tag. helloNativeWithPromise resolves with code 1
 * and a fixed result string.
 */
package com.tencent.slugsdk.hippy.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.hippy.HippyTestPage;
import com.tencent.slugsdk.hippy.debug.DebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugModuleTest {
    @Test
    public void debugOpensTheDebugScreenAndTheHellosAnswer() {
        SlugConfig.newSlugConfig(RuntimeEnvironment.getApplication());
        HippyTestPage page = HippyTestPage.open("{}");
        HippyMap hello = new HippyMap();
        hello.pushString("hello", "from the page");

        // Passing the root view's own id makes the module start DebugActivity, which the shadow's
        // queue of started activities records.
        page.call("DebugModule", "debug", page.root.getId());
        assertEquals(DebugActivity.class.getName(),
                shadowOf(page.activity).getNextStartedActivity().getComponent().getClassName());
        // An id other than the root's (root id plus 100) starts no activity, so the queue is empty
        // after this call.
        page.call("DebugModule", "debug", page.root.getId() + 100);
        assertNull(shadowOf(page.activity).getNextStartedActivity());

        page.call("DebugModule", "helloNative", hello);
        // The hello value pushed into the map is what gets logged, so the first DebugModule log
        // entry equals it.
        assertEquals("from the page", ShadowLog.getLogsForTag("DebugModule").get(0).msg);
        assertEquals("{\"code\":1,\"result\":\"hello i am from native\"}",
                page.call("DebugModule", "helloNativeWithPromise", hello).toString());
    }
}
