/*
 * Drives the XSDKModule singleton under Robolectric the way the game's module framework does:
 * attachBaseContext with a JSON config, then init, then callFunction with a named call and an
 * argument map. Each test checks, through the shadow activity's queue of started intents, which
 * page, if any, was opened and with what extras.
 */
package com.elvano.bcore.module.xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.slugsdk.SlugWebAdapter;
import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** XSDKModule driven as the game's module framework drives it. */
@RunWith(RobolectricTestRunner.class)
public class XSDKModuleTest {
    private Activity game;
    private XSDKModule module = XSDKModule.getInstance();

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The module and the SDK are one per process: start each test unconfigured.
        set(XSDKModule.class, module, "isInitSuccess", true);
        set(SlugWebAdapter.class, null, "initedService", false);
    }

    /**
     * getDeclaredField finds private fields only on the class named; a null target sets a static
     * field.
     */
    private static void set(Class<?> type, Object target, String name, boolean value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Mirrors the arguments the game sends for an open call; several are checked on the started
     * intent, where "true" arrives as a boolean extra.
     */
    private static Map<String, Object> open(String url) {
        Map<String, Object> data = new HashMap<>();
        data.put("url", url);
        data.put("supportedOrientations", 2);
        data.put("qqAppid", "qq1");
        data.put("wxAppid", "wx1");
        data.put("className", "com.game.Main");
        data.put("finishShouldSendMsgToGame", "true");
        data.put("unityGameObjectName", "GameRoot");
        data.put("unityMethodName", "OnClose");
        return data;
    }

    @Test
    public void callFunctionOpensThePageThroughTheHandler() {
        module.attachBaseContext(game.getApplication(), game,
                "{\"sdk_list\":[{\"extr\":{\"appid\":\"game1\",\"appkey\":\"k1\"}}]}");
        module.init(game, new HashMap<String, String>(), null);
        // callFunction answers null even when it opens the page; the effect is seen only on the
        // started intent.
        assertNull(module.callFunction("openIngameCommunityByUrl", open("https://demoapp/")));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SlugMiniProgramActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("supportedOrientations", 0));
        assertEquals(true, started.getBooleanExtra("finishShouldSendMsgToGame", false));
        assertEquals("OnClose", started.getStringExtra("unityMethodName"));

        // getNextStartedActivity removed the first intent, so this null proves an unknown call
        // name starts nothing.
        assertNull(module.callFunction("noSuchCall", open("https://demoapp/")));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void badConfigStopsInitAndCallsShortOfTheHandler() {
        // An empty sdk_list is the bad config here.
        module.attachBaseContext(game.getApplication(), game, "{\"sdk_list\":[]}");
        module.init(game, new HashMap<String, String>(), null);
        assertNull(module.callFunction("openIngameCommunityByUrl", open("https://demoapp/")));
        assertNull(shadowOf(game).getNextStartedActivity());
        // init never set the SDK up, so the game's own open call is refused too.
        SlugWebAdapter.openIngameCommunityByUrl(game, "https://demoapp/", 3, "qq1", "wx1");
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
