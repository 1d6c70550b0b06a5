/*
 * Tests the SlugSDKVideo view (SlugSDKMediaplayer) against a BackendServer whose url becomes
 * SlugConfigService.backendUrl, so a vid is looked up through /getinfo requests and src urls point
 * at the server's files. Robolectric's ShadowMediaPlayer gets a media-info provider that records
 * every data source in sources and gives each clip 2000 ms. The provider also schedules an error
 * one second into the first clip only. Every player emulates a device's invalid-state rules. Tests
 * create the view through HippyTestPage and drive it with props and UI functions. They then wait
 * on sources or idle the main looper before checking isPlaying and the views.
 */
package com.tencent.slugsdk.hippy.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import backend.BackendServer;

import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.slugsdk.R;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.hippy.HippyTestPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlugSDKMediaplayerControllerTest {
    /**
     * Data sources handed to players, in order, one entry per media-info lookup; its size tells
     * how many clips were prepared, and its size also selects which clip gets the scheduled error.
     */
    private final List<String> sources = new ArrayList<>();
    private BackendServer server;
    private HippyTestPage page;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        SlugConfigService.backendUrl = server.url();
        // The backend url points at the local server before the config and page exist, so vid
        // lookups reach it.
        SlugConfig.newSlugConfig(RuntimeEnvironment.getApplication());
        // allowAutoPlayInNoWifi is static, so it is set to false in every setUp rather than left
        // from an earlier test.
        ReflectionHelpers.setStaticField(SlugSDKMediaplayer.class, "allowAutoPlayInNoWifi", false);
        HippyTestPage.onWifi(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add((String) ReflectionHelpers.getField(source, "dataSource"));
            // The MediaInfo arguments are a 2000 ms duration and no preparation delay.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
            if (sources.size() == 1) {
                // The first clip fails one second into playing.
                info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return info;
        });
        // The player keeps to a device's state rules.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        page = HippyTestPage.open("{}");
    }

    @After
    public void tearDown() {
        server.stop();
        // backendUrl is static; resetting it keeps later tests from using a stopped server's url.
        SlugConfigService.backendUrl = null;
    }

    @Test
    public void playsTheVideoThatTheServerHoldsForTheVid() throws Exception {
        SlugSDKMediaplayer video = (SlugSDKMediaplayer) page.create("SlugSDKVideo", "vid", "game_trailer", "title", "Trailer");
        // A vid is resolved through a server request off the main thread, so the test waits for
        // the first source instead of only idling.
        awaitSources(1);

        // The first request asks getinfo for the vid.
        assertTrue(server.requests().get(0).startsWith("GET /getinfo?vids=game_trailer&"));
        // The url given to the player serves the same bytes as the stub mp4, which shows the vid
        // resolved to that file.
        try (InputStream served = new URL(sources.get(0)).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/video/game_trailer.mp4").toPath()),
                    served.readAllBytes());
        }
        assertTrue(video.isPlaying());
        assertEquals("Trailer", ((TextView) video.findViewById(R.id.slugsdkVideoTitle)).getText().toString());

        // switchVid takes a vid and a title; even the same vid is prepared again as a new source,
        // so the count rises to 2.
        page.js.callUIFunction(video, "switchVid", HippyTestPage.args("game_trailer", "Trailer 2"), null);
        awaitSources(2);
        assertTrue(video.isPlaying());
        assertEquals("Trailer 2", ((TextView) video.findViewById(R.id.slugsdkVideoTitle)).getText().toString());

        // A new vid given as a prop replaces the playing clip too.
        HippyMap props = new HippyMap();
        props.pushString("vid", "game_trailer");
        page.js.updateProps(video, props);
        awaitSources(3);
        assertTrue(video.isPlaying());
        // releasePlayer leaves the view not playing.
        page.js.callUIFunction(video, "releasePlayer", HippyTestPage.args(), null);
        assertFalse(video.isPlaying());
    }

    @Test
    public void srcPlaysItsUrlAndAnUnknownVidNothing() throws Exception {
        // A src url goes straight to the player with no getinfo request, so idling the looper is
        // enough.
        SlugSDKMediaplayer video = (SlugSDKMediaplayer) page.create("SlugSDKVideo", "src", server.url() + "/video/game_trailer.mp4");
        HippyTestPage.idle();
        assertTrue(video.isPlaying());

        // An empty vid makes no request; an unknown vid makes one that yields no source, and the
        // playing clip stops.
        page.js.callUIFunction(video, "switchVid", HippyTestPage.args("", "Nothing"), null);
        page.js.callUIFunction(video, "switchVid", HippyTestPage.args("no_such_video", "Nothing"), null);
        // Waits up to 5 seconds for the single request, then 300 ms more so that its answer can be
        // handled before the checks.
        for (int i = 0; i < 100 && server.requests().isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        HippyTestPage.idle();
        assertEquals(1, server.requests().size());
        assertEquals(1, sources.size());
        assertFalse(video.isPlaying());
    }

    @Test
    public void afterAnErrorRetryPlaysAgain() throws Exception {
        SlugSDKMediaplayer video = (SlugSDKMediaplayer) page.create("SlugSDKVideo", "src", server.url() + "/video/game_trailer.mp4");
        HippyTestPage.idle();
        assertTrue(video.isPlaying());
        // Advancing the main looper 1500 ms passes the error scheduled 1000 ms into the first
        // clip, so the error notice shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        View notice = find(video, "播放失败，请重试");
        assertEquals(View.VISIBLE, notice.getVisibility());

        // The notice is laid out below the retry button, so its BELOW rule holds the button's id.
        int retry = ((RelativeLayout.LayoutParams) notice.getLayoutParams()).getRules()[RelativeLayout.BELOW];
        video.findViewById(retry).performClick();
        HippyTestPage.idle();
        // The retried clip is the second source, which has no scheduled error, so it keeps
        // playing.
        assertEquals(2, sources.size());
        assertTrue(video.isPlaying());
    }

    @Test
    public void aNewSrcReplacesThePlayingClipAtItsOwnSize() {
        SlugSDKMediaplayer video = (SlugSDKMediaplayer) page.create("SlugSDKVideo", "src", server.url() + "/video/a.mp4");
        HippyTestPage.idle();
        assertTrue(video.isPlaying());
        // The texture view is the first child of the view's first child.
        View texture = ((ViewGroup) video.getChildAt(0)).getChildAt(0);
        // 160x90 is landscape, so the texture comes out wider than tall; after the new clip
        // reports 90x160 the order flips.
        reportSize(video, 160, 90);
        assertTrue(texture.getLayoutParams().width > texture.getLayoutParams().height);

        HippyMap props = new HippyMap();
        props.pushString("src", server.url() + "/video/b.mp4");
        page.js.updateProps(video, props);
        HippyTestPage.idle();
        assertEquals(server.url() + "/video/b.mp4", sources.get(sources.size() - 1));
        assertTrue(video.isPlaying());
        reportSize(video, 90, 160);
        assertTrue(texture.getLayoutParams().width < texture.getLayoutParams().height);
    }

    @Test
    public void overMobileDataItWaitsForTheUsersTap() throws Exception {
        // Off Wi-Fi, the clip is prepared (one source) but not started.
        HippyTestPage.onWifi(false);
        SlugSDKMediaplayer video = (SlugSDKMediaplayer) page.create("SlugSDKVideo", "vid", "game_trailer");
        awaitSources(1);
        assertFalse(video.isPlaying());
        View notice = find(video, "当前非WIFI网络环境，继续观看需要消耗流量");
        assertEquals(View.VISIBLE, notice.getVisibility());

        // The notice sits below the replay button, which the user taps.
        int replay = ((RelativeLayout.LayoutParams) notice.getLayoutParams()).getRules()[RelativeLayout.BELOW];
        video.findViewById(replay).performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.INVISIBLE, notice.getVisibility());
    }

    /** The clip's size, as a device's player reports it once it knows it (Robolectric's decodes nothing). */
    private static void reportSize(SlugSDKMediaplayer video, int width, int height) {
        MediaPlayer player = ReflectionHelpers.getField(video, "mediaPlayer");
        MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
        listener.onVideoSizeChanged(player, width, height);
        HippyTestPage.idle();
    }

    /**
     * Polls up to 100 times, 50 ms apart (5 seconds), then idles and asserts the exact count, so
     * an extra source fails as well as a missing one.
     */
    private void awaitSources(int count) throws InterruptedException {
        for (int i = 0; i < 100 && sources.size() < count; i++) {
            Thread.sleep(50);
        }
        HippyTestPage.idle();
        assertEquals(count, sources.size());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
