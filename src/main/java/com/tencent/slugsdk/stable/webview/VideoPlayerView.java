/*
 * Builds a black FrameLayout that hosts the video view of an IPlayVideo player and draws its own
 * overlays on top of it: a centred replay button, a tip text, a loading spinner, a bottom
 * controller bar, an optional top title bar and a right-side definition list. The constructor
 * copies the drawables that VideoInfo.setResourceFn preloaded and creates the player. It then
 * either starts loading at once or, off Wi-Fi and before any tap has allowed mobile data, waits
 * behind the replay button. Player callbacks, the one-second progress tick and the five-second
 * auto-hide all run through one Handler. Shared flags such as isPlaying, isPlayingBeforePause,
 * enterBackground, initedMediaPlayer and isPlayedFailed decide what each later tap, reload,
 * pause/start or release does.
 */
package com.tencent.slugsdk.stable.webview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.model.IPlayVideo;
import com.tencent.slugsdk.model.PlayVideo;
import com.tencent.slugsdk.model.VideoParam;
import com.tencent.slugsdk.stable.webview.adapter.DefinitionItemAdapter;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Children are added in a fixed order so later ones draw on top. The replay button comes first,
 * then the tip text or spinner, then the controller, title and definition panel, while the video
 * view is inserted at index 0 beneath them all.
 */
public class VideoPlayerView extends FrameLayout {

    private static final String TAG = "VideoPlayerView";
    /**
     * Interval in milliseconds between two runs of the progress tick started by
     * startPlayTimeHandler.
     */
    private static final int ONE_SECOND = 1000;

    /**
     * Stays null when initSupperPlayer returns early on an empty key or STDFROM, and
     * addMediaPlayer then adds neither video view nor controller.
     */
    private IPlayVideo playVideo;
    private ImageView startPauseBtn = null;
    private SeekBar progressBar = null;
    private TextView currentPlayTime = null;
    private TextView totalTime = null;
    private TextView definition = null;
    /**
     * Created together with the view, so it is bound to the Looper of the constructing thread. It
     * carries the progress tick, the auto-hide and every UI change posted from player callbacks,
     * and release clears all of them at once.
     */
    private Handler playTimeHandler = new Handler();
    /**
     * The current progress tick. It is non-null only between startPlayTimeHandler and
     * releasePlayTimeHandler.
     */
    private Runnable playTimeRunnable = null;
    /**
     * Non-null while an auto-hide is pending. The runnable nulls it after it runs, so the next
     * delayHideUi can schedule a new one.
     */
    private Runnable hideUiRunnable = null;

    /**
     * Set true in onPrepare when playback auto-starts, flipped by every tap on startPauseBtn, and
     * reset to false by reload.
     */
    private boolean isPlaying = false;//播放 or 暂停
    /**
     * Kept as a strong reference taken from the WeakReference passed in. release sets it to null.
     */
    private Activity context = null;
    private VideoPlayerCallback callback;
    private LinearLayout playerController = null;// 播放界面，播放控制条
    private LinearLayout playerTitle = null;// 播放界面标题
    private FrameLayout playerDefinition = null;// 播放界面清晰度选择列表
    private boolean fullscreen = false;// 是否全屏
    /**
     * Also decides whether onPrepare starts playback on its own. It is set true by
     * initCustomMediaPlayer, reload, a definition switch and a resume tap.
     */
    private boolean isPlayingBeforePause = true;// 按home键之前是否播放中
    private ImageView fullScreenBtn = null;// 点击切换全屏
    /**
     * When true, the back and fullscreen buttons release the whole view instead of toggling modes,
     * and orienChanged does nothing.
     */
    private boolean isFullscreenBeforeSwitch = false;//最初是否全屏，
    /**
     * release removes this view from the window's decor view, so the view is expected to be added
     * directly to it.
     */
    private ViewGroup decorView = null;
    private ProgressBar loading = null;
    /**
     * Last position in milliseconds chosen by dragging the seek bar. It is sent to seekTo when the
     * drag ends.
     */
    private int currentPostion = 0;// 进度条上当前位置
    /**
     * Row of the current definition in defnInfos, or -1 while none is known.
     */
    private int selectedPostion = -1;// 选择中的清晰度
    /**
     * Definition names from onNetInfoUpdate. Their indexes match the list rows, so a click at
     * position i switches to defnInfos.get(i).
     */
    private List<String> defnInfos = null;

    private ListView definitionList = null;//播放界面清晰度列表
    private DefinitionItemAdapter definitionItemAdapter = null;
    /**
     * Minutes are not wrapped at 60. For example, 3725000 ms gives 3725 s, 62 minutes and 5
     * seconds, shown as "62:05".
     */
    private static final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";

    /**
     * Static, so once a replay tap allows mobile data, views created later in the process start
     * loading without showing the notice.
     */
    private static boolean allowAutoPlayInNoWifi = false;

    /**
     * Makes pause and start act as a pair: repeated pause calls are no-ops until start runs, and
     * start does nothing without a pause before it.
     */
    private boolean enterBackground = false;

    private ImageView replayBtn = null;

    /**
     * While false, initSupperPlayer creates a new player for each instance.
     */
    private static boolean initedSupperPlayer = false;
    /**
     * True once initCustomMediaPlayer has run. It decides which path a replay tap and reload take.
     */
    private boolean initedMediaPlayer = false;

