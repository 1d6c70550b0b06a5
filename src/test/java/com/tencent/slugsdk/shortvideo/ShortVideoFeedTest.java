/*
 * Drives the short-video feed end to end under Robolectric: each test builds a real
 * SlugWebActivity pointed at a local BackendServer, then triggers the page's bridge call that lays
 * the feed over the web view, and checks what the views show and which requests reach the server.
 * Setup first resets static and singleton state (the MediaPlayer shadow's clip length and state
 * checks, the double-click clock, the backend URL, the feed config's entry and state, adult
 * certification and two installed apps) so that no test inherits another's. The helpers then act
 * as a small toolkit: openFeed waits for the first page, drag plays a finger gesture and steps the
 * pager's scroll, find and texts walk the view tree, and serverSaw and countSeen search the
 * server's request log. Waiting polls with real sleeps plus main-looper idling, since the server's
 * answers take real time to arrive.
 */
package com.tencent.slugsdk.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.danmaku.ui.widget.DanmakuSurfaceView;
import com.tencent.slugsdk.danmu.PlayerStateView;
import com.tencent.slugsdk.danmu.bean.ChatMsg;
import com.tencent.slugsdk.newest.webview.SlugWebActivityMethod;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.shortvideo.http.ShortVideoRequest;
import com.tencent.slugsdk.shortvideo.http.bean.VideoResponseBean;
import com.tencent.slugsdk.shortvideo.view.ChatPopwindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The qualifiers give a 640x360 dp landscape screen at xhdpi, so the feed lays out as on a phone
 * turned sideways; the ban test accordingly expects the landscape variant of its picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ShortVideoFeedTest {
    private BackendServer server;
    /**
     * The activity hosting the web page; the feed is added to the layout around its WebView, and
     * tests check whether the activity is finishing after a close.
     */
    private SlugWebActivity web;
    /**
     * Passed to the activity as its url extra and reused as the URL argument of the simulated
     * prompt.
     */
    private String page;
    /**
     * Each data source that the MediaPlayer shadow was asked about, in order; tests read its size
     * to see when a new link was prepared and its last entry to see which link it was.
     */
    private final List<String> sources = new ArrayList<>();
    /** The length of the clip that MediaPlayer takes each link as. */
    private int clipMs = 2000;

    /**
     * Every static setting is made before the activity is built, because setup() takes the
     * activity through its start-up callbacks, which may already read them.
     */
    @Before
    public void openPage() throws Exception {
        server = BackendServer.start();
        // Robolectric's MediaPlayer decodes nothing: it takes each link as the server's clip (2 seconds).
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The link is read by reflection from the DataSource's dataSource field, so the exact
            // link the feed handed to the player, query included, is recorded.
            sources.add((String) ReflectionHelpers.getField(source, "dataSource"));
            // MediaInfo takes a duration and a preparation delay: the clip lasts clipMs and
            // prepares with no delay, so a test that sets clipMs before openFeed (52600 in the
            // definition test) decides when playback completes.
            return new ShadowMediaPlayer.MediaInfo(clipMs, 0);
        });
        // The player keeps to a phone's state rules: a call in a state that it refuses is an error.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        // No tap of an earlier test's clock counts towards a double tap.
        ReflectionHelpers.setStaticField(com.tencent.slugsdk.util.NoDoubleClickUtils.class, "lastClickTime", 0L);
        // Points the SDK's requests at the local server, which serves every /moss/svideo path
        // asserted below.
        SlugConfigService.backendUrl = server.url();
        // firstEntry 1 with state 0 must appear in the first square request as
        // first_entry=1&state=0; later requests carry first_entry=0 and the state the server
        // answered.
        ShortVideoConfig.getInstance().firstEntry = 1;
        ShortVideoConfig.getInstance().state = 0;
        // Only o42 is certified, so tests that open the feed for o7 get the ban picture and no
        // feed request.
        AdultCertify.certify("o42");
        // Both packages are installed in the shadow package manager so the share panel finds
        // target apps; the share test expects its intent addressed to the second one.
        for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // Carries the same openid and token that the prompt's loginStatus passes, so page and feed
        // requests identify the same user.
        page = server.url() + "/shortvideo/index.html?openid=o42&token=t0k";
        // setup() creates, starts, resumes and shows the activity, so its WebView exists and is
        // attached before any test reaches for it.
        web = Robolectric.buildActivity(SlugWebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SlugWebActivity.class).putExtra("url", page)).setup().get();
    }

    @After
    public void stopServer() {
        // Frees the server so the next test's openPage can start its own.
        server.stop();
    }

    /** Plays the page's script: its bridge call that opens the feed for this user; waits for its first page. */
    private ShortVideoTabView openFeed(String openId) throws Exception {
        // The wait ends on any of three outcomes, a current player (first page shown), needExit
        // (the ban path) or the load-failure retry message; each test then asserts which one
        // happened.
        final ShortVideoTabView feed = callOpenShortVideo(openId);
        waitFor(() -> feed.curShortPlayVideo != null || feed.needExit || texts(feed).contains("服务器开小差啦，请重试"));
        return feed;
    }

    /**
     * Sends the bridge call as a JSON prompt straight to the WebView's chrome client and returns
     * the feed view without waiting for any load, which the spinner test relies on.
     */
    private ShortVideoTabView callOpenShortVideo(String openId) throws Exception {
        // The WebView is the first child of the container that SlugWebActivityMethod returns.
        android.webkit.WebView child = (android.webkit.WebView) SlugWebActivityMethod.getWebView().getChildAt(0);
        // A one-element array lets the result lambda store the prompt's answer.
        final String[] answer = new String[1];
        // method names the bridge call; loginStatus is the query fragment the feed's requests then
        // carry, openId picks the user and tag picks the square list.
        shadowOf(child).getWebChromeClient().onJsPrompt(child, page, new JSONObject().put("method", "openShortVideo")
                        .put("loginStatus", "?openid=" + openId + "&token=t0k").put("game", "slug").put("openId", openId)
                        .put("tag", "square").toString(), "",
                new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult()));
        // The bridge answers "1" when it accepts the call; any other answer fails here before the
        // view lookup.
        assertEquals("1", answer[0]);
        // The feed is the first child of the static ShortVideoView instance; the second child is
        // the close control that other tests tap.
        return (ShortVideoTabView) ShortVideoView.shortVideoView.getChildAt(0);
    }

    /**
     * Polls up to 250 times with 20 ms real sleeps, about five seconds in all, idling the main
     * looper between checks so posted results can run.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop so a timeout fails as an assertion instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Matching is by substring, so a fragment such as "action=leave" matches whatever query
     * surrounds it in any logged request.
     */
    private boolean serverSaw(String part) {
        for (String request : server.requests()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used where a repeated request, such as a retry or a second link lookup, must appear an exact
     * number of times.
     */
    private int countSeen(String part) {
        int count = 0;
        for (String request : server.requests()) {
            count += request.contains(part) ? 1 : 0;
        }
        return count;
    }

    /** A finger drag from one point to another, as fractions of the view's size. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All six events share one down time and each comes 40 ms after the previous, so the
        // gesture spans 200 ms.
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            // Step i of 0..5 lies i/5 of the way: on a 1000-px-wide view, fromX 0.8 to toX 0.2
            // gives x = 800, 680, 560, 440, 320, 200.
            float x = view.getWidth() * (fromX + (toX - fromX) * i / 5);
            float y = view.getHeight() * (fromY + (toY - fromY) * i / 5);
            // The first event presses, the last lifts and the four between move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 40, action, x, y, 0));
        }
        // Each frame that the phone draws moves the pager's scroll on (Robolectric draws none).
        for (int i = 0; i < 25; i++) {
            // Each of the 25 rounds moves the looper clock 20 ms, half a second in all, and
            // computeScroll lets the pager advance its scroller, so the page has settled before
            // the caller checks it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.computeScroll();
        }
    }

    /**
     * Depth-first search that tests the view itself first, then its children in index order; it
     * returns null when no view of the type exists.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        // The loop condition fails at once for a view that is not a group, so only groups are
        // searched below.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the visible text views in the tree. */
    private static List<String> texts(View view) {
        // Collects in depth-first order; a view that is not VISIBLE hides its whole subtree, since
        // its children are not visited, and empty texts are skipped.
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The current video's page: its title, author, panel and player. */
    private static View currentPage(ShortVideoTabView feed) {
        // The player's parent's parent is the page that also holds title, author and counts, so
        // texts on it lists the labels of the video shown.
        return (View) feed.curShortPlayVideo.getParent().getParent();
    }

    /**
     * Checks that the feed sits beside the web view in its layout, sends the enter and first
     * square requests, shows the first of four videos and loads its cover, and that closing
     * removes it, reports leaving and keeps the activity open.
     */
    @Test
    public void theFeedOpensOverThePageAndBackClosesIt() throws Exception {
        ShortVideoTabView feed = openFeed("o42");
        ViewGroup pageLayout = (ViewGroup) SlugWebActivityMethod.getWebView().getParent();
        assertSame(pageLayout, ShortVideoView.shortVideoView.getParent());
        // Both queries carry the openid and token passed in the prompt's loginStatus.
        assertTrue(serverSaw("GET /moss/svideo/report_user_action?openid=o42&token=t0k&action=enter"));
        assertTrue(serverSaw("GET /moss/svideo/get_square_videos?openid=o42&token=t0k&first_entry=1&state=0"));
        assertEquals(4, feed.videoInfoArr.size());
        List<String> shown = texts(currentPage(feed));
        // Title, author and two counts: 12 likes (13 after a vote in the like test) and 3 shares
        // (4 after one share).
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Clutch 1v4 at the dam", "Ranger Lee", "12", "3")));
        final ImageView cover = feed.curShortPlayVideo.videoPic;
        // The cover arrives from the server asynchronously, so the test waits for a bitmap before
        // sampling its first pixel.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals(0xff1e88e5, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0));

        // Closing clears the static reference at once, as the next line checks.
        ShortVideoView.shortVideoView.getChildAt(1).performClick();
        assertNull(ShortVideoView.shortVideoView);
        for (int i = 0; i < pageLayout.getChildCount(); i++) {
            assertFalse(pageLayout.getChildAt(i) instanceof ShortVideoView);
        }
        // The leave report goes out after closing, so it is awaited rather than checked at once.
        waitFor(() -> serverSaw("action=leave"));
        assertFalse(web.isFinishing());
    }

    @Test
    public void swipingPagesVerticallyLoadsMoreReportsPlayAndToastsAtTheEnds() throws Exception {
        final ShortVideoTabView feed = openFeed("o42");
        ViewPager pager = find(feed, ViewPager.class);
        // A horizontal drag does not page: the pager stays at item 0.
        drag(pager, 0.8f, 0.5f, 0.2f, 0.5f);
        assertEquals(0, pager.getCurrentItem());
        // Two seconds on the first video, the stay needed for a play report once the user leaves
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drag(pager, 0.5f, 0.8f, 0.5f, 0.2f);
        // An upward vertical drag pages forward to item 1.
        assertEquals(1, feed.selectedPosition);
        assertTrue(texts(currentPage(feed)).contains("Sniper tips for new players"));
        // Reaching the second video fetches the next page; its request carries first_entry=0 and
        // the state the first answer returned.
        waitFor(() -> feed.videoInfoArr.size() >= 8);
        assertTrue(serverSaw("first_entry=0&state=4"));
        // The report names the video just left, c101, not the one now shown.
        waitFor(() -> serverSaw("action=play&extra=&content_id=c101&stay_time=&play_time="));

        // Under 2 s on a video sends no play report.
        drag(pager, 0.5f, 0.2f, 0.5f, 0.8f);
        assertEquals(0, feed.selectedPosition);
        assertFalse(serverSaw("action=play&extra=&content_id=c102"));
        // A second downward drag at item 0 has no earlier page, so the first-video toast appears.
        drag(pager, 0.5f, 0.2f, 0.5f, 0.8f);
        assertTrue(texts(feed).contains("已经是第一个视频啦"));

        // At the last video while more are being fetched, a pull up has nowhere to go.
        pager.setCurrentItem(feed.videoInfoArr.size() - 1, false);
        drag(pager, 0.5f, 0.8f, 0.5f, 0.2f);
        assertTrue(texts(feed).contains("已经是最后一个视频啦"));
    }

    @Test
    public void aPageOfNoMoreVideosShowsNoErrorAndTheNextSwipeLoadsMore() throws Exception {
        final ShortVideoTabView feed = openFeed("o42");
        // From here every square request gets an empty list with state 5.
        server.on("/moss/svideo/get_square_videos", (s, exchange, query, body) ->
                "{\"ret\":0,\"data\":{\"list\":[],\"state\":5}}".getBytes("UTF-8"));
        ViewPager pager = find(feed, ViewPager.class);
        drag(pager, 0.5f, 0.8f, 0.5f, 0.2f);
        // The empty answer still updates the shared config's state, which is what the wait
        // watches.
        waitFor(() -> ShortVideoConfig.getInstance().state == 5);
        // No video was added and no error message was shown.
        assertEquals(4, feed.videoInfoArr.size());
        assertFalse(texts(feed).contains("服务器开小差啦，请重试"));

        // Restores the server's normal square handler.
        backend.ShortVideoApi.register(server);
        drag(pager, 0.5f, 0.8f, 0.5f, 0.2f);
        // The swipe still moves to item 2, and the next fetch brings four more videos, eight in
        // all.
        assertEquals(2, feed.selectedPosition);
        waitFor(() -> feed.videoInfoArr.size() == 8);
    }

    @Test
    public void theFirstVideoPlaysTheServersClipAndPausesAndSeeks() throws Exception {
        ShortVideoTabView feed = openFeed("o42");
        final ShortVideoPlayer player = feed.curShortPlayVideo;
        // Playback starts once the shadow player has prepared the link handed to it.
        waitFor(player::isPlaying);
        // The first recorded link is the server's trailer path with a vkey query; its 2000 ms
        // length from clipMs shows as 00:02.
        assertTrue(sources.get(0), sources.get(0).startsWith(server.url() + "/video/game_trailer.mp4?vkey="));
        ShortVideoController controller = find(player, ShortVideoController.class);
        assertEquals("00:02", controller.totalTime.getText().toString());
        assertEquals(Arrays.asList("超清", "高清", "清晰"), controller.defnInfos);

        controller.findViewById(R.id.sVideoStartPauseBtn).performClick();
        assertFalse(player.isPlaying());
        // The seek bar is driven through its listener as a touch would drive it; progress counts
        // seconds, so progress 1 puts the player at 1000 ms and resumes it.
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(controller.progressBar).getOnSeekBarChangeListener();
        seeking.onStartTrackingTouch(controller.progressBar);
        seeking.onProgressChanged(controller.progressBar, 1, true);
        seeking.onStopTrackingTouch(controller.progressBar);
        // Idling runs the posted seek and restart.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(1000, player.getCurrentPosition());

        // The next page's video, prepared below, is held: no error, and it plays after the swipe.
        waitFor(() -> sources.size() >= 2);
        // Half a second more gives the next video's prepared player time to report any error
        // before its page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The second video's own player, reached through its page in the same way as the current
        // one.
        View next = (View) feed.videoInfoArr.get(1).shortVideoPlayer.getParent().getParent();
        assertFalse(texts(next).contains("播放失败，请重试"));
        drag(find(feed, ViewPager.class), 0.5f, 0.8f, 0.5f, 0.2f);
        waitFor(() -> feed.curShortPlayVideo.isPlaying() && feed.selectedPosition == 1);
        // The next video's link was looked up once, while preparing it, and not again when it
        // started playing.
        assertEquals(1, countSeen("/getinfo?vids=BV1aa4y1b7zz"));
        assertFalse(serverSaw("play_fail"));
    }

    @Test
    public void aDefinitionSwitchGoesOnFromThePositionAndTheClipReplaysAtItsEnd() throws Exception {
        // A 52.6 s clip, so 40 s of play leaves room to switch definition before its end.
        clipMs = 52600;
        ShortVideoTabView feed = openFeed("o42");
        final ShortVideoPlayer player = feed.curShortPlayVideo;
        waitFor(player::isPlaying);
        // Moves the looper clock 40 s while playing, putting the position near 40000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        ShortVideoController controller = find(player, ShortVideoController.class);
        controller.definition.performClick();
        // Item 0 is the first definition label in the list.
        shadowOf((ListView) controller.findViewById(R.id.sVideoDefinitionList)).performItemClick(0);
        // More than two links means the switch fetched a new one, beyond the first video's and the
        // next video's.
        waitFor(() -> sources.size() > 2 && player.isPlaying());
        assertTrue(sources.get(sources.size() - 1), sources.get(sources.size() - 1).contains("/video/game_trailer.mp4"));
        // The new link resumes within 1.5 s of where the old one had reached.
        assertEquals(40000, player.getCurrentPosition(), 1500);

        // At the clip's end it plays again from its start, at the definition picked (超清 is the service's 蓝光).
        int links = sources.size();
        // Thirteen more seconds pass the clip's end: 40 + 13 = 53 s, beyond 52.6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        waitFor(() -> sources.size() > links && player.isPlaying());
        assertTrue(player.getCurrentPosition() < 1500);
        // The lookup with the picked definition was made twice, once at the switch and once for
        // the replay.
        assertEquals(2, countSeen("/getinfo?vids=v0101aaa&defn=%E8%93%9D%E5%85%89"));
        assertFalse(texts(controller).contains("播放失败，请重试"));
        assertFalse(serverSaw("play_fail"));
    }

    @Test
    public void aVideoTheServerDoesNotHoldShowsRetryWhichReloadsAndPausePausesTheComments() throws Exception {
        ShortVideoTabView feed = openFeed("o42");
        // Points the current video at a vid the server holds no entry for, then reloads the player
        // with it.
        feed.curShortPlayVideo.videoInfo.vid = "v0199zzz";
        feed.curShortPlayVideo.reload(feed.curShortPlayVideo.videoInfo);
        final View controller = find(feed.curShortPlayVideo, ShortVideoController.class);
        waitFor(() -> texts(controller).contains("播放失败，请重试") && serverSaw("action=play_fail&extra=&content_id=c101"));
        // Baseline count, since later steps each add exactly one failure report.
        int fails = countSeen("action=play_fail&extra=&content_id=c101");
        // The retry button sits just before the message under it.
        ViewGroup tips = (ViewGroup) controller;
        View message = null;
        for (int i = 0; i < tips.getChildCount(); i++) {
            if (tips.getChildAt(i) instanceof TextView && "播放失败，请重试".equals(((TextView) tips.getChildAt(i)).getText().toString())) {
                message = tips.getChildAt(i);
                tips.getChildAt(i - 1).performClick();
            }
        }
        // The retry hides the message at once while it reloads.
        assertEquals(View.INVISIBLE, message.getVisibility());
        // The reload fails again with the same vid, adding one report and showing the message
        // again.
        waitFor(() -> countSeen("action=play_fail&extra=&content_id=c101") == fails + 1);
        assertTrue(texts(controller).contains("播放失败，请重试"));

        DanmakuSurfaceView comments = find(feed.curShortPlayVideo, DanmakuSurfaceView.class);
        // The comment view must be prepared before its pausing can be observed.
        assertTrue(comments.isPrepared());
        // Pause shows the paused hint, pauses the comments and clears the play-click flag.
        controller.findViewById(R.id.sVideoStartPauseBtn).performClick();
        assertTrue(texts(controller).contains("视频已暂停，点击开始"));
        assertTrue(comments.isPaused());
        assertFalse(feed.curShortPlayVideo.isClickPlaying());
        // Play resumes the comments and sets the flag; for this vid it also fails once more,
        // bringing the reports to two above the baseline.
        controller.findViewById(R.id.sVideoStartPauseBtn).performClick();
        assertFalse(comments.isPaused());
        assertTrue(feed.curShortPlayVideo.isClickPlaying());
        waitFor(() -> countSeen("action=play_fail&extra=&content_id=c101") == fails + 2);
    }

    @Test
    public void theControllerTogglesItsBarPausesOnDoubleTapSeeksAndSwitchesDefinition() throws Exception {
        // A blank VideoInfo: the controller is tested alone, outside any feed, with a listener
        // that records each callback as a string.
        VideoInfo info = new VideoInfo();
        ShortVideoController controller = ShortVideoController.newInstance(web, info);
        final List<String> heard = new ArrayList<>();
        controller.setOnStatusListener(new ShortVideoController.OnStatusListener() {
            public void switchDefinition(String videoDef) { heard.add("definition " + videoDef); }
            public void pauseClick() { heard.add("pause"); }
            public void playClick() { heard.add("play"); }
            public void seekTo(int currentPlayTime) { heard.add("seek " + currentPlayTime); }
            public void onDefineChange(int visibility) { heard.add("panel " + visibility); }
            public void addDanmu(String msg) { heard.add("comment " + msg); }
            public void setDanmuSwitch(boolean danmuSwitch) { heard.add("comments " + danmuSwitch); }
        });
        ((ViewGroup) web.findViewById(android.R.id.content)).addView(controller);
        shadowOf(Looper.getMainLooper()).idle();
        View bar = controller.findViewById(R.id.sVideoControllerLayout);
        View video = controller.findViewById(R.id.sVideoLayout);

        // After a single tap the bar shows, and it hides again once three more seconds pass.
        video.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // Two quick taps count as a double tap: it pauses, and the last callback reports the
        // definition panel as View.INVISIBLE, which is 4.
        video.performClick();
        video.performClick();
        assertEquals(Arrays.asList("pause", "panel 4"), heard.subList(heard.size() - 2, heard.size()));
        assertTrue(texts(controller).contains("视频已暂停，点击开始"));

        // Total 95 s, so a dragged progress of 62 reads 01:02.
        controller.setSeekTotalTime(95);
        SeekBar seek = controller.progressBar;
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seek).getOnSeekBarChangeListener();
        seeking.onStartTrackingTouch(seek);
        seeking.onProgressChanged(seek, 62, true);
        // A playback tick during the drag does not replace the dragged time: 10 would read 00:10,
        // yet 01:02 stays.
        controller.setSeekCurrentTime(10);
        assertEquals("01:02", controller.currentPlayTime.getText().toString());
        // Releasing sends the dragged second, 62, to the listener.
        seeking.onStopTrackingTouch(seek);
        assertEquals("seek 62", heard.get(heard.size() - 1));

        // Offers three labels with 高清 current; picking item 0 sets the button text, notifies the
        // listener and hides the list.
        controller.initDefine(new ArrayList<>(Arrays.asList("超清", "高清", "清晰")), "高清");
        controller.definition.performClick();
        assertEquals(View.VISIBLE, controller.findViewById(R.id.sVideoDefinitionLayout).getVisibility());
        ListView list = controller.findViewById(R.id.sVideoDefinitionList);
        shadowOf(list).performItemClick(0);
        assertEquals("超清", controller.definition.getText().toString());
        assertTrue(heard.contains("definition 超清"));
        assertEquals(View.INVISIBLE, controller.findViewById(R.id.sVideoDefinitionLayout).getVisibility());
    }

    @Test
    public void likeAndShareCountReportAndSendTheLinkWithTheShareTag() throws Exception {
        ShortVideoTabView feed = openFeed("o42");
        ShortVideoPlayer player = feed.curShortPlayVideo;
        // One vote raises the shown count from 12 to 13.
        player.findViewById(R.id.sVideoVote).performClick();
        assertEquals("13", ((TextView) player.findViewById(R.id.sVideoVoteText)).getText().toString());
        // The liked picture shows: no picture of the image's own covers its background.
        ImageView vote = player.findViewById(R.id.sVideoVoteImg);
        assertNull(vote.getDrawable());
        assertEquals(R.drawable.slugsdk_svideo_vote_select, shadowOf(vote.getBackground()).getCreatedFromResId());
        // Each vote adds one floating view, which is removed within a second.
        VoteAnimationView animation = find(player, VoteAnimationView.class);
        assertEquals(1, animation.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, animation.getChildCount());
        // Both the like call and its action report go out.
        waitFor(() -> serverSaw("GET /moss/svideo/like?openid=o42&token=t0k&content_id=c101")
                && serverSaw("action=like&extra=&content_id=c101"));
        // Moves the clock on 400 ms so the second tap falls outside the double-click window.
        SystemClock.sleep(400);
        player.findViewById(R.id.sVideoVote).performClick();
        assertEquals("12", ((TextView) player.findViewById(R.id.sVideoVoteText)).getText().toString());
        waitFor(() -> serverSaw("GET /moss/svideo/unlike?") && serverSaw("action=unlike&extra=&content_id=c101"));

        player.findViewById(R.id.sVideoShare).performClick();
        ShareFnView panel = find(player, ShareFnView.class);
        // The four items sit in the first child of the panel's first child.
        ViewGroup items = (ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        assertEquals(Arrays.asList("微信", "朋友圈", "QQ", "QQ空间"), texts(items));
        // The fourth item raises the share count from 3 to 4 and sends to the second installed
        // package.
        items.getChildAt(3).performClick();
        assertEquals("4", ((TextView) player.findViewById(R.id.sVideoShareText)).getText().toString());
        // The share intent starts only after a request answers, so the test waits for it.
        waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent share = shadowOf(web).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", share.getPackage());
        // The text is a query built from the video's fields, form-encoded with spaces as +, ending
        // in the share tag from the server.
        assertEquals("?content_id=c101&vid=v0101aaa&type=1&title=Clutch+1v4+at+the+dam&cover="
                        + java.net.URLEncoder.encode(server.url() + "/shortvideo/covers/1.png", "UTF-8")
                        + "&author=Ranger+Lee&stag=c101s4", share.getStringExtra(Intent.EXTRA_TEXT).trim());
        assertTrue(serverSaw("action=share&extra=4&content_id=c101"));
        // Tapping the panel itself dismisses it.
        panel.performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void closingTheFeedWhileItsFirstPageLoadsStopsTheSpinner() throws Exception {
        // No wait for the first page, so the feed is still loading here.
        ShortVideoTabView feed = callOpenShortVideo("o42");
        ImageView spinner = null;
        // The spinner is the child ImageView whose drawable came from the loading resource.
        for (int i = 0; i < feed.getChildCount(); i++) {
            View child = feed.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == R.drawable.slugsdk_svideo_loading) {
                spinner = (ImageView) child;
            }
        }
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Closes while loading; the rotation then must not change over 300 ms of looper time,
        // showing that the spin has stopped.
        ShortVideoView.shortVideoView.getChildAt(1).performClick();
        float rotation = spinner.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(rotation, spinner.getRotation(), 0f);
    }

    @Test
    public void anInputWindowKeepsItsOwnLengthLimitWhenANewerOneHasAnother() throws Exception {
        // A second window with limit 20 is made after the first, then the first is shown with a
        // 25-character text.
        ChatPopwindow shorter = new ChatPopwindow(web, 10);
        new ChatPopwindow(web, 20);
        shorter.show(web.findViewById(android.R.id.content), "nice clutch, well played!");
        // The text is cut to the first window's limit of 10, not the later window's 20.
        assertEquals("nice clutc", shorter.editText.getText().toString());
        assertEquals(9, shorter.editText.getSelectionStart());
    }

    @Test
    public void aUserWhoIsNotAVerifiedAdultSeesTheBanPictureWhoseTapClosesThePage() throws Exception {
        ShortVideoTabView feed = openFeed("o7");
        // The ban picture is the feed's last child.
        ImageView ban = (ImageView) feed.getChildAt(feed.getChildCount() - 1);
        assertEquals(R.drawable.slugsdk_svideo_adult_ban_landscape, shadowOf(ban.getDrawable()).getCreatedFromResId());
        // No feed request is made for the uncertified user.
        assertFalse(serverSaw("get_square_videos"));
        // Unlike the close control, this tap also finishes the activity.
        ban.performClick();
        assertNull(ShortVideoView.shortVideoView);
        assertTrue(web.isFinishing());
    }

    @Test
    public void theFirstVideoWarnsOfDataUseOffWifiOnly() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) web.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Makes a connected mobile network the active one before the feed opens.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
        ShortVideoTabView feed = openFeed("o42");
        assertTrue(texts(feed).contains("当前为非Wi-Fi环境，请注意流量消耗"));
        // A mode-1 video starts at the service's "hd" on mobile data and "shd" on Wi-Fi, shown a step lower.
        final ShortVideoController mobile = find(feed.curShortPlayVideo, ShortVideoController.class);
        waitFor(() -> "清晰".contentEquals(mobile.definition.getText()));
        // Closes the first feed so the second open starts fresh on Wi-Fi.
        ShortVideoView.shortVideoView.destroy();

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        feed = openFeed("o42");
        assertFalse(texts(feed).contains("当前为非Wi-Fi环境，请注意流量消耗"));
        final ShortVideoController wifi = find(feed.curShortPlayVideo, ShortVideoController.class);
        waitFor(() -> "高清".contentEquals(wifi.definition.getText()));
    }

    @Test
    public void bulletCommentsAreSwitchedTypedAndSent() throws Exception {
        ShortVideoTabView feed = openFeed("o42");
        ShortVideoPlayer player = feed.curShortPlayVideo;
        DanmakuSurfaceView comments = find(player, DanmakuSurfaceView.class);
        assertTrue(comments.isPrepared());
        assertTrue(comments.isDanmakuShown());
        // Each tap of the switch reverses whether comments show.
        player.findViewById(R.id.sVideoDanmuSwitch).performClick();
        assertFalse(comments.isDanmakuShown());
        player.findViewById(R.id.sVideoDanmuSwitch).performClick();
        assertTrue(comments.isDanmakuShown());

        // A second after the feed opens, the user taps the input; the box stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        player.findViewById(R.id.sVideoDanmuInput).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        EditText input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edit_text);
        // The surrounding spaces are trimmed before the comment is added.
        input.setText(" gg wp ");
        // The send action adds the comment locally and closes the popup at once; the post to the
        // server follows.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("gg wp", comments.getDanmakus().get(comments.getDanmakus().size() - 1).text.toString());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        waitFor(() -> serverSaw("POST /moss/svideo/submit_danmu?openid=o42&token=t0k"));
    }

    @Test
    public void aFeedThatFailsToLoadOffersARetryThatLoadsIt() throws Exception {
        // With the server stopped, the first load fails and the retry message shows.
        server.stop();
        final ShortVideoTabView feed = openFeed("o42");
        assertNull(feed.curShortPlayVideo);
        // A new server runs at a new URL, so the intent's url is pointed at it before retrying.
        server = BackendServer.start();
        web.getIntent().putExtra("url", server.url() + "/shortvideo/index.html");
        for (int i = 0; i < feed.getChildCount(); i++) {
            // The retry control is the child just before the one holding the message.
            if (texts(feed.getChildAt(i)).contains("服务器开小差啦，请重试")) {
                feed.getChildAt(i - 1).performClick();
            }
        }
        waitFor(() -> feed.curShortPlayVideo != null);
        assertEquals("c101", feed.curShortPlayVideo.videoInfo.videoId);
        assertFalse(texts(feed).contains("服务器开小差啦，请重试"));
    }

    @Test
    public void requestsAnswerOnTheMainThreadWithTheDataOrTheFailure() throws Exception {
        final List<String> heard = new ArrayList<>();
        ShortVideoRequest.RequestCallback callback = new ShortVideoRequest.RequestCallback() {
            public void successCallback(JSONObject data) {
                heard.add((Looper.myLooper() == Looper.getMainLooper()) + " " + data);
            }

            public void failedCallback(String msg) {
                heard.add((Looper.myLooper() == Looper.getMainLooper()) + " failed: " + msg);
            }
        };
        // Each call waits for its callback before the next, so heard keeps call order; each entry
        // records whether it ran on the main thread.
        ShortVideoRequest.shareSTAGGet("c103", callback);
        waitFor(() -> heard.size() == 1);
        // c999 is unknown to the server, whose error text reaches failedCallback.
        ShortVideoRequest.videoVoteGet("c999", true, callback);
        waitFor(() -> heard.size() == 2);
        // With the server down the call fails with a transport message whose wording is not fixed,
        // so only its prefix is checked.
        server.stop();
        ShortVideoRequest.videoVoteGet("c103", true, callback);
        waitFor(() -> heard.size() == 3);
        assertEquals("true {\"stag\":\"c103s1\"}", heard.get(0));
        assertEquals("true failed: no video c999", heard.get(1));
        assertTrue(heard.get(2), heard.get(2).startsWith("true failed: "));
    }

    /**
     * Native graphics mode really decodes image bytes, so a JSON body fails to decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageUrlWhoseAnswerIsNotAnImageFailsWithTheServerError() throws Exception {
        final List<String> heard = new ArrayList<>();
        new NetWorkImageView(web).setImageURL(server.url() + "/shortvideo/videos.json", new NetWorkImageView.OnImageUrlListener() {
            public void onSuccess(Bitmap bitmap) {
                heard.add("success");
            }

            public void onFail(int code) {
                heard.add("failed " + code);
            }
        });
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failure arrives with code -2 and the server-error toast.
        assertEquals(Arrays.asList("failed -2"), heard);
        assertEquals("服务器发生错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReusedPlayerCountsTheShareOnTheVideoItNowShows() throws Exception {
        ShortVideoTabView feed = openFeed("o42");
        ShortVideoPlayer player = feed.curShortPlayVideo;
        VideoInfo first = player.videoInfo;
        player.findViewById(R.id.sVideoShare).performClick();
        // Opens and dismisses the share panel for the first video without sharing.
        find(player, ShareFnView.class).performClick();
        VideoInfo next = feed.videoInfoArr.get(2);
        // The same player is reloaded with the third video.
        player.reload(next);
        player.findViewById(R.id.sVideoShare).performClick();
        ((ViewGroup) ((ViewGroup) find(player, ShareFnView.class).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        // The share counts on the video now shown, from 0 to 1, while the first video's count
        // stays at 3.
        assertEquals(1, next.shareCount);
        assertEquals(3, first.shareCount);
        assertEquals("1", ((TextView) player.findViewById(R.id.sVideoShareText)).getText().toString());
    }

    @Test
    public void commentsShowAtMostFiveDueAtATimeAndDropThoseOverTwoSecondsLate() throws Exception {
        // Nine comments with set times in ms; t1400 alone has type 1.
        VideoInfo info = new VideoResponseBean(new JSONObject("{list:[{content_id:'c1',danmu:[{text:'t5000',time:5000},"
                + "{text:'t1200',time:1200},{text:'t100',time:100},{text:'t1400',time:1400,type:1},{text:'t1600',time:1600},"
                + "{text:'t1800',time:1800},{text:'t1900',time:1900},{text:'t2000',time:2000},{text:'t2100',time:2100}]}]}"))
                .videoInfoList.get(0);
        // The overridden player reads its position from this array, so each step can set it.
        final int[] position = {1000};
        info.shortVideoPlayer = new ShortVideoPlayer(web, info) {
            @Override
            public int getCurrentPosition() {
                return position[0];
            }
        };
        PlayerStateView comments = PlayerStateView.newInstance(web);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        // At 1000 ms the shown total must reach one, t100; at 3300 ms it must reach five.
        int[][] callsAndCounts = {{1000, 1}, {3300, 5}};
        for (int[] call : callsAndCounts) {
            position[0] = call[0];
            comments.updateDanma(info);
            // Polls until the comment view holds the expected count, moving the clock 200 ms per
            // round.
            for (int i = 0; i < 100 && comments.mDanmakuView.getDanmakus().size() < call[1]; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (com.tencent.slugsdk.danmaku.danmaku.model.BaseDanmaku danmaku : comments.mDanmakuView.getDanmakus()) {
            shown.add(danmaku.text + (danmaku.borderColor != 0 ? " bordered" : ""));
        }
        // At 3300 ms, t1200 is 2100 ms late and dropped, t5000 is not yet due, and only t1400 to
        // t1900 join t100, leaving t2000 and t2100 unshown; type 1 borders t1400.
        assertEquals(Arrays.asList("t100", "t1400 bordered", "t1600", "t1800", "t1900"), shown);
    }
}
