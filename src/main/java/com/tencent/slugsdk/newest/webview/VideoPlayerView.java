/*
 * Builds an inline or fullscreen video player as a FrameLayout that wraps an IPlayVideo engine and
 * draws its own controls on top. The constructor copies shared drawables from VideoInfo and sets
 * up the engine through initSupperPlayer. On WiFi, or once non-WiFi play has been allowed earlier
 * in the process, it starts playback through initCustomMediaPlayer and addMediaPlayer; otherwise
 * it waits behind a replay button. Engine callbacks post their view changes to playTimeHandler,
 * which also runs the one-second progress tick and the five-second auto-hide of the controls.
 * VideoInfo.setResourceFn must run before any instance is built, and release tears everything down
 * and reports onViewFinish.
 */
package com.tencent.slugsdk.newest.webview;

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
import com.tencent.slugsdk.newest.webview.adapter.DefinitionItemAdapter;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoPlayerView extends FrameLayout
{
    private static final String TAG = "VideoPlayerView";

    /**
     * Minutes and seconds only, each padded to at least two digits; minutes are not folded into
     * hours, so 100 minutes prints as 100:00.
     */
    private static final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";
    /**
     * Interval of the progress tick, in milliseconds.
     */
    private static final int ONE_SECOND = 1000;

    /**
     * Checked by initSupperPlayer; while it is false, that method builds a new engine for each
     * view.
     */
    private static boolean initedSupperPlayer = false;
    /*
     * 是否允许在非WiFi环境下，允许播放
     */
    private static boolean allowAutoPlayInNoWifi = false;

    /**
     * Shared icons copied from VideoInfo in the constructor; being static, every view in the
     * process uses the same Drawable objects.
     */
    private static Drawable playDrawable;
    private static Drawable pauseDrawable;
    private static Drawable enterFullscreenDrawable;
    private static Drawable exitFullscreenDrawable;
    private static Drawable progressDrawable;
    private static Drawable loadingDrawable;
    private static Drawable replayDrawable;

    /**
     * Bound to the views of the latest controller inflated by getPlayerUi, like progressBar,
     * currentPlayTime, totalTime and definition below; they stay null until a player UI exists and
     * are rebound on each addPlayerUI.
     */
    private ImageView startPauseBtn = null;
    private SeekBar progressBar = null;
    private TextView currentPlayTime = null;
    private TextView totalTime = null;
    private TextView definition = null;

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the view; every engine callback routes its view changes through it, and it also
     * carries the progress tick and the hide timer.
     */
    private Handler playTimeHandler = new Handler();
    /**
     * The self-reposting progress tick; non-null from startPlayTimeHandler until
     * releasePlayTimeHandler cancels it.
     */
    private Runnable playTimeRunnable = null;
    /**
     * Pending auto-hide task; non-null while one is scheduled, which stops delayHideUi from
     * scheduling a second.
     */
    private Runnable hideUiRunnable = null;

    /**
     * Playing state as this view tracks it: set true when prepare auto-starts playback and flipped
     * by every start/pause button click.
     */
    private boolean isPlaying = false;

    /**
     * The hosting activity, read once from the WeakReference in the constructor and then held
     * directly until release clears it.
     */
    private Activity context = null;

    private LinearLayout playerController = null;
    private LinearLayout playerTitle = null;
    private FrameLayout playerDefinition = null;

    private boolean fullscreen = false;  // true:全屏，false：非全屏
    /**
     * Whether playback should run: pause records the playing state here for start to restore, and
     * onPrepare auto-starts only while it is true.
     */
    private boolean isPlayingBeforePause = true;
    private ImageView fullScreenBtn = null;
    private boolean isFullscreenBeforeSwitch = false;  // true:全屏打开，false：非全屏打开
    /**
     * The window decor view; release removes this view from it, so the view is expected to be
     * attached there.
     */
    private ViewGroup decorView = null;

    /**
     * Spinner created in initCustomMediaPlayer and attached or detached by startLoading,
     * finishLoading, the prepare callback and teardown.
     */
    private ProgressBar loading = null;
    /**
     * Seek target in milliseconds, written while the user drags the seek bar and sent to the
     * engine when the drag ends.
     */
    private int currentPostion = 0;

    /**
     * Index into defnInfos of the active definition; -1 means none is known, and reload and
     * release reset it to -1.
     */
    private int selectedPostion = -1;
    /**
     * Definition names reported through onNetInfoUpdate; addPlayerDefinition returns at once while
     * this is null.
     */
    private List<String> defnInfos = null;
    private ListView definitionList = null;
    private DefinitionItemAdapter definitionItemAdapter = null;
    /**
     * Set by pause and cleared by start, so a repeated pause or start acts only once.
     */
    private boolean enterBackground = false;
    private ImageView replayBtn = null;

    /**
     * Set by initCustomMediaPlayer after addMediaPlayer returns; until then the replay button
     * builds the player instead of toggling playback.
     */
    private boolean initedMediaPlayer = false;
    /**
     * Limits building the definition panel to the first onNetInfoUpdate per video; reload clears
     * it.
     */
    private boolean addedPlayerDefinition = false;

    private TextView playerTipsText = null;

    private String currentVid = null;
    private String currentTitle = null;
    /**
     * Set by the engine error callback; the next replay click then reloads the current video, and
     * reload clears the failure tip.
     */
    private boolean isPlayedFailed = false;

    private IPlayVideo playVideo = null;
    private VideoPlayerCallback callback= null;

    private boolean isPortraitFullscreen = false;

    /**
     * Engine settings read from SlugConfig in initSupperPlayer; PLAT_FORM is also sent with every
     * play request.
     */
    private String APP_KEY = null;
    private int PLAT_FORM = 0;
    private String STDFROM = null;

    /**
     * Definition requested in every VideoParam built by addMediaPlayer and reload.
     */
    private final String VIDEO_DEFINE = "shd";

    /**
     * Builds the view and either starts playback at once or shows the replay button with a tip
     * text and waits for a tap. Everything runs inside one try, so a failure part-way leaves a
     * partly built view with the error only logged.
     */
    public VideoPlayerView(WeakReference<Activity> context, String vid, String title, boolean fullscreen, VideoPlayerCallback callback) {
        super(context.get());

        try
        {
            SlugLog.i(TAG, "new VideoPlayerView, vid:" + vid + "; title:" + title);
            this.context = context.get();

            currentVid = vid;
            currentTitle = title;
            this.callback = callback;

            setBackgroundColor(Color.BLACK);

            // Guarded by the class lock because these fields are static and shared with every
            // other instance; VideoInfo.setResourceFn must have run first, or they are copied as
            // null.
            synchronized(VideoPlayerView.class)
            {
                playDrawable = VideoInfo.playDrawable;
                pauseDrawable = VideoInfo.pauseDrawable;
                enterFullscreenDrawable = VideoInfo.enterFullscreenDrawable;
                exitFullscreenDrawable = VideoInfo.exitFullscreenDrawable;
                progressDrawable = VideoInfo.progressDrawable;
                loadingDrawable = VideoInfo.loadingDrawable;
                replayDrawable = VideoInfo.replayDrawable;
            }

            // Kept for release, which detaches this view from the decor view.
            decorView = (ViewGroup)this.context.getWindow().getDecorView();

            // Both start equal: fullscreen tracks the current mode, while isFullscreenBeforeSwitch
            // keeps the opening mode and decides whether the fullscreen and back buttons switch
            // modes or close the player.
            this.fullscreen = fullscreen;
            this.isFullscreenBeforeSwitch = fullscreen;

			// Creates the engine before any UI; if the config lacks a key or STDFROM, playVideo
			// stays null and addMediaPlayer later adds nothing.
			initSupperPlayer(this.context);

            replayBtn = new ImageView(this.context);
            replayBtn.setImageDrawable(replayDrawable);
            replayBtn.setOnClickListener(
                    new OnClickListener()
                    {
                        @Override
                        public void onClick(View view) {
                            try {
                                replayBtn.setVisibility(View.INVISIBLE);
                                if (isPlayedFailed) // 播放失败后重新播放
                                {
                                    reload(currentVid, currentTitle);
                                    return;
                                }

                                if (initedMediaPlayer)  // 切换播放/暂停状态
                                {
                                    startPauseBtn.performClick();
                                    return;
                                } else  // 切换网络环境后手动重新播放
                                {
                                    // 允许非WiFi网络时，也自动播放
                                    allowAutoPlayInNoWifi = true;
                                    playerTipsText.setVisibility(View.GONE);
                                    removeView(playerTipsText);
                                    initCustomMediaPlayer(currentVid, currentTitle);
                                }
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }
                    });

            // 80 by 80 dp, centred over the video; it is added before the video view, which later
            // goes in at index 0 beneath it.
            LayoutParams replayBtnparams = new LayoutParams(SlugUtil.dp2px(this.context, 80), SlugUtil.dp2px(this.context, 80));
            replayBtnparams.gravity = Gravity.CENTER;
            this.addView(replayBtn, replayBtnparams);
            replayBtn.setVisibility(View.INVISIBLE);

            // getWidth and getHeight read 0 here because no layout pass has run yet.
            SlugLog.i(TAG, "replayBtn position, leftMargin:" + replayBtnparams.leftMargin + ";topMargin:" +
                    replayBtnparams.topMargin + "width:" + replayBtnparams.width + ";height:" + replayBtnparams.height +
                    ";getwidth:" + replayBtn.getWidth() + ";getHeight:" + replayBtn.getHeight());

            // Created in every case, because the error callback and reload use this same TextView
            // even when playback started at once.
            playerTipsText = new TextView(this.context);
            playerTipsText.setTextColor(Color.rgb(230, 231, 232));

            if (isWifi(this.context) || allowAutoPlayInNoWifi)
            {
                initCustomMediaPlayer(vid, title);
            }
            else
            {
                replayBtn.setVisibility(View.VISIBLE);
                playerTipsText.setVisibility(View.VISIBLE);
                playerTipsText.setText("当前非WIFI网络环境，继续观看需要消耗流量");
                playerTipsText.setTextSize(12);
                playerTipsText.setGravity(Gravity.CENTER);
                playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                LayoutParams textBtnparams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textBtnparams.gravity = Gravity.CENTER;
                // Shifted 70 dp below centre so the tip sits under the replay button, which
                // reaches 40 dp below centre.
                textBtnparams.topMargin = SlugUtil.dp2px(this.context, 70);
                this.addView(playerTipsText, textBtnparams);
            }
        }
        catch(Exception e)
        {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * Builds the spinner before addMediaPlayer, which shows it straight away through startLoading,
     * then adds the title when opening fullscreen. initedMediaPlayer is set afterwards even if
     * addMediaPlayer added nothing because playVideo is null.
     */
    private void initCustomMediaPlayer(String vid, String title) {
        try {
            SlugLog.i(TAG, "start initCustomMediaPlayer");

            loading = new ProgressBar(this.context);
            loading.setIndeterminateDrawable(loadingDrawable);

            addMediaPlayer(vid, title);  // 创建播放器

            if (fullscreen)  // 如果全屏打开，需要显示标题
                addPlayerTitle(title);

            initedMediaPlayer = true;
            // Reset so the coming prepare callback auto-starts playback.
            isPlayingBeforePause = true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * True only when SlugNetWork reports exactly "WIFI"; a null type, any other value or an
     * exception all count as not WiFi.
     */
    private boolean isWifi(Context cxt)
    {
        try
        {
            String networktype = SlugNetWork.getNetworkType(cxt);

            if( null != networktype && networktype.equals("WIFI"))  // 是wifi网络
            {
               return true;
            }
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }

        return false;
    }

    /**
     * Reads the key, platform and STDFROM into this instance's fields, then creates a PlayVideo
     * engine in mode 1 and initialises it with them. An empty key or STDFROM logs an error and
     * returns before the engine exists. The fields are only read inside the first branch, so they
     * keep their defaults whenever that branch is skipped.
     */
    private void initSupperPlayer(Context context)
    {
        try
        {
            SlugLog.i(TAG, "start initSupperPlayer");
            if(false == initedSupperPlayer)
            {
                APP_KEY = SlugConfig.getInstance().getVideoKey();
                PLAT_FORM = SlugConfig.getInstance().getVideoPlatForm();
                STDFROM = SlugConfig.getInstance().getVideoStdForm();
                SlugLog.i(TAG, "start initSupperPlayer，PLAT_FORM：" + PLAT_FORM);
                if(SlugUtil.strIsEmpty(APP_KEY)||SlugUtil.strIsEmpty(STDFROM))
                {
                    SlugLog.e(TAG, "video APP_KEY or STDFROM is empty");
                    return;
                }
                playVideo = new PlayVideo();
                playVideo.setMode(1);
                playVideo.init(context, PLAT_FORM, STDFROM, APP_KEY);
            }
            else
            {
                SlugLog.i(TAG, "SupperPlayer is inited");
            }
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Stops the progress tick before releasing the engine, since the tick reads the engine's
     * position; then removes every overlay, clears definition state, detaches this view from the
     * decor view and calls onViewFinish.
     */
    public void release()
    {
        try
        {
            releasePlayTimeHandler();

            if(playVideo != null)
            {
                playVideo.release();
            }

            if (playVideo != null && playVideo.getView() != null)
                this.removeView(playVideo.getView());

            if (playerController != null)
            {
                this.removeView(playerController);
                playerController = null;
            }

            this.removeView(loading);
            loading = null;

            if (playerTitle != null)
            {
                this.removeView(playerTitle);
                playerTitle = null;
            }
            definitionList = null;
            if (playerDefinition != null)
            {
                this.removeView(playerDefinition);
                playerDefinition = null;
            }

            defnInfos = null;
            definitionItemAdapter = null;
            selectedPostion = -1;

            // Detaching happens before onViewFinish, so the callback runs with the view already
            // gone.
            decorView.removeView(this);

            if (callback != null)
            {
                callback.onViewFinish();
            }

            if (context != null)
                context = null;

            if(playTimeHandler != null)
            {
                // Passing null drops every queued callback and message of this handler, including
                // a pending auto-hide and engine updates posted but not yet run.
                playTimeHandler.removeCallbacksAndMessages(null);
            }
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Adds a freshly inflated controller along the bottom and starts the five-second hide timer.
     * Each call rebinds the start/pause, time, seek bar, definition and fullscreen fields to the
     * new controller, so callers remove the previous controller first. The 20 here and the 32 of
     * the title are raw pixels, unlike the dp-converted sizes elsewhere.
     */
    private void addPlayerUI(String title, boolean isWifi)
    {
        try
        {
            LayoutParams controllerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            controllerParams.gravity = Gravity.BOTTOM;
            controllerParams.bottomMargin = 20;
            playerController = getPlayerUi(isWifi, title);
            this.addView(playerController, controllerParams);

            // 延时5秒将播放控制栏隐藏
            delayHideUi();
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }
    }

    /*
     *  添加标题
     */
    private void addPlayerTitle(String title)
    {
        try
        {
            // Inflates the title bar, sets the text and wires the back button, then adds the bar
            // at the top. The back button closes the player when it opened fullscreen and
            // otherwise clicks the fullscreen button, which returns to inline mode and removes
            // this title.
            playerTitle = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerTitle, null);

            TextView videoTitle = (TextView)(playerTitle.findViewById(VideoInfo.videoTitle));
            videoTitle.setText(title);

            View backBtn = playerTitle.findViewById(VideoInfo.backBtn);
            backBtn.setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                if(isFullscreenBeforeSwitch)
                                {
                                    release();
                                }
                                else
                                {
                                    fullScreenBtn.performClick();
                                }

                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }

                        }
                    });

            LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.TOP;
            titleParams.topMargin = 32;
            this.addView(playerTitle, titleParams);
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Affects only the title text, not the bar or back button; INVISIBLE keeps its space. Does
     * nothing before a title bar exists.
     */
    public void setTitleVisible(boolean isShow)
    {
        try
        {
            if (playerTitle != null)
            {
                TextView titleTextView = (TextView) (playerTitle.findViewById(VideoInfo.videoTitle));
                if (titleTextView != null)
                {
                    titleTextView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }
    }

    /*
     *  屏幕方向发生回调
     */
    public void orienChanged(int orientation)
    {
        try
        {
            // Acts only when the player opened inline and was switched to fullscreen; the click
            // goes through the fullscreen listener, so the title is removed and
            // onSwitchMode(false) is reported.
            SlugLog.i(TAG, "orienChanged:" + orientation);
            // 非全屏打开但当前处于全屏时，方向值非0则退出全屏
            if(!isFullscreenBeforeSwitch && fullscreen && orientation != 0)
            {
                fullScreenBtn.performClick();
            }
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }
    }

    /*
     *  清晰度选择
     */
    private void addPlayerDefinition()
    {
        try
        {
            // Two paths: if the panel exists, refresh the adapter and show it; otherwise build it
            // hidden. The first call comes from onNetInfoUpdate and leaves the panel invisible, so
            // a later tap on the definition label takes the first path and makes it visible. The
            // width, 240 dp fullscreen or 160 dp inline, is fixed when the panel is built.
            SlugLog.i(TAG, "start addPlayerDefinition");

            if(defnInfos == null) {
                return;
            }

            if (playerDefinition != null && definitionList != null) // 不用重新加载
            {
                SlugLog.i(TAG, "addPlayerDefinition notifyDataSetChanged" + defnInfos.toString()
                        + ";selectedPostion:" + selectedPostion);
                if(definitionItemAdapter != null) {

                    definitionItemAdapter.notifyDataSetChanged();
                    definitionItemAdapter.setSelectedItem(selectedPostion);
                }

                playerDefinition.setVisibility(View.VISIBLE);

                return;
            }

            SlugLog.i(TAG, "addPlayerDefinition defnInfos" + defnInfos.toString());
            definitionItemAdapter = new DefinitionItemAdapter(context, selectedPostion, defnInfos);

            playerDefinition = (FrameLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerDefinition, null);

            playerDefinition.setVisibility(View.INVISIBLE);

            definitionList = playerDefinition.findViewById(VideoInfo.definitionList);
            definitionList.setAdapter(definitionItemAdapter);

            LayoutParams definitionParams = new LayoutParams(fullscreen ? SlugUtil.dp2px(context, 240) : SlugUtil.dp2px(context, 160), ViewGroup.LayoutParams.MATCH_PARENT);
            definitionParams.gravity = Gravity.RIGHT;
            this.addView(playerDefinition, definitionParams);

            definitionItemAdapter.setSelectedItem(selectedPostion);
            // Shows the full name, while the item click below and onNetInfoUpdate show only the
            // first two characters.
            definitionItemAdapter.setListener(new DefinitionItemAdapter.OnSelectListener(){

                @Override
                public void onSelect(String definiton) {
                    definition.setText(definiton);

                }
            });
            definitionList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                                  {

                                                      @Override
                                                      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                                      {
                                                          try {
                                                              // position indexes defnInfos directly, so the list
                                                              // must match what the adapter shows. The label then
                                                              // takes the first two characters, so "shd" shows as
                                                              // "sh"; a name shorter than two characters throws
                                                              // after the switch request and is logged before the
                                                              // selection is stored.
                                                              String defn = defnInfos.get(position);
                                                              SlugLog.i(TAG, "getDefName:" + defn + ";position:" + position);
                                                              playVideo.switchDefinition(defn);

                                                              definition.setText(defn.substring(0, 2));
                                                              selectedPostion = position;
                                                              definitionItemAdapter.setSelectedItem(position);
                                                              playerDefinition.setVisibility(View.INVISIBLE);
                                                              // Marks playback to resume, so a following onPrepare
                                                              // auto-starts it.
                                                              isPlayingBeforePause = true;

                                                          } catch (Exception e) {
                                                              SlugLog.e(TAG, e);
                                                          }
                                                      }
                                                  }
            );
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }
    }

    /*
     * 延时5秒将播放控制栏隐藏
     */
    private void delayHideUi()
    {
        try
        {
            // Schedules at most one hide at a time: while one is pending, further calls do
            // nothing, so the timer is not extended. A tap at 0 s hides at 5 s, and a second tap
            // at 3 s still hides at 5 s, not 8 s. The runnable clears the field itself, so the
            // next call after it runs schedules anew.
            if (hideUiRunnable == null)
            {
                hideUiRunnable = new Runnable() {

                    @Override
                    public void run() {
                        try
                        {
                            if(playerController != null)
                                playerController.setVisibility(View.GONE);
                            if(playerTitle != null)
                                playerTitle.setVisibility(View.GONE);
                        }
                        catch (Exception e)
                        {
                            SlugLog.e(TAG, e);
                        }

                        // 重置runnable对象
                        hideUiRunnable = null;
                    }
                };
                playTimeHandler.postDelayed(hideUiRunnable, 5000L);
            }
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * Switches to another video in place. With a player already built, it resets flags, mode and
     * tick, strips every overlay and definition state, resets the engine and plays the new vid,
     * then rebuilds the controller and, when the opening mode was fullscreen, the title. Without a
     * player it builds one only on WiFi, whatever allowAutoPlayInNoWifi holds.
     */
    public void reload(String vid, String title)
    {
        try
        {
            SlugLog.i(TAG, "reload, vid:" + vid + "; title:" + title);

            currentVid = vid;
            currentTitle = title;
            // Read once up front because both branches need it.
            boolean isWifi = isWifi(context);

            // Clears the failure tip and flag so the replay button goes back to its normal role
            // for the new attempt.
            if (isPlayedFailed)
            {
                playerTipsText.setVisibility(View.GONE);
                removeView(playerTipsText);
                isPlayedFailed = false;
            }

            // 已初始化播放器，重新播放
            if (initedMediaPlayer)
            {
                isPlayingBeforePause = true;
                // The mode returns to how the view opened, undoing any switch by the user;
                // addPlayerUI reads fullscreen, so the new fullscreen icon matches.
                fullscreen = isFullscreenBeforeSwitch;
                isPlaying = false;

                // 释放播放记时handler
                releasePlayTimeHandler();

                if (playerController != null)
                {
                    removeView(playerController);
                    playerController = null;
                }

               // The spinner is only detached, not cleared, so later loading updates can show it
               // again.
               removeView(loading);


                if (playerTitle != null)
                {
                    removeView(playerTitle);
                    playerTitle = null;
                }
                definitionList = null;
                if (playerDefinition != null)
                {
                    removeView(playerDefinition);
                    playerDefinition = null;
                }

                defnInfos = null;
                definitionItemAdapter = null;
                selectedPostion = -1;
                addedPlayerDefinition = false;
                replayBtn.setVisibility(View.INVISIBLE);

                if (playVideo != null)
                {
                    // The engine is reset and reused rather than recreated, and setPlayListener is
                    // not called again here.
                    playVideo.reset();
                    VideoParam videoParam = new VideoParam();
                    videoParam.vid = vid;
                    videoParam.platform = PLAT_FORM;
                    videoParam.videoDefine = VIDEO_DEFINE;
                    playVideo.play(context, videoParam);
                }

                addPlayerUI(title, isWifi);

                if (fullscreen)  // 全屏打开时，需要重新显示标题
                    addPlayerTitle(title);
            }
            else
            {
                // 尚未初始化播放器，WiFi网络下初始化播放器
                if (isWifi)
                {
                    replayBtn.setVisibility(View.INVISIBLE);
                    playerTipsText.setVisibility(View.GONE);
                    removeView(playerTipsText);
                    initCustomMediaPlayer(vid, title);
                }
            }
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * Records whether playback was running and, if so, pauses through the start/pause button so
     * icon, tick and overlays change exactly as on a user tap. The enterBackground guard keeps a
     * second pause from overwriting the recorded state with false.
     */
    public void pause()
    {
        try
        {
            if(!enterBackground)
            {
                isPlayingBeforePause = isPlaying;

                if(isPlayingBeforePause)
                {
                    startPauseBtn.performClick();
                }
                enterBackground = true;
            }
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Resumes only if pause found playback running; the button click flips isPlaying back. A start
     * with no earlier pause does nothing.
     */
    public void start()
    {
        try
        {
            if(enterBackground)
            {
                if(isPlayingBeforePause)
                {
                    startPauseBtn.performClick();
                }
                enterBackground = false;
            }
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Creates the engine's player, installs the listener that drives all later UI updates, shows
     * the spinner, requests the video and inserts the engine's view at index 0, then adds the
     * controller. Nothing happens when playVideo is null.
     */
    public void addMediaPlayer(String vid, final String title)
    {
        try
        {
            SlugLog.i(TAG, "start addMediaPlayer");

            boolean isWifi = isWifi(context);

            if(playVideo != null)
            {
                playVideo.createPlayVideo(context);
                playVideo.setPlayListener(new IPlayVideo.OnPlayListener()
                {
                    @Override
                    public void onPrepare()
                    {
                        try
                        {
                            SlugLog.i(TAG, "start onVideoPrepared");

                            // initedMediaPlayer is set only after addMediaPlayer returns, in
                            // initCustomMediaPlayer. A prepare that arrives before then, or while
                            // in the background, takes the else branch, which shows the duration
                            // and the replay button instead of starting playback.
                            if(isPlayingBeforePause && initedMediaPlayer && !enterBackground)
                            {
                                // Starting and setting isPlaying happen in the callback itself,
                                // while views are touched only inside posted runnables.
                                playVideo.start();
                                isPlaying = true;

                                playTimeHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // The seek bar works in milliseconds: its max is the
                                            // duration and the tick sets the position. For 125000
                                            // ms, 125000/1000/60 = 2 and 125000/1000%60 = 5,
                                            // giving "02:05". The int cast holds durations only up
                                            // to Integer.MAX_VALUE milliseconds.
                                            long duration = playVideo.getDurationMs();
                                            progressBar.setMax((int)duration);
                                            totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR,
                                                    duration / 1000 / 60, duration / 1000 % 60));
                                            removeView(loading);

                                        } catch (Exception e) {
                                            SlugLog.e(TAG, e);
                                        }
                                    }

                                });

                                startPlayTimeHandler();
                            }
                            else
                            {
                                // Without auto-start the duration still shows, but the controls
                                // are hidden and the replay button appears; tapping it clicks the
                                // start/pause button, which sees isPlaying false and starts
                                // playback.
                                playTimeHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            long duration = playVideo.getDurationMs();
                                            progressBar.setMax((int)duration);
                                            totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR,
                                                    duration / 1000 / 60, duration / 1000 % 60));
                                            removeView(loading);

                                            if (playerController != null)
                                                playerController.setVisibility(View.GONE);
                                            if (playerTitle != null)
                                                playerTitle.setVisibility(View.GONE);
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
                    public void onVideoSizeChanged(int width, int height)
                    {
                        // do nothing
                    }

                    @Override
                    public void onError(int what)
                    {
                        // Tears down controller, title and definition panel, shows the replay
                        // button with the failure tip and sets isPlayedFailed so the replay click
                        // reloads the current vid. defnInfos and addedPlayerDefinition are left as
                        // they are until reload clears them.
                        playTimeHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {

                                    if (playerController != null)
                                    {
                                        removeView(playerController);
                                        playerController = null;
                                    }
                                    if (loading != null)
                                    {
                                        removeView(loading);
                                    }
                                    if (playerTitle != null)
                                    {
                                        removeView(playerTitle);
                                        playerTitle = null;
                                    }
                                    definitionList = null;
                                    if (playerDefinition != null)
                                    {
                                        removeView(playerDefinition);
                                        playerDefinition = null;
                                    }
                                    replayBtn.setVisibility(View.VISIBLE);
                                    playerTipsText.setVisibility(View.VISIBLE);
                                    playerTipsText.setText("播放失败，请重试");
                                    playerTipsText.setTextSize(12);
                                    playerTipsText.setGravity(Gravity.CENTER);
                                    playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                    LayoutParams textBtnparams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    textBtnparams.gravity = Gravity.CENTER;
                                    textBtnparams.topMargin = SlugUtil.dp2px(context, 70);
                                    addView(playerTipsText, textBtnparams);

                                    isPlayedFailed = true;
                                } catch (Exception e) {
                                    SlugLog.e(TAG, "setOnErrorListener:" + e);
                                }
                            }

                        });
                    }

                    @Override
                    public void onCompletion()
                    {
                        // do nothing
                    }

                    @Override
                    public void onNetInfoUpdate(List<String> defInfos, final String currentDef)
                    {
                        try
                        {
                            // Stores the list at once but updates label, selection and panel on
                            // the handler. The loop compares ignoring case and keeps the last
                            // match; with no match, selectedPostion keeps its earlier value, which
                            // is -1 after reload. The label shows the first two characters of
                            // currentDef.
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

                                        // Builds the panel once per video; reload clears this
                                        // flag for the new video.
                                        if (!addedPlayerDefinition) {
                                            addedPlayerDefinition = true;
                                            addPlayerDefinition();
                                        }

                                    } catch (Exception e) {
                                        SlugLog.e(TAG, "setOnTVideoNetInfoUpdateListener error:" + e);
                                    }
                                }

                            });
                        }catch (Exception e)
                        {
                            SlugLog.e(TAG, e);
                        }
                    }

                    @Override
                    public void onPlayInfoUpdate(int info)
                    {
                        // Only 3 and 1 are handled: 3 shows the spinner and 1 removes it; any
                        // other value is ignored.
                        switch(info)
                        {
                            case 3:
                            {
                                try
                                {
                                    startLoading();
                                }catch (Exception e)
                                {
                                    SlugLog.e(TAG, e);
                                }
                                break;
                            }

                            case 1:
                            {
                                try
                                {
                                    finishLoading();
                                }catch (Exception e)
                                {
                                    SlugLog.e(TAG, e);
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onSeekComplete()
                    {
                        // do nothing
                    }

                });

                // Shown before the play request; it stays until an info update of 1, the prepare
                // callback or an error removes it.
                startLoading();
                VideoParam videoParam = new VideoParam();
                videoParam.vid = vid;
                videoParam.platform = PLAT_FORM;
                videoParam.videoDefine = VIDEO_DEFINE;

                playVideo.play(context, videoParam);

                FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                videoParams.gravity = Gravity.CENTER;

                View videoView = playVideo.getView();

                if (videoView != null)
                {
                    // Index 0 puts the video beneath the replay button and tip the constructor
                    // added and beneath every later overlay.
                    this.addView(videoView, 0, videoParams);
                    SlugLog.i(TAG, "videoView index:" + indexOfChild(videoView));
                }

                if (videoView != null) videoView.setOnClickListener(
                        new OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                try
                                {
                                    // Taps only reveal the controls while playing; while paused
                                    // the replay button is the way back. The definition panel is
                                    // hidden, so a tap also dismisses it.
                                    if(isPlaying)
                                    {
                                        if(playerController != null)
                                            playerController.setVisibility(View.VISIBLE);
                                        if(playerTitle != null)
                                            playerTitle.setVisibility(View.VISIBLE);
                                        // 延时5秒将播放控制栏隐藏
                                        delayHideUi();

                                        if(playerDefinition != null)
                                        {
                                            playerDefinition.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                }
                            }
                        }
                );

                addPlayerUI(title, isWifi);

            }
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }

    }

    private void startLoading()
    {
        try
        {
            SlugLog.i(TAG, "start startLoading");
            // Removing first keeps addView from throwing when the spinner is already attached, so
            // repeated calls leave one centred spinner. Posted so engine callbacks can call it
            // from any thread.
            playTimeHandler.post(new Runnable() {

                @Override
                public void run() {
                    try
                    {
                        removeView(loading);
                        LayoutParams loadingParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        loadingParams.gravity = Gravity.CENTER;
                        addView(loading, loadingParams);
                    }catch (Exception e)
                    {
                        SlugLog.e(TAG, e);
                    }

                }

            });
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }

    }

    private void finishLoading()
    {
        try
        {
            SlugLog.i(TAG, "start finishLoading");
            // Posted like startLoading, so removal runs in order after any show already queued.
            playTimeHandler.post(new Runnable() {

                @Override
                public void run() {
                    removeView(loading);
                }

            });
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }

    }

    private void releasePlayTimeHandler()
    {
        try
        {
            SlugLog.i(TAG, "start releasePlayTimeHandler");
            // Cancels only the pending tick; the hide timer and other posted work stay queued.
            // Once the field is null, further calls do nothing.
            if((playTimeHandler!=null) && (playTimeRunnable!=null))
                try
                {
                    playTimeHandler.removeCallbacks(playTimeRunnable);
                    playTimeRunnable=null;
                }catch (Exception e)
                {
                    SlugLog.e(TAG, e);
                }
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }

    }

    private void startPlayTimeHandler()
    {
        try
        {
            // 释放播放记时handler
            releasePlayTimeHandler();

            // Cancelling first leaves a single tick chain. The first tick comes one second after
            // this call and each tick reposts itself; an exception skips the repost and ends the
            // chain. A position of 61500 ms reads "01:01".
            playTimeRunnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        long position = playVideo.getCurrentPositionMs();

                        currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR,
                                position / 1000 / 60, position / 1000 % 60));
                        progressBar.setProgress((int) position);

                        playTimeHandler.postDelayed(this, ONE_SECOND);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }

            };

            playTimeHandler.postDelayed(playTimeRunnable, ONE_SECOND);
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }

    }

    private void setTouchDelegate(final View view, final int extra)
    {
        try
        {
            SlugLog.i(TAG, "start setTouchDelegate");
            // Grows the touch area of view by extra pixels on each side and installs it on the
            // parent: a hit rect of (10, 10, 50, 50) with extra 3 becomes (7, 7, 53, 53). A parent
            // holds one TouchDelegate, so a later call for another child replaces this one.
            final View parent = (View) view.getParent();
            final Rect r = new Rect();
            view.getHitRect(r);
            r.top -= extra;
            r.bottom += extra;
            r.left -= extra;
            r.right += extra;
            TouchDelegate touchDelegate = new TouchDelegate(r, view);
            parent.setTouchDelegate(touchDelegate);
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }
    }

    private LinearLayout getPlayerUi(boolean autoPlay, String title)
    {
        try
        {
            // Inflates the controller and wires its start/pause button, seek bar, definition label
            // and fullscreen button, storing each in the instance fields. A failure while wiring
            // is logged and the partly wired layout is still returned; null comes back only if
            // inflation itself fails.
            SlugLog.i(TAG, "start getPlayerUi");

            final LinearLayout playerController = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerController, null);
            try
            {
                startPauseBtn = playerController.findViewById(VideoInfo.startPauseBtn);
                startPauseBtn.setImageDrawable(pauseDrawable);
                startPauseBtn.setOnClickListener(
                        new OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                try
                                {
                                    SlugLog.i(TAG, "start startPauseBtn click");
                                    // Pausing shows the replay button, stops the tick and hides
                                    // controller, title and definition panel; starting hides the
                                    // replay button, restarts the tick and marks playback to
                                    // resume. isPlaying flips last, so both branches read the old
                                    // value. playerController here is the local layout, the same
                                    // object addPlayerUI stores in the field.
                                    if(isPlaying)
                                    {
                                        replayBtn.setVisibility(View.VISIBLE);
                                        playVideo.pause();
                                        startPauseBtn.setImageDrawable(playDrawable);

                                        releasePlayTimeHandler();
                                        if (playerController != null)
                                            playerController.setVisibility(View.GONE);
                                        if (playerTitle != null)
                                            playerTitle.setVisibility(View.GONE);
                                        if (playerDefinition != null)
                                            playerDefinition.setVisibility(View.GONE);


                                    }
                                    else
                                    {
                                        replayBtn.setVisibility(View.INVISIBLE);
                                        playVideo.start();
                                        startPauseBtn.setImageDrawable(pauseDrawable);
                                        startPlayTimeHandler();
		                        isPlayingBeforePause = true;
                                    }

                                    isPlaying = !isPlaying;
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                }
                            }
                        }
                );

                currentPlayTime = playerController.findViewById(VideoInfo.currentPlayTime);
                totalTime = playerController.findViewById(VideoInfo.totalTime);
                progressBar = playerController.findViewById(VideoInfo.progressBar);
                progressBar.setThumb(progressDrawable);
                progressBar.setThumbOffset(0);
                progressBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener()
                        {
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar)
                            {
                                try {
                                    // Sends the drag target in milliseconds, the unit of the bar's
                                    // max.
                                    playVideo.seekTo(currentPostion);
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar)
                            {
                                // do nothing
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                            {
                                try {
                                    // Only user changes update the target and label; the tick's
                                    // setProgress calls arrive with fromUser false and leave
                                    // currentPostion alone.
                                    if(fromUser)
                                    {
                                        currentPostion = progress;
                                        currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, progress
                                                / 1000 / 60, progress / 1000 % 60));
                                    }
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                }

                            }
                        }
                );

                progressBar.setOnTouchListener(
                        new OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View v, MotionEvent event)
                            {
                                // Returning false lets the SeekBar handle the touch itself.
                                return false;
                            }

                        }
                );

                definition = playerController.findViewById(VideoInfo.definition);

                definition.setOnClickListener(
                        new OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                try
                                {
                                    // Names the field explicitly because the local
                                    // playerController shadows it; the controls are hidden before
                                    // the definition panel is shown.
                                    if (VideoPlayerView.this.playerController != null)
                                        VideoPlayerView.this.playerController.setVisibility(View.GONE);
                                    if (playerTitle != null)
                                        playerTitle.setVisibility(View.GONE);

                                    addPlayerDefinition();

                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                }
                            }
                        }
                );

                fullScreenBtn = playerController.findViewById(VideoInfo.fullScreenBtn);
                // reload restores fullscreen before addPlayerUI, so the icon matches the restored
                // mode.
                if(fullscreen)
                {
                    fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
                }
                else
                {
                    fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
                }

                fullScreenBtn.setOnClickListener(
                        new OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                try
                                {
                                    // When the player opened fullscreen this button closes it.
                                    // Otherwise it toggles the mode: entering adds the title,
                                    // leaving removes it, then fullscreen flips and onSwitchMode
                                    // reports the new mode. The view's size is not changed here;
                                    // resizing is left to the callback.
                                    SlugLog.i(TAG, "start fullScreenBtn click");
                                    if (isFullscreenBeforeSwitch)
                                    {
                                        release();
                                        return;
                                    }

                                    if(fullscreen)
                                    {

                                        fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
                                        if(playerTitle != null)
                                        {
                                            removeView(playerTitle);
                                            playerTitle = null;
                                        }
                                    }
                                    else
                                    {
                                        fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
                                        addPlayerTitle(title);
                                    }

                                    fullscreen = !fullscreen;

                                    if(callback != null)
                                    {
                                        callback.onSwitchMode(fullscreen);
                                    }
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                }
                            }
                        }
                );

                // Posted, so the hit rect is read once the controller has been added and laid out.
                final View fullScreen = fullScreenBtn;
                fullScreen.post(new Runnable() {
                    @Override
                    public void run() {
                        setTouchDelegate(fullScreen, 3);
                    }
                });


            }catch (Exception e)
            {
                SlugLog.e(TAG, e);
            }
            return playerController;
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Resource ids and drawables looked up by name at runtime in the host package; setResourceFn
     * fills them and every VideoPlayerView reads them. 0 or null marks a value not yet loaded.
     */
    public static class VideoInfo
    {
        public static int layoutPlayerTitle = 0;
        public static int layoutPlayerDefinition = 0;
        public static int layoutPlayerController = 0;

        public static int videoTitle = 0;
        public static int backBtn = 0;

        public static int definitionList = 0;

        public static int startPauseBtn = 0;
        public static int currentPlayTime = 0;
        public static int totalTime = 0;
        public static int progressBar = 0;
        public static int definition = 0;
        public static int fullScreenBtn = 0;

        public static Drawable playDrawable = null;
        public static Drawable pauseDrawable = null;
        public static Drawable enterFullscreenDrawable = null;
        public static Drawable exitFullscreenDrawable = null;
        public static Drawable progressDrawable = null;
        public static Drawable loadingDrawable = null;
        public static Drawable replayDrawable = null;

        public static void setResourceFn(Context context)
        {
            try
            {
                // Each value is loaded only while unset, so repeated calls keep the first results.
                // getIdentifier returns 0 for a missing name; for a drawable, getDrawable then
                // throws, the catch logs it and all later lookups in this call are skipped, though
                // a later call retries the unset ones.
                Resources resources = context.getResources();
                String packageName = context.getPackageName();

                if(playDrawable == null)
                {
                    playDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_btn__play", "drawable", packageName));
                }

                if(pauseDrawable == null)
                {
                    pauseDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_btn_pause", "drawable", packageName));
                }

                if(enterFullscreenDrawable == null)
                {
                    enterFullscreenDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_btn_enter_fullscreen", "drawable", packageName));
                }

                if(exitFullscreenDrawable == null)
                {
                    exitFullscreenDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_btn_exit_fullscreen", "drawable", packageName));
                }

                if(progressDrawable == null)
                {
                    progressDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_player_seekbar_thumb", "drawable", packageName));
                }

                if(loadingDrawable == null)
                {
                    loadingDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_loading_animation", "drawable", packageName));
                }

                if(replayDrawable == null)
                {
                    replayDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_btn_replay", "drawable", packageName));
                }

                if(layoutPlayerTitle == 0)
                {
                    layoutPlayerTitle = resources.getIdentifier("slugsdk_video_player_title", "layout", packageName);
                }

                if(layoutPlayerDefinition == 0)
                {
                    layoutPlayerDefinition = resources.getIdentifier("slugsdk_video_player_definition", "layout", packageName);
                }

                if(layoutPlayerController == 0)
                {
                    layoutPlayerController = resources.getIdentifier("slugsdk_video_player_controller", "layout", packageName);
                }

                if(videoTitle == 0)
                {
                    videoTitle = resources.getIdentifier("slugsdkVideoTitle", "id", packageName);
                }

                if(backBtn == 0)
                {
                    backBtn = resources.getIdentifier("slugsdkVideoBackBtn", "id", packageName);
                }

                if(definitionList == 0)
                {
                    definitionList = resources.getIdentifier("slugsdkVideoDefinitionList", "id", packageName);
                }

                if(startPauseBtn == 0)
                {
                    startPauseBtn = resources.getIdentifier("slugsdkVideoStartPauseBtn", "id", packageName);
                }

                if(currentPlayTime == 0)
                {
                    currentPlayTime = resources.getIdentifier("slugsdkVideoCurrentPlayTime", "id", packageName);
                }

                if(totalTime == 0)
                {
                    totalTime = resources.getIdentifier("slugsdkVideoTotalTime", "id", packageName);
                }

                if(progressBar == 0)
                {
                    progressBar = resources.getIdentifier("slugsdkVideoProgressBar", "id", packageName);
                }

                if(definition == 0)
                {
                    definition = resources.getIdentifier("slugsdkVideoDefinition", "id", packageName);
                }

                if(fullScreenBtn == 0)
                {
                    fullScreenBtn = resources.getIdentifier("slugsdkVideoFullScreenBtn", "id", packageName);
                }

            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * Host hooks: onSwitchMode gets the new mode after a fullscreen toggle, and onViewFinish is
     * called by release once the view is detached.
     */
    public interface VideoPlayerCallback
    {
        void onSwitchMode(boolean isFullScreen);

        void onViewFinish();
    }

    private class PositionParameter
    {
        public int leftMargin = 0;
        public int topMargin = 0;
        public int width = 0;
        public int height = 0;
    }
}