    /**
     * Ensures onNetInfoUpdate builds the definition panel only once per video.
     */
    private boolean addedPlayerDefinition = false;

    /**
     * APP_KEY, PLAT_FORM and STDFROM are read from SlugConfig in initSupperPlayer. PLAT_FORM is
     * also copied into each VideoParam.
     */
    private String APP_KEY;
    private int PLAT_FORM;
    private String STDFROM;

    /**
     * One TextView is reused for both the non-Wi-Fi notice and the failure message. It is added
     * and removed as either is shown.
     */
    private TextView playerTipsText = null;

    private String currentVid = null;
    private String currentTitle = null;

    /**
     * Set by onError. While true, a replay tap reloads the current vid instead of resuming.
     */
    private boolean isPlayedFailed = false;

    /**
     * Sent as videoDefine in every VideoParam, both in addMediaPlayer and in reload.
     */
    private final String VIDEO_DEFINE = "shd";
    /**
     * These static drawables are shared by all instances and copied from VideoInfo in the
     * constructor.
     */
    private static Drawable playDrawable;
    private static Drawable pauseDrawable;
    private static Drawable enterFullscreenDrawable;
    private static Drawable exitFullscreenDrawable;
    private static Drawable progressDrawable;
    private static Drawable loadingDrawable;
    private static Drawable replayDrawable;

    /**
     * Holds layout ids, view ids and drawables looked up by resource name in the host package at
     * run time. A value of 0 or null means the entry has not been found yet.
     */
    public static class VideoInfo{
        public static int layoutPlayerTitle =0;
        public static int layoutPlayerDefinition =0;
        public static int layoutPlayerController =0;

        public static int videoTitle =0;
        public static int backBtn =0;
        public static int definitionList =0;
        public static int startPauseBtn =0;
        public static int currentPlayTime =0;
        public static int totalTime =0;
        public static int progressBar =0;
        public static int definition =0;
        public static int fullScreenBtn =0;

        public static Drawable  playDrawable;
        public static Drawable  pauseDrawable;
        public static Drawable  enterFullscreenDrawable;
        public static Drawable  exitFullscreenDrawable;
        public static Drawable  progressDrawable;
        public static Drawable  loadingDrawable;
        public static Drawable  replayDrawable;

        /**
         * Must run before a VideoPlayerView is built, otherwise the drawables stay null and the
         * layout ids stay 0. Each entry is looked up only while still unset, so repeat calls are
         * cheap. getIdentifier returns 0 for a missing name, and getDrawable on 0 throws
         * Resources.NotFoundException, which the catch logs; every lookup after it is then skipped
         * until the next call.
         */
        public static void setResourceFn(Context c){
            try{

                Resources rs = c.getResources();
                String packageName = c.getPackageName();

                if (playDrawable == null) {
                    playDrawable = rs.getDrawable(rs.getIdentifier("slugsdk_video_btn__play",
                            "drawable", packageName));
                }

                if (pauseDrawable == null) {
                    pauseDrawable = rs.getDrawable(rs.getIdentifier("slugsdk_video_btn_pause",
                            "drawable", packageName));
                }

                if (enterFullscreenDrawable == null) {
                    enterFullscreenDrawable = rs.getDrawable(rs.getIdentifier("slugsdk_video_btn_enter_fullscreen",
                            "drawable", packageName));
                }

                if (exitFullscreenDrawable == null) {
                    exitFullscreenDrawable = rs.getDrawable(rs.getIdentifier("slugsdk_video_btn_exit_fullscreen",
                            "drawable", packageName));
                }

                if (progressDrawable == null) {
                    progressDrawable = rs.getDrawable(rs.getIdentifier("slugsdk_video_player_seekbar_thumb",
                            "drawable", packageName));
                }

                if (loadingDrawable == null) {
                    loadingDrawable = rs.getDrawable(rs.getIdentifier("slugsdk_video_loading_animation",
                            "drawable", packageName));
                }

                if (replayDrawable == null) {
                    replayDrawable = rs.getDrawable(rs.getIdentifier("slugsdk_video_btn_replay",
                            "drawable", packageName));
                }

                if(layoutPlayerTitle ==0){
                    layoutPlayerTitle = rs.getIdentifier("slugsdk_video_player_title",
                            "layout", packageName);
                }

                if(layoutPlayerDefinition ==0){
                    layoutPlayerDefinition = rs.getIdentifier("slugsdk_video_player_definition",
                            "layout", packageName);
                }

                if(layoutPlayerController ==0){
                    layoutPlayerController = rs.getIdentifier("slugsdk_video_player_controller",
                            "layout", packageName);
                }

                if(videoTitle ==0){
                    videoTitle = rs.getIdentifier("slugsdkVideoTitle",
                            "id", packageName);
                }

                if(backBtn ==0){
                    backBtn = rs.getIdentifier("slugsdkVideoBackBtn",
                            "id", packageName);
                }

                if(definitionList ==0){
                    definitionList = rs.getIdentifier("slugsdkVideoDefinitionList",
                            "id", packageName);
                }

                if(startPauseBtn ==0){
                    startPauseBtn = rs.getIdentifier("slugsdkVideoStartPauseBtn",
                            "id", packageName);
                }

                if(currentPlayTime ==0){

                    currentPlayTime = rs.getIdentifier("slugsdkVideoCurrentPlayTime",
                            "id", packageName);
                }

                if(totalTime ==0){
                    totalTime = rs.getIdentifier("slugsdkVideoTotalTime",
                            "id", packageName);
                }

                if(progressBar ==0){
                    progressBar = rs.getIdentifier("slugsdkVideoProgressBar",
                            "id", packageName);
                }

                if(definition ==0){
                    definition = rs.getIdentifier("slugsdkVideoDefinition",
                            "id", packageName);
                }

                if(fullScreenBtn ==0){
                    fullScreenBtn = rs.getIdentifier("slugsdkVideoFullScreenBtn",
                            "id", packageName);
                }
            }
            catch (Exception e)
            {
                SlugLog.e(TAG,e);
            }
        }
    }

