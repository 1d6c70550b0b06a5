package com.tencent.slugsdk.hippy.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.slugsdk.R;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.hippy.HippyTestPage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SlugSDKModuleTest {
    private HippyTestPage page;

    @Before
    public void setUp() {
        SlugConfig.newSlugConfig(RuntimeEnvironment.getApplication());
        // messages is read through the class and outlives a test, so it is emptied here; that lets
        // the index-0 check see only this test's message.
        UnityPlayer.messages.clear();
        // getNetworkType is expected to answer "WIFI" because of this setting.
        HippyTestPage.onWifi(true);
        page = HippyTestPage.open("{}");
    }

    @Test
    public void answersThePagesQuestions() throws Exception {
        installWechat();
        assertEquals(true, page.call("SlugSDKModule", "isAndroid"));
        assertEquals("WIFI", page.call("SlugSDKModule", "getNetworkType"));
        assertEquals("2", page.call("SlugSDKModule", "getAccountType"));
        assertEquals(true, page.call("SlugSDKModule", "hadInstalled", "weixin://"));
        assertEquals(false, page.call("SlugSDKModule", "hadInstalled", "mqq://"));
        // The emulated screen has no notch, so the answer holds "0" and a height of 0.
        assertEquals("{\"notchScreen\":\"0\",\"notchHeight\":0}",
                page.call("SlugSDKModule", "isNotchScreen").toString());
        assertEquals("android", new JSONObject((String) page.call("SlugSDKModule", "getDeviceInfo")).getString("osSystem"));
    }

    @Test
    public void sharesThroughTheMessagingAppsShareScreens() {
        // The QQ share intent targets the com.tencent.mobileqq package, puts the title in
        // EXTRA_SUBJECT and joins the description and link with a newline in EXTRA_TEXT ("Join us"
        // and ".../war" become "Join us\n.../war"). The image url goes in as a Uri in
        // EXTRA_STREAM.
        page.call("SlugSDKModule", "sendToQQ", 1, "Guild war", "Join us", "http://127.0.0.1:9/war", "http://127.0.0.1:9/w.png");
        Intent qq = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("Guild war", qq.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join us\nhttp://127.0.0.1:9/war", qq.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("http://127.0.0.1:9/w.png"), qq.getParcelableExtra(Intent.EXTRA_STREAM));

        // An empty image url leaves EXTRA_STREAM unset, while the intent still names the
        // ShareImgUI component.
        page.call("SlugSDKModule", "sendToWeixinWithUrl", 0, "Guild war", "Join us", "http://127.0.0.1:9/war", "");
        Intent weixin = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", weixin.getComponent().getClassName());
        assertNull(weixin.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void unitySendMessageClosesThePageAndTellsTheGameOnlyWithObjectAndMethod() {
        // An empty method name sends nothing and leaves the page open.
        page.call("SlugSDKModule", "unitySendMessage", "GameRoot", "", "news");
        assertFalse(page.activity.isFinishing());
        assertTrue(UnityPlayer.messages.isEmpty());

        // With both object and method set, the page finishes and the three arguments reach the
        // game in order as one message.
        page.call("SlugSDKModule", "unitySendMessage", "GameRoot", "OnClosed", "news");
        assertTrue(page.activity.isFinishing());
        assertEquals(Arrays.asList("GameRoot", "OnClosed", "news"), UnityPlayer.messages.get(0));
    }

    @Test
    public void closeFinishesThePageSlidingOut() {
        page.call("SlugSDKModule", "close");
        assertTrue(page.activity.isFinishing());
        // close finishes the activity with slugsdk_translate_out as its exit transition.
        assertEquals(R.anim.slugsdk_translate_out, shadowOf(page.activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void openMiniProgramNeedsWechatAndBothArguments() {
        ShadowLog.clear();
        page.call("SlugSDKModule", "openMiniProgram", "gh_1", "pages/index");
        assertTrue(ShadowLog.getLogsForTag("WXAPI").isEmpty());

        installWechat();
        // Even with the app present, one argument is not enough and nothing is logged.
        page.call("SlugSDKModule", "openMiniProgram", "gh_1");
        assertTrue(ShadowLog.getLogsForTag("WXAPI").isEmpty());
        page.call("SlugSDKModule", "openMiniProgram", "gh_1", "pages/index");
        // With both arguments, the WXAPI log carries them as "userName=gh_1 path=pages/index".
        assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.contains("userName=gh_1 path=pages/index"));
    }

    @Test
    public void loadLocalAndLoadRemoteOpenANewPageWithTheMap() {
        HippyMap map = new HippyMap();
        map.pushString("pageBackgroundColor", "#2E4A2E");
        // An empty index url starts no activity.
        page.call("SlugSDKModule", "loadLocal", "http://127.0.0.1:9/v.js", "", map, true);
        assertNull(shadowOf(page.activity).getNextStartedActivity());

        page.call("SlugSDKModule", "loadLocal", "http://127.0.0.1:9/v.js", "http://127.0.0.1:9/i.js", map, true);
        Intent local = shadowOf(page.activity).getNextStartedActivity();
        // The new page's intent carries loadType, indexUrl and the map written out as JSON.
        assertEquals("local", local.getStringExtra("loadType"));
        assertEquals("http://127.0.0.1:9/i.js", local.getStringExtra("indexUrl"));
        assertEquals("{\"pageBackgroundColor\":\"#2E4A2E\"}", local.getStringExtra("map"));

        page.call("SlugSDKModule", "loadRemote", "http://127.0.0.1:9/v.js", "http://127.0.0.1:9/i.js", map, true);
        Intent remote = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("remote", remote.getStringExtra("loadType"));
        // Opening the remote intent as a new page shows that the map's pageBackgroundColor becomes
        // the root view's ColorDrawable colour.
        HippyTestPage opened = HippyTestPage.open(remote);
        assertEquals(Color.parseColor("#2E4A2E"), ((ColorDrawable) opened.root.getBackground()).getColor());
    }

    private void installWechat() {
        ResolveInfo weixin = new ResolveInfo();
        weixin.activityInfo = new ActivityInfo();
        weixin.activityInfo.packageName = "com.tencent.mm";
        weixin.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        shadowOf(page.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://")), weixin);
    }
}
