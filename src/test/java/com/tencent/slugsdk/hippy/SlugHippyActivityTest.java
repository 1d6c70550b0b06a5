/*
 * Exercises SlugHippyActivity through HippyTestPage. The tests check how launch extras and the map
 * set the background, orientation and SlugConfig login values, and which SDK view classes are
 * created by name. They also check how the lifecycle and the accelerometer reach the video views.
 * Before each test SlugConfig is rebuilt with the newest flag and the device is put on Wi-Fi.
 * Every media source also reports a 2000 ms duration with no preparation delay, so videos can
 * prepare and play under Robolectric's MediaPlayer.
 */
package com.tencent.slugsdk.hippy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.hippy.view.SlugSDKMediaplayer;
import com.tencent.slugsdk.hippy.view.SlugSDKVideo;
import com.tencent.slugsdk.hippy.view.SlugSDKVideoController;
import com.tencent.slugsdk.hippy.view.SlugSDKWebview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SlugHippyActivityTest {
    @Before
    public void setUp() {
        SlugConfig.newSlugConfig(RuntimeEnvironment.getApplication());
        SlugConfig.getInstance().setNewVersionSDK(true);
        HippyTestPage.onWifi(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void opensThePageWithTheSdkModulesAndViewsOnTheMapsBackground() {
        HippyTestPage page = HippyTestPage.open(new Intent(RuntimeEnvironment.getApplication(), SlugHippyActivity.class)
                .putExtra("openIngame", true).putExtra("loadType", "remote").putExtra("vendorUrl", "http://127.0.0.1:9/v.js")
                .putExtra("indexUrl", "http://127.0.0.1:9/i.js").putExtra("map", "{\"pageBackgroundColor\":\"#1E3A5F\"}")
                .putExtra("wxAppid", "wx1").putExtra("openid", "player-7").putExtra("platform", 2)
                .putExtra("supportedOrientations", 2).putExtra("webviewBackground", "#000000"));

        // The map's pageBackgroundColor wins over the webviewBackground extra "#000000".
        assertEquals(Color.parseColor("#1E3A5F"), ((ColorDrawable) page.root.getBackground()).getColor());
        // supportedOrientations 2 gives SCREEN_ORIENTATION_SENSOR_PORTRAIT.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, page.activity.getRequestedOrientation());
        assertEquals("wx1", SlugConfig.getInstance().getWxAppId());
        // The platform extra 2 comes back from getAccountType as the string "2".
        assertEquals("2", page.call("SlugSDKModule", "getAccountType"));
        assertTrue(page.create("SlugSDKWebview", "url", "about:blank") instanceof SlugSDKWebview);
        // The view name "SlugSDKVideo" yields a SlugSDKMediaplayer.
        assertTrue(page.create("SlugSDKVideo") instanceof SlugSDKMediaplayer);
    }

    @Test
    public void backgroundFallsBackToWebviewBackgroundThenWhite() {
        HippyTestPage page = HippyTestPage.open(new Intent(RuntimeEnvironment.getApplication(), SlugHippyActivity.class)
                .putExtra("map", "{\"tab\":\"news\"}").putExtra("webviewBackground", "#2E4A2E"));
        assertEquals(Color.parseColor("#2E4A2E"), ((ColorDrawable) page.root.getBackground()).getColor());

        page = HippyTestPage.open(new Intent(RuntimeEnvironment.getApplication(), SlugHippyActivity.class)
                .putExtra("map", "pageBackgroundColor=#1E3A5F"));
        assertEquals(Color.WHITE, ((ColorDrawable) page.root.getBackground()).getColor());

        // A colour that does not parse still shows the page.
        page = HippyTestPage.open("{\"pageBackgroundColor\":\"1E3A5F\"}");
        assertTrue(page.root.isAttachedToWindow());
    }

    @Test
    public void aPageThatThePageOpensKeepsTheGamesSettings() {
        // The first page, opened by the game, stores the game's settings such as wxAppid "wx1" in
        // SlugConfig.
        HippyTestPage.open("{}").activity.finish();
        SlugConfig.getInstance().setDefaultOrientation(3);

        // Without openIngame, supportedOrientations 2 does not apply. The page takes the stored
        // default orientation 3, which gives SCREEN_ORIENTATION_SENSOR, and keeps "wx1".
        HippyTestPage page = HippyTestPage.open(new Intent(RuntimeEnvironment.getApplication(), SlugHippyActivity.class)
                .putExtra("loadType", "remote").putExtra("supportedOrientations", 2));

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, page.activity.getRequestedOrientation());
        assertEquals("wx1", SlugConfig.getInstance().getWxAppId());
    }

    @Test
    public void theLifecycleReachesTheVideoViews() {
        HippyTestPage page = HippyTestPage.open("{}");
        // Created with a src on Wi-Fi, the video is expected to play once the looper is idle.
        SlugSDKMediaplayer video = (SlugSDKMediaplayer) page.create("SlugSDKVideo", "src", "http://127.0.0.1:9/v.mp4");
        HippyTestPage.idle();
        assertTrue(video.isPlaying());

        // Pause and stop must pause it, restart through resume must play it again, and destroy
        // must leave it stopped.
        page.controller.pause().stop();
        HippyTestPage.idle();
        assertFalse(video.isPlaying());
        page.controller.restart().start().resume();
        HippyTestPage.idle();
        assertTrue(video.isPlaying());
        page.controller.pause().stop().destroy();
        HippyTestPage.idle();
        assertFalse(video.isPlaying());
    }

    @Test
    public void aVideoSdkViewAttachedAgainKeepsItsOnePlayer() {
        HippyTestPage page = HippyTestPage.open("{}");
        // The view is attached, removed and attached again, yet holds a single child, so a second
        // attach does not add another player.
        SlugSDKVideo video = new SlugSDKVideoController().createView(page.root.getContext());
        page.root.addView(video);
        page.root.removeView(video);
        page.root.addView(video);
        assertEquals(1, video.getChildCount());
    }

    @Test
    public void turningTheDeviceBackUprightTakesTheVideoOutOfFullScreen() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // An accelerometer is added before the page opens, so the activity can register a listener
        // on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        HippyTestPage page = HippyTestPage.open(new Intent(RuntimeEnvironment.getApplication(), SlugHippyActivity.class)
                .putExtra("openIngame", true).putExtra("supportedOrientations", 3));
        SlugSDKMediaplayer video = (SlugSDKMediaplayer) page.create("SlugSDKVideo");
        // Full screen requests landscape and takes the player out of the video view, leaving 0
        // children.
        video.findViewById(R.id.slugsdkVideoFullScreenBtn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.activity.getRequestedOrientation());
        assertEquals(0, video.getChildCount());

        // Gravity along x and then along y turns the device sideways and then upright. The player
        // returns to the view and orientation goes back to SCREEN_ORIENTATION_SENSOR.
        tilt(sensors, 9.8f, 0);
        tilt(sensors, 0, 9.8f);

        assertEquals(1, video.getChildCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, page.activity.getRequestedOrientation());
    }

    private static void tilt(SensorManager sensors, float x, float y) {
        // Sends one accelerometer reading with z fixed at 0, then idles so handling posted by the
        // listener runs.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {x, y, 0}).build());
        HippyTestPage.idle();
    }
}