    // 监听视频播放的回调接口
    public interface VideoPlayerCallback {
        /**
         * Called after the fullscreen button flips the mode, with the new value. This view itself
         * changes only the button icon and the title bar.
         */
        void onSwitchMode(boolean fullscreen);

        /**
         * Called from release after the view has been removed from the decor view.
         */
        void onViewFinish();
    }

    /**
     * Setup order matters: the player is created before the replay button and tip text are built,
     * and only then is either playback started or the notice shown. The replay listener reads
     * playerTipsText and the other fields at click time, so they may be assigned after it.
     */
    public VideoPlayerView(WeakReference<Activity> context, String vid, String title, boolean isFull, VideoPlayerCallback videoPlayerCallback) {
        super(context.get());
        try {
            SlugLog.i(TAG, "new VideoPlayerView, vid:" + vid + "; title:" + title);
            this.context = context.get();
            this.currentVid = vid;
            this.currentTitle = title;
            this.callback = videoPlayerCallback;
            // 设置播放界面背景为黑色

            this.setBackgroundColor(Color.BLACK);

                // Copies the preloaded drawables into this class's statics while holding the class
                // lock.
                synchronized (VideoPlayerView.class) {
                    playDrawable = VideoInfo.playDrawable;
                    pauseDrawable = VideoInfo.pauseDrawable;
                    enterFullscreenDrawable = VideoInfo.enterFullscreenDrawable;
                    exitFullscreenDrawable = VideoInfo.exitFullscreenDrawable;
                    progressDrawable = VideoInfo.progressDrawable;
                    loadingDrawable = VideoInfo.loadingDrawable;
                    replayDrawable = VideoInfo.replayDrawable;
                }


            decorView = (ViewGroup) this.context.getWindow().getDecorView();

            fullscreen = isFull;
            isFullscreenBeforeSwitch = isFull;

            // Must come before initCustomMediaPlayer, because addMediaPlayer does nothing while
            // playVideo is null.
            initSupperPlayer(this.context);

            replayBtn = new ImageView(this.context);
            replayBtn.setImageDrawable(replayDrawable);
            replayBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on the replay button takes one of three paths. After a failure it
                    // reloads the same vid and title. With a ready player it acts as the
                    // play/pause button, which resumes because the button is only shown while
                    // paused. Before the player exists, which is the non-Wi-Fi wait, it allows
                    // mobile data for the process, drops the notice and creates the player.
                    try {
                        replayBtn.setVisibility(View.INVISIBLE);
                        if (isPlayedFailed) {
                            reload(currentVid, currentTitle);
                        } else {
                            if (initedMediaPlayer) {
                                startPauseBtn.performClick();
                            } else {
                                allowAutoPlayInNoWifi = true;
                                playerTipsText.setVisibility(View.GONE);
                                removeView(playerTipsText);
                                initCustomMediaPlayer(currentVid, currentTitle);
                            }
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

            // The replay button is an 80 dp square at the centre of the view.
            LayoutParams lp = new LayoutParams(SlugUtil.dp2px(this.context, 80), SlugUtil.dp2px(this.context, 80));
            lp.gravity = Gravity.CENTER;
            addView(replayBtn, lp);
            replayBtn.setVisibility(View.INVISIBLE);

            // Logged before layout, so getWidth and getHeight read 0 here.
            SlugLog.i(TAG,"replayBtn position, leftMargin:" + lp.leftMargin + ";topMargin:" + lp.topMargin +
                    "width:" + lp.width + ";height:" + lp.height + ";getwidth:" + replayBtn.getWidth() + ";getHeight:" + replayBtn.getHeight());

            playerTipsText = new TextView(this.context);
            playerTipsText.setTextColor(Color.rgb(0xe6, 0xe7, 0xe8));

            // Off Wi-Fi, with no earlier permission, loading is deferred and the replay button
            // plus notice are shown. Otherwise the player is set up at once.
            if (!isWifi(this.context) && !allowAutoPlayInNoWifi) {
                replayBtn.setVisibility(View.VISIBLE);
                playerTipsText.setVisibility(View.VISIBLE);
                playerTipsText.setText("当前非WIFI网络环境，继续观看需要消耗流量");
                playerTipsText.setTextSize(12);
                playerTipsText.setGravity(Gravity.CENTER);
                playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp2.gravity = Gravity.CENTER;
                // With centre gravity, FrameLayout shifts the child down by topMargin. A 70 dp
                // offset puts the text below the 80 dp button, which reaches only 40 dp below the
                // centre.
                lp2.topMargin = SlugUtil.dp2px(this.context, 70);
                addView(playerTipsText, lp2);
            } else {
                initCustomMediaPlayer(vid, title);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns true only when SlugNetWork reports exactly "WIFI". A null type, any other type or an
     * exception all count as not Wi-Fi.
     */
    private boolean isWifi(Context context) {
        try {
            String type = SlugNetWork.getNetworkType(context);
            if (type != null && type.equals("WIFI")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * Reads the video key, platform and STDFROM from SlugConfig, then creates and initialises the
     * player. It returns early, leaving playVideo null, if the key or STDFROM is empty.
     */
    private void initSupperPlayer(Context context) {
        try {
            SlugLog.i(TAG, "start initSupperPlayer");
            if (initedSupperPlayer == false) {
                APP_KEY = SlugConfig.getInstance().getVideoKey();
                PLAT_FORM = SlugConfig.getInstance().getVideoPlatForm();
                STDFROM = SlugConfig.getInstance().getVideoStdForm();

                SlugLog.i(TAG, "start initSupperPlayer，PLAT_FORM：" + PLAT_FORM);
                if (SlugUtil.strIsEmpty(APP_KEY) || SlugUtil.strIsEmpty(STDFROM)) {
                    SlugLog.e(TAG, "video APP_KEY or STDFROM is empty");
                    return;
                }
                playVideo = new PlayVideo();
                playVideo.setMode(1);
                playVideo.init(context, PLAT_FORM, STDFROM, APP_KEY);
            } else {
                SlugLog.i(TAG, "SupperPlayer is inited");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Builds a new spinner and the player with its controller, and adds the title bar only in
     * fullscreen. It then marks the player as initialised so replay taps toggle playback, and sets
     * isPlayingBeforePause so onPrepare starts playback on its own.
     */
    private void initCustomMediaPlayer(String vid, String title) {
        try {
            SlugLog.i(TAG, "start initCustomMediaPlayer");
            loading = new ProgressBar(context);
            loading.setIndeterminateDrawable(loadingDrawable);
            addMediaPlayer(vid, title);
            if (fullscreen) {
                addPlayerTitle(title);
            }

            initedMediaPlayer = true;
            isPlayingBeforePause = true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 释放播放器资源
    public void release() {
        // Teardown runs in a fixed order. It stops the tick, releases the player, removes every
        // overlay and clears the definition state, detaches this view from the decor view,
        // notifies the callback, drops the Activity and finally clears every pending Handler task,
        // including the auto-hide and posted UI updates.
        try {
            releasePlayTimeHandler();

            if (playVideo != null) {
                playVideo.release();
            }
            if (playVideo != null && null != playVideo.getView()) {
                removeView(playVideo.getView());
            }
            if (null != playerController) {
                removeView(playerController);
                playerController = null;
            }

            // loading may already be null here if the player was never set up.
            removeView(loading);
            loading = null;

            if (null != playerTitle) {
                removeView(playerTitle);
                playerTitle = null;
            }

            definitionList = null;

            if (null != playerDefinition) {
                removeView(playerDefinition);
                playerDefinition = null;
            }

            defnInfos = null;
            definitionItemAdapter = null;
            selectedPostion = -1;
            // This view is then gone from the window. Re-showing it needs a new instance or
            // re-adding it.
            decorView.removeView(this);

            if (callback != null) {
                callback.onViewFinish();
            }

            if (null != context) {
                context = null;
            }
            if (playTimeHandler != null) {
                playTimeHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 初始化播放界面UI

    private void addPlayerUI(String title, boolean isWifiNet) {
        // Adds a freshly built controller along the bottom and schedules its auto-hide, so after a
        // load the controls disappear five seconds later unless a hide is already pending.
        try {
            LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.gravity = Gravity.BOTTOM;
            // A raw pixel value, unlike the dp conversions used for the replay button and notice.
            lp2.bottomMargin = 20;

            playerController = getPlayerUi(isWifiNet, title);
            addView(playerController, lp2);
            delayHideUi();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 初始化播放界面标题
    private void addPlayerTitle(String title) {
        // Inflates the title bar with a null root, so its layout comes only from the LayoutParams
        // below. The back button releases the view when it started in fullscreen; otherwise it
        // taps the fullscreen button, which leaves the toggled fullscreen mode.
        try {
            playerTitle = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerTitle, null);
            TextView videoTitle = playerTitle.findViewById(VideoInfo.videoTitle);
            videoTitle.setText(title);
            View backBtn = playerTitle.findViewById(VideoInfo.backBtn);
            backBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (isFullscreenBeforeSwitch) {
                            release();
                        } else {
                            fullScreenBtn.performClick();
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP;
            // Raw pixels from the top of the view.
            lp.topMargin = 32;
            addView(playerTitle, lp);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void setTitleVisible(boolean visible) {
        // Changes only the title text, not the back button. It is a no-op while no title bar
        // exists, which is the case outside fullscreen.
        try {
            if (null != playerTitle) {
                TextView videoTitle = playerTitle.findViewById(VideoInfo.videoTitle);
                int visibility = visible ? View.VISIBLE : View.INVISIBLE;
                if (null != videoTitle) {
                    videoTitle.setVisibility(visibility);
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void orienChanged(int orientation) {
        // Acts only for a view that entered fullscreen by tapping the toggle. Any orientation
        // value other than 0 taps the toggle again, returning to inline mode.
        try {
            SlugLog.i(TAG, "orienChanged:" + orientation);
            if (!isFullscreenBeforeSwitch) {
                if (fullscreen) {
                    if (orientation != 0) {
                        fullScreenBtn.performClick();
                    }
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 初始化清晰度选择列表
    private void addPlayerDefinition() {
        // Three outcomes. With no definition list it returns. When the panel already exists it
        // refreshes the adapter and shows the panel. Otherwise it builds the panel hidden, so the
        // first build from onNetInfoUpdate stays out of sight until a tap on the definition label
        // reaches the refresh path.
        try {
            SlugLog.i(TAG, "start addPlayerDefinition");

            if (defnInfos == null) {
                return;
            }

            if (null != playerDefinition && null != definitionList) {
                SlugLog.i(TAG, "addPlayerDefinition notifyDataSetChanged" + defnInfos.toString() + ";selectedPostion:" + selectedPostion);
                if (definitionItemAdapter != null) {
                    definitionItemAdapter.notifyDataSetChanged();
                    definitionItemAdapter.setSelectedItem(selectedPostion);
                }
                playerDefinition.setVisibility(View.VISIBLE);
                return;
            }

            SlugLog.i(TAG, "addPlayerDefinition defnInfos" + defnInfos.toString());

            definitionItemAdapter = new DefinitionItemAdapter(context, selectedPostion, defnInfos);

            playerDefinition = (FrameLayout) LayoutInflater.from(context)
                    .inflate(VideoInfo.layoutPlayerDefinition, null);
            playerDefinition.setVisibility(View.INVISIBLE);

            definitionList = playerDefinition.findViewById(VideoInfo.definitionList);
            definitionList.setAdapter(definitionItemAdapter);
            // The panel is 240 dp wide in fullscreen and 160 dp inline, chosen once when it is
            // built.
            LayoutParams lp = new LayoutParams(fullscreen ? SlugUtil.dp2px(context, 240) : SlugUtil.dp2px(context, 160),
                    LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT;
            addView(playerDefinition, lp);

            definitionItemAdapter.setSelectedItem(selectedPostion);
            // Sets the label to whatever string the adapter passes to onSelect.
            definitionItemAdapter.setListener(new DefinitionItemAdapter.OnSelectListener() {
                @Override
                public void onSelect(String def) {
                    definition.setText(def);
                }
            });
            // A row click switches the player to that definition, shows its first two characters,
            // records the row, closes the panel and marks playback as running. A name shorter than
            // two characters makes substring throw after switchDefinition has already run, so the
            // catch leaves the stored row and the panel as they were.
            definitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        String defn = defnInfos.get(position);

                        SlugLog.i(TAG, "getDefName:" + defn + ";position:" + position);

                        playVideo.switchDefinition(defn);
                        definition.setText(defn.substring(0, 2));
                        selectedPostion = position;
                        definitionItemAdapter.setSelectedItem(position);
                        playerDefinition.setVisibility(View.INVISIBLE);
                        isPlayingBeforePause = true;
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 5秒内未操作界面，则隐藏界面
    private void delayHideUi() {
        // Keeps at most one pending hide, and a call while one is pending does not restart the
        // timer. For example, a tap at 0 s schedules the hide for 5 s; a second tap at 4 s still
        // hides at 5 s.
        try {
            if (hideUiRunnable == null) {
                hideUiRunnable = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (null != playerController) {
                                playerController.setVisibility(View.GONE);
                            }
                            if (null != playerTitle) {
                                playerTitle.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                        // Cleared even if hiding threw, so later taps can schedule again.
                        hideUiRunnable = null;
                    }
                };

                playTimeHandler.postDelayed(hideUiRunnable, 5000);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void reload(String vid, String title) {
        // Loads a new vid into this same view. A failure notice is cleared first. A ready player
        // then has its flags reset, fullscreen set back to its starting value, every overlay and
        // all definition state torn down, and is reset and played again with a new controller.
        // Without a player, Wi-Fi is required before one is created.
        try {
            SlugLog.i(TAG, "reload, vid:" + vid + "; title:" + title);
            currentVid = vid;
            currentTitle = title;

            boolean isWifiNet = isWifi(this.context);
            if (this.isPlayedFailed) {
                playerTipsText.setVisibility(View.GONE);
                removeView(playerTipsText);
                this.isPlayedFailed = false;
            }
            if (initedMediaPlayer) {
                this.isPlayingBeforePause = true;
                // Goes back to the starting mode, so a view that toggled into fullscreen comes
                // back inline and gets no title bar below.
                this.fullscreen = this.isFullscreenBeforeSwitch;
                this.isPlaying = false;
                releasePlayTimeHandler();

                if (null != playerController) {
                    removeView(playerController);
                    playerController = null;
                }
                // The spinner object is kept, so later buffering events can add it again through
                // startLoading.
                removeView(loading);

                if (null != playerTitle) {
                    removeView(playerTitle);
                    playerTitle = null;
                }
                definitionList = null;
                if (null != playerDefinition) {
                    removeView(playerDefinition);
                    playerDefinition = null;
                }
                defnInfos = null;
                definitionItemAdapter = null;
                selectedPostion = -1;
                // Lets the next onNetInfoUpdate build a panel for the new video's definitions.
                addedPlayerDefinition = false;

                replayBtn.setVisibility(View.INVISIBLE);

                if (playVideo != null) {
                    playVideo.reset();
                    VideoParam param = new VideoParam();
                    param.vid = vid;
                    param.platform = PLAT_FORM;
                    param.videoDefine = VIDEO_DEFINE;
                    playVideo.play(context, param);
                }
                // Rebuilds the controller, and the title bar when the view goes back to
                // fullscreen.
                addPlayerUI(title, isWifiNet);
                if (fullscreen) {
                    addPlayerTitle(title);
                }
            } else {
                // Still off Wi-Fi: the notice and replay button stay, and only a replay tap can
                // start loading.
                if (!isWifiNet) {
                    return;
                }
                replayBtn.setVisibility(View.INVISIBLE);
                playerTipsText.setVisibility(View.GONE);
                removeView(playerTipsText);
                initCustomMediaPlayer(vid, title);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void pause() {
        // Remembers whether playback was running. If it was, it pauses through the play/pause
        // button so the icon, tick and replay button stay in step.
        try {
            if (enterBackground) {
                return;
            }
            isPlayingBeforePause = isPlaying;
            if (isPlayingBeforePause) {
                startPauseBtn.performClick();
            }
            enterBackground = true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void start() {
        // Resumes through the play/pause button only if playback was running when pause was
        // called. It then clears the background flag so the next pause works again.
        try {
            if (!enterBackground) {
                return;
            }

            if (isPlayingBeforePause) {
                startPauseBtn.performClick();
            }

            enterBackground = false;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 初始化播放器
    public void addMediaPlayer(String vid, String title) {
        // Does nothing while playVideo is null. Otherwise it creates the player view, registers
        // the listener, shows the spinner, starts playing the vid and puts the video view under
        // the overlays. It builds the controller last, so controller fields such as progressBar
        // exist before any posted callback reads them.
        try {
            SlugLog.i(TAG, "start addMediaPlayer");
            final boolean isWifiNet = isWifi(context);
            if (playVideo != null) {

                playVideo.createPlayVideo(context);

                playVideo.setPlayListener(new IPlayVideo.OnPlayListener() {
                    @Override
                    public void onPrepare() {
                        // Auto-start needs three things: a player that was set up, a wish to play,
                        // and not being in the background. All UI work is posted to
                        // playTimeHandler.
                        try {
                            SlugLog.i(TAG, "start onVideoPrepared");
                            // A prepare that arrives while backgrounded does not start playback:
                            // it takes the branch below, which shows the duration and the replay
                            // button.
                            if (isPlayingBeforePause && initedMediaPlayer && !enterBackground) {
                                playVideo.start();
                                isPlaying = true;

                                playTimeHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // For example, a duration of 95000 ms sets the seek
                                            // bar maximum to 95000 and shows "01:35".
                                            final long totalMillSec = playVideo.getDurationMs();
                                            progressBar.setMax((int) totalMillSec);
                                            totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR,
                                                    totalMillSec / 1000 / 60, totalMillSec / 1000 % 60));
                                            removeView(loading);
                                        } catch (Exception e) {
                                            SlugLog.e(TAG, e);
                                        }
                                    }
                                });
                                // Starts the one-second tick only on the auto-start path.
                                startPlayTimeHandler();
                            } else {
                                // Without auto-start, only the duration is shown. The controls are
                                // hidden and the replay button appears; a replay tap then reaches
                                // the play/pause button, which starts playback because isPlaying
                                // is still false.
                                playTimeHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            final long totalMillSec = playVideo.getDurationMs();
                                            progressBar.setMax((int) totalMillSec);
                                            totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR,
                                                    totalMillSec / 1000 / 60, totalMillSec / 1000 % 60));
                                            removeView(loading);
                                            if (null != playerController) {
                                                playerController.setVisibility(View.GONE);
                                            }
                                            if (null != playerTitle) {
                                                playerTitle.setVisibility(View.GONE);
                                            }
                                            replayBtn.setVisibility(View.VISIBLE);
                                        } catch (Exception e) {
                                            SlugLog.e(TAG, e);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height) {

                    }

                    @Override
                    public void onCompletion() {

                    }

                    @Override
                    public void onError(int errorType) {
                        // Clears every overlay except the replay button and shows the failure
                        // text. It sets isPlayedFailed so the next replay tap reloads the same
                        // vid.
                        playTimeHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (null != playerController) {
                                        removeView(playerController);
                                        playerController = null;
                                    }
                                    // The spinner object is only detached, not nulled, so a reload
                                    // can reuse it.
                                    if (null != loading) {
                                        removeView(loading);
                                    }

                                    if (null != playerTitle) {
                                        removeView(playerTitle);
                                        playerTitle = null;
                                    }
                                    definitionList = null;
                                    if (null != playerDefinition) {
                                        removeView(playerDefinition);
                                        playerDefinition = null;
                                    }

                                    replayBtn.setVisibility(View.VISIBLE);
                                    playerTipsText.setVisibility(View.VISIBLE);
                                    playerTipsText.setText("播放失败，请重试");
                                    playerTipsText.setTextSize(12);
                                    playerTipsText.setGravity(Gravity.CENTER);
                                    playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                    LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    lp2.gravity = Gravity.CENTER;
                                    lp2.topMargin = SlugUtil.dp2px(context, 70);
                                    addView(playerTipsText, lp2);
                                    isPlayedFailed = true;
                                } catch (Exception e) {
                                    SlugLog.e(TAG, "setOnErrorListener:" + e);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSeekComplete() {

                    }

                    @Override
                    public void onNetInfoUpdate(final List<String> defInfos,final String currentDef) {
                        try {
                            SlugLog.i(TAG, "start onTVideoNetInfoUpdate");

                            defnInfos = defInfos;

                            playTimeHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        definition.setText(currentDef.substring(0, 2));
                                        definition.setVisibility(View.VISIBLE);
                                        if (defnInfos != null) {
                                            for (int i = 0; i < defnInfos.size(); i++) {
                                                if (defnInfos.get(i).equalsIgnoreCase(currentDef)) {
                                                    selectedPostion = i;
                                                }
                                            }
                                        } else {
                                            SlugLog.e(TAG, "defnInfos is null");
                                        }
                                        SlugLog.i(TAG, "onTVideoNetInfoUpdate selectedPostion:" + selectedPostion);

                                        // Builds the panel once per video; reload clears the flag
                                        // for the new video.
                                        if (!addedPlayerDefinition) {
                                            addedPlayerDefinition = true;
                                            addPlayerDefinition();
                                        }
                                    } catch (Exception e) {
                                        SlugLog.e(TAG, "setOnTVideoNetInfoUpdateListener error:" + e);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }

                    // Only states 1 and 3 are handled; any other value is ignored.
                    @Override
                    public void onPlayInfoUpdate(int state) {
                        // 1: buffering finished, 3: buffering started
                        switch (state){
                            case 1:
                                try {
                                    finishLoading();
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                }
                                break;
                            case 3:
                                try {
                                    startLoading();
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                }
                                break;
                        }
                    }
                });

                // Shown before play is called. It stays until a state 1 event, onPrepare or an
                // error removes it.
                startLoading();
                VideoParam param = new VideoParam();
                param.vid = vid;
                param.platform = PLAT_FORM;
                param.videoDefine = VIDEO_DEFINE;

                playVideo.play(context, param);

                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;

                View videoView = playVideo.getView();
                if (videoView != null){
                    // Index 0 puts the video under the replay button, tip text and spinner that
                    // were already added.
                    addView(videoView, 0, lp);
                    SlugLog.i(TAG, "videoView index:" + this.indexOfChild(videoView));
                }
                // A tap on the video does something only while playing. It reveals the controller
                // and title, schedules a hide if none is pending and closes the definition panel.
                // While paused, the controls stay hidden and only the replay button shows.
                if (videoView != null) videoView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (isPlaying) {
                                if (null != playerController) {
                                    playerController.setVisibility(View.VISIBLE);
                                }

                                if (null != playerTitle) {
                                    playerTitle.setVisibility(View.VISIBLE);
                                }
                                delayHideUi();

                                if (null != playerDefinition) {
                                    playerDefinition.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
                // Added last so the controller draws above the video and spinner.
                addPlayerUI(title, isWifiNet);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 开始播放时转菊花设置
    private void startLoading() {
        // Removing before adding keeps the spinner on top and avoids the IllegalStateException
        // that addView throws for a view that already has a parent.
        try {
            SlugLog.i(TAG, "start startLoading");
            playTimeHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        removeView(loading);
                        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        addView(loading, lp);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Detaches the spinner on the handler's thread; the spinner object is kept for the next
     * buffering event.
     */
    private void finishLoading() {
        try {
            SlugLog.i(TAG, "start finishLoading");
            playTimeHandler.post(new Runnable() {

                @Override
                public void run() {
                    removeView(loading);
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 取消定时更新任务
    private void releasePlayTimeHandler() {
        // Cancels only the progress tick. A pending auto-hide and posted UI updates stay queued.
        try {
            SlugLog.i(TAG, "start releasePlayTimeHandler");
            if (playTimeHandler != null && playTimeRunnable != null) {
                try {
                    playTimeHandler.removeCallbacks(playTimeRunnable);
                    playTimeRunnable = null;
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 开始定时更新任务
    private void startPlayTimeHandler() {
        // Cancels any earlier tick first so only one chain runs. The first update comes one second
        // after the call, and each run then posts itself again. An exception in a run stops the
        // chain, because the re-post sits after the setters inside the same try.
        try {
            releasePlayTimeHandler();
            playTimeRunnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        // Despite its name, this variable holds the current position in
                        // milliseconds, for example 61500 shows "01:01".
                        long totalMillSec = playVideo.getCurrentPositionMs();
                        currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, totalMillSec / 1000 / 60,
                                totalMillSec / 1000 % 60));
                        progressBar.setProgress((int) totalMillSec);
                        playTimeHandler.postDelayed(this, ONE_SECOND);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            };
            playTimeHandler.postDelayed(playTimeRunnable, ONE_SECOND);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Grows the view's hit area in the parent's coordinates by expandSpace pixels on each side.
     * For example, a 40×40 button at (100,10) becomes (97,7)-(143,53). A parent holds only one
     * TouchDelegate, so this replaces any earlier one.
     */
    private void setTouchDelegate(final View view, final int expandSpace) {
        try {
            SlugLog.i(TAG, "start setTouchDelegate");
            final View parentView = (View) view.getParent();
            final Rect bounds = new Rect();
            view.getHitRect(bounds);
            bounds.top -= expandSpace;
            bounds.bottom += expandSpace;
            bounds.left -= expandSpace;
            bounds.right += expandSpace;
            parentView.setTouchDelegate(new TouchDelegate(bounds, view));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private LinearLayout getPlayerUi(boolean isWifiNet, final String title) {
        // Inflates a new controller and points the startPauseBtn, time, seek bar, definition and
        // fullscreen fields at its views, so they always refer to the newest controller. The inner
        // catch still returns a partly wired controller; null comes back only if inflating throws.
        try {
            SlugLog.i(TAG, "start getPlayerUi");
            LinearLayout playerController = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerController, null);
            try {
                startPauseBtn = playerController.findViewById(VideoInfo.startPauseBtn);
                // Starts with the pause icon, which matches playback that onPrepare starts on its
                // own.
                startPauseBtn.setImageDrawable(pauseDrawable);
                startPauseBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            SlugLog.i(TAG, "start startPauseBtn click");
                            // In the handlers below, playerController is the local, inflated
                            // controller captured here, while the definition handler reads the
                            // field through VideoPlayerView.this.
                            if (isPlaying) {

                                // Pausing shows the replay button, pauses the player, swaps in the
                                // play icon, stops the tick and hides every overlay. Resuming
                                // reverses this and marks playback as wanted.
                                replayBtn.setVisibility(View.VISIBLE);

                                playVideo.pause();
                                startPauseBtn.setImageDrawable(playDrawable);
                                releasePlayTimeHandler();
                                if (null != playerController) {
                                    playerController.setVisibility(View.GONE);
                                }
                                if (null != playerTitle) {
                                    playerTitle.setVisibility(View.GONE);
                                }
                                if (null != playerDefinition) {
                                    playerDefinition.setVisibility(View.GONE);
                                }
                            } else {
                                replayBtn.setVisibility(View.INVISIBLE);

                                playVideo.start();
                                startPauseBtn.setImageDrawable(pauseDrawable);
                                startPlayTimeHandler();
                                isPlayingBeforePause = true;
                            }
                            // Flipped last, so an exception before this line leaves isPlaying
                            // unchanged.
                            isPlaying = !isPlaying;
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
                currentPlayTime = playerController.findViewById(VideoInfo.currentPlayTime);
                totalTime = playerController.findViewById(VideoInfo.totalTime);
                progressBar = playerController.findViewById(VideoInfo.progressBar);
                progressBar.setThumb(progressDrawable);
                progressBar.setThumbOffset(0);

                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Seeks once, when the drag ends, to the last position the user dragged
                        // to.
                        try {
                            playVideo.seekTo(currentPostion);
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags change the stored seek target and the shown time.
                        // setProgress calls from the tick arrive with fromUser false and are
                        // ignored here.
                        if (fromUser) {
                            try {
                                currentPostion = progress;
                                currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, progress / 1000 / 60,
                                        progress / 1000 % 60));
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }
                    }
                });

                progressBar.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Returning false lets the seek bar handle every touch itself.
                        return false;
                    }
                });
                definition = playerController.findViewById(VideoInfo.definition);
                definition.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Hides the controller and title before opening the definition panel, so
                        // the panel does not sit over them.
                        try {
                            if (null != VideoPlayerView.this.playerController) {
                                VideoPlayerView.this.playerController.setVisibility(View.GONE);
                            }
                            if (null != playerTitle) {
                                playerTitle.setVisibility(View.GONE);
                            }
                            addPlayerDefinition();
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
                fullScreenBtn = playerController.findViewById(VideoInfo.fullScreenBtn);
                // The icon reflects the current mode: exit in fullscreen, enter when inline.
                if (fullscreen) {
                    fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
                } else {
                    fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
                }
                fullScreenBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // For a view that started in fullscreen this closes it. Otherwise it swaps
                        // the icon, removes or adds the title bar, flips fullscreen and reports
                        // the new value through onSwitchMode.
                        try {
                            SlugLog.i(TAG, "start fullScreenBtn click");

                            if (isFullscreenBeforeSwitch) {
                                release();
                            } else {

                                if (fullscreen) {
                                    fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
                                    if (null != playerTitle) {
                                        removeView(playerTitle);
                                        playerTitle = null;
                                    }
                                } else {
                                    fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
                                    addPlayerTitle(title);
                                }
                                fullscreen = !fullscreen;
                                if (callback != null) {
                                    callback.onSwitchMode(fullscreen);
                                }
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
                // Adds 3 pixels around the small fullscreen button, once the controller has been
                // added and laid out.
                final View fullScreen = fullScreenBtn;
                fullScreen.post(new Runnable() {
                    @Override
                    public void run() {
                        setTouchDelegate(fullScreen, 3);
                    }
                });
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
            return playerController;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    private class PositionParameter {

        public int leftMargin = 0;
        public int topMargin = 0;
        public int width = 0, height = 0;

    }

    private boolean isPortraitFullscreen = false;
}
