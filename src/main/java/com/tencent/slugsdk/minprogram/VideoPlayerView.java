/*
 * Builds an in-app video player on a FrameLayout. It wraps one IPlayVideo instance, lays its video
 * view under inflated controller, title and definition-list overlays, and drives those overlays
 * from the player's callbacks. Construction copies shared drawables from VideoInfo, whose
 * setResourceFn is expected to have filled them. It then either creates the player at once or,
 * when off Wi-Fi without earlier consent, shows a data-use tip and a replay button that starts it
 * on tap. Player events are posted to one Handler, which also runs the one-second progress ticker
 * and the five-second auto-hide of the controls. reload clears the overlays and plays a new vid on
 * the same player, while release tears everything down, detaches from the window's decor view and
 * notifies the callback.
 */
package com.tencent.slugsdk.minprogram;

import android.annotation.SuppressLint;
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

/**
 * Lint's ViewConstructor check, which flags custom views without the standard constructors, is
 * silenced here. The only constructor takes an activity reference, vid, title, mode flag and
 * callback, so this view can be created only in code and not inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class VideoPlayerView extends FrameLayout {

    private static final String TAG = "VideoPlayerView";
    /**
     * Interval in milliseconds between progress ticks, and also the divisor used to turn
     * millisecond values into whole seconds.
     */
    private static final int ONE_SECOND = 1000;
    /**
     * Minutes are not capped at 59, so a position of 3725000 ms becomes 3725 s and is shown as
     * "62:05".
     */
    private static final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";
    /**
     * Created only by initSupperPlayer and only when the configured key and std value are
     * non-empty. Otherwise it stays null, and any method that uses it fails inside its own try
     * block and only logs.
     */
    private IPlayVideo playVideo = null;

    /**
     * These controller widgets are looked up again each time getPlayerUi inflates a new
     * controller, so after reload they point at the newest controller.
     */
    private ImageView startPauseBtn = null;
    private SeekBar progressBar = null;
    private TextView currentPlayTime = null;
    private TextView totalTime = null;
    private TextView definition = null;


    /**
     * One Handler carries every posted UI update, the progress ticker and the hide timer. It is
     * created with the view, so it runs on the thread that constructed the view. release clears
     * all of its callbacks at once.
     */
    private Handler playTimeHandler = new Handler();
    /**
     * The ticker that is currently scheduled, or null when none is. releasePlayTimeHandler uses
     * this reference to cancel it.
     */
    private Runnable playTimeRunnable = null;
    /**
     * Non-null while a hide is pending. delayHideUi checks it so that a second hide is not queued
     * while one is waiting.
     */
    private Runnable hideUiRunnable = null;

    /**
     * Set by the start/pause button toggle and by the auto-start in onPrepare, and cleared by
     * reload. Taps on the video only reveal the controls while this is true.
     */
    private boolean isPlaying = false;
    /**
     * Strong reference taken from the weak one at construction. release sets it to null.
     */
    private Activity context = null;
    private LinearLayout playerController = null;
    private LinearLayout playerTitle = null;
    private FrameLayout playerDefinition = null;
    /**
     * Current display mode, flipped by the fullscreen button. isFullscreenBeforeSwitch keeps the
     * mode the view was created in, and reload restores this field from it.
     */
    private boolean fullscreen = false;
    /**
     * Whether playback should run when it next can. onPrepare auto-starts only when this is true,
     * and start() resumes after backgrounding only when pause() recorded true here.
     */
    private boolean isPlayingBeforePause = true;
    private VideoPlayerCallback callback;
    private ImageView fullScreenBtn = null;
    private boolean isFullscreenBeforeSwitch = false;

    private ViewGroup decorView = null;
    private ProgressBar loading = null;

    /**
     * The last position in milliseconds that the user dragged the seekbar to. It is sent to seekTo
     * when the drag ends.
     */
    private int currentPostion = 0;


    /**
     * These statics are shared by every instance and are overwritten from VideoInfo under the
     * class lock in each constructor.
     */
    private static Drawable playDrawable = null;
    private static Drawable pauseDrawable = null;
    private static Drawable enterFullscreenDrawable = null;
    private static Drawable exitFullscreenDrawable = null;
    private static Drawable progressDrawable = null;
    private static Drawable loadingDrawable = null;
    private static Drawable replayDrawable = null;

    /**
     * Index into defnInfos of the active definition, or -1 when none is known. It is reset to -1
     * by reload and release.
     */
    private int selectedPostion = -1;
    /**
     * Definition names reported by onNetInfoUpdate. Labels and the selection list are built from
     * this list.
     */
    private List<String> defnInfos = null;
    private ListView definitionList = null;
    private DefinitionItemAdapter definitionItemAdapter = null;
    /**
     * Set by pause() and cleared by start(). It makes repeated calls of either method do nothing
     * and stops onPrepare from auto-starting while it is set.
     */
    private boolean enterBackground = false;

    private ImageView replayBtn = null;

    /**
     * Static, so it is read across all instances. When it is true, initSupperPlayer only logs and
     * creates no player.
     */
    private static boolean initedSupperPlayer = false;
    /**
     * True once initCustomMediaPlayer has run. The replay button and reload read it to choose
     * between driving the existing player and building one first.
     */
    private boolean initedMediaPlayer = false;
    /**
     * Limits onNetInfoUpdate to building the definition panel on the first update only. reload
     * does not reset it; after a reload the panel is rebuilt on demand when the definition label
     * is clicked.
     */
    private boolean addedPlayerDefinition = false;


    private TextView playerTipsText = null;
    private String currentVid = null;
    private String currentTitle = null;
    /**
     * Set when onError shows the failure tip. While it is set, a replay tap calls reload for the
     * same vid, and reload removes the tip and clears the flag.
     */
    private boolean isPlayedFailed = false;
    /**
     * Static consent flag. After one replay tap starts playback off Wi-Fi, every later instance
     * skips the data-use tip and starts directly.
     */
    private static boolean allowAutoPlayInNoWifi = false;
    /**
     * Read from SlugConfig in initSupperPlayer. PLAT_FORM is also copied into every VideoParam
     * sent to play.
     */
    private String APP_KEY;
    private String STDFROM;
    private int PLAT_FORM;
    private boolean isPortraitFullscreen = false;

    /**
     * Passed as videoDefine in every play request, both from addMediaPlayer and from reload.
     */
    private final String VIDEO_DEFINE = "shd";

    /**
     * The super call needs the activity to still be reachable through the reference. Everything
     * after it sits in one try block, so a failure partway leaves a partly built view and is only
     * logged. When not on Wi-Fi and consent has not been given, no player view is added. Instead
     * the replay button and a tip warning that playback will use mobile data are shown, and
     * tapping the button starts playback.
     */
    public VideoPlayerView(WeakReference<Activity> activityRef, String vid, String title, boolean fullscreen, VideoPlayerCallback callback) {
        super(activityRef.get());

        try {
            SlugLog.i(TAG, "new VideoPlayerView, vid:" + vid + "; title:" + title);
            context = activityRef.get();
            currentVid = vid;
            currentTitle = title;
            this.callback = callback;
            setBackgroundColor(Color.BLACK);

            // setResourceFn must have run beforehand, or these stay null and the buttons show no
            // images.
            synchronized (VideoPlayerView.class) {
                playDrawable = VideoInfo.playDrawable;
                pauseDrawable = VideoInfo.pauseDrawable;
                enterFullscreenDrawable = VideoInfo.enterFullscreenDrawable;
                exitFullscreenDrawable = VideoInfo.exitFullscreenDrawable;
                progressDrawable = VideoInfo.progressDrawable;
                loadingDrawable = VideoInfo.loadingDrawable;
                replayDrawable = VideoInfo.replayDrawable;
            }
            // Kept so that release can remove this view from the decor view, which assumes the
            // caller added it there.
            decorView = (ViewGroup) context.getWindow().getDecorView();
            this.fullscreen = fullscreen;
            // The creation mode is fixed here. When it is fullscreen, the back and fullscreen
            // buttons release the whole view instead of switching to inline.
            isFullscreenBeforeSwitch = fullscreen;

            // Runs before any UI is built so that playVideo exists when initCustomMediaPlayer
            // calls addMediaPlayer.
            initSupperPlayer(context);

            replayBtn = new ImageView(context);
            replayBtn.setImageDrawable(replayDrawable);
            // The tap has three cases. After a failure it reloads the same vid. With a built
            // player it routes through the start/pause button, which resumes when paused. Without
            // a player, meaning the non-Wi-Fi gate stopped it, it records consent for all later
            // views, drops the tip and builds the player.
            replayBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        replayBtn.setVisibility(View.INVISIBLE);
                        if (isPlayedFailed){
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
            // An 80dp square centred in the view. addMediaPlayer later inserts the video view at
            // index 0, so this button draws above the video.
            LayoutParams reLayoutParams = new LayoutParams(SlugUtil.dp2px(context, 80), SlugUtil.dp2px(context, 80));
            reLayoutParams.gravity = Gravity.CENTER;
            addView(replayBtn, reLayoutParams);
            replayBtn.setVisibility(View.INVISIBLE);
            // At this point no layout pass has run, so the margins are 0 and getWidth and
            // getHeight also read 0.
            SlugLog.i(TAG, "replayBtn position, leftMargin:" + reLayoutParams.leftMargin + ";topMargin:" + reLayoutParams.topMargin +
                    "width:" + reLayoutParams.width + ";height:" + reLayoutParams.height + ";getwidth:" + replayBtn.getWidth() + ";getHeight:" + replayBtn.getHeight());
            playerTipsText = new TextView(context);
            playerTipsText.setTextColor(Color.rgb(0xe6, 0xe7, 0xe8));
            // The gate needs both a non-Wi-Fi network and no consent yet. Because isWifi returns
            // false on errors, a failed network lookup also shows the tip.
            if (!isWifi(context) && !allowAutoPlayInNoWifi) {
                replayBtn.setVisibility(View.VISIBLE);
                playerTipsText.setVisibility(View.VISIBLE);
                playerTipsText.setText("当前非WIFI网络环境，继续观看需要消耗流量");
                playerTipsText.setTextSize(12);
                playerTipsText.setGravity(Gravity.CENTER);
                playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                // With centre gravity, the top margin shifts the text 70dp below centre, which
                // places it beneath the 80dp replay button that extends only 40dp below centre.
                layoutParams.topMargin = SlugUtil.dp2px(context, 70);
                addView(playerTipsText, layoutParams);
            } else {
                initCustomMediaPlayer(currentVid, currentTitle);
            }
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }

    }

    /**
     * Returns true only for the exact string "WIFI". A null type, any other type, or an exception
     * all give false.
     */
    private boolean isWifi(Context context) {
        try {
            String currentNetType = SlugNetWork.getNetworkType(context);
            if (currentNetType!= null && currentNetType.equals("WIFI")) {
                return true;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * Reads the key, platform and std value from config. If the key or std value is empty, it logs
     * and returns, leaving playVideo null. Otherwise it creates a PlayVideo, sets mode 1 and
     * initialises it with those values.
     */
    private void initSupperPlayer(Context context) {
        try {
            SlugLog.i(TAG, "start initSupperPlayer");
            if (!initedSupperPlayer) {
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
     * The spinner is created fresh before addMediaPlayer, whose startLoading posts an addView of
     * it. The title overlay is added only in fullscreen. isPlayingBeforePause is forced to true so
     * that the first prepare can auto-start.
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

    /**
     * 释放MediaPlayer和销毁handler
     * 释放视频view添加的view
     * 从decorView移除并回调通知onViewFinish
     */
    public void release() {
        // Steps run in this order: stop the ticker, release the player, remove the video view and
        // each overlay, clear definition state, detach from the decor view, notify the callback,
        // and drop the context. The last step clears every pending Handler callback, including
        // posted UI updates and the hide timer.
        try {
            releasePlayTimeHandler();
            if (playVideo != null) {
                playVideo.release();
            }
            // The player's view is read after the player has been released. If a view is still
            // returned, it is taken out of this layout.
            View videoView = playVideo != null ? playVideo.getView() : null;
            if (videoView != null) {
                this.removeView(videoView);
            }
            if (playerController != null) {
                this.removeView(playerController);
                playerController = null;
            }
            this.removeView(loading);
            loading = null;
            if (playerTitle != null) {
                this.removeView(playerTitle);
                playerTitle = null;
            }
            definitionList = null;
            if (playerDefinition != null) {
                this.removeView(playerDefinition);
                playerDefinition = null;
            }
            defnInfos = null;
            definitionItemAdapter = null;
            selectedPostion = -1;
            decorView.removeView(this);
            if (callback != null) {
                callback.onViewFinish();
            }
            if (context != null) {
                context = null;
            }
            if (playTimeHandler != null) {
                playTimeHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 添加控制视频播放的view
     *
     * @param title
     */
    private void addPlayerUI(String title, boolean isWifi) {
        // Places the controller at the bottom and starts the auto-hide countdown. The 20 bottom
        // margin is raw pixels, not dp.
        try {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.bottomMargin = 20;
            playerController = getPlayerUi(isWifi, title);
            this.addView(playerController, layoutParams);
            delayHideUi();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    //视频头部title
    private void addPlayerTitle(final String title) {
        try {
            // Inflated with no parent, so the root's XML layout params are ignored and the ones
            // built below apply instead.
            playerTitle = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerTitle, null);
            ((TextView) playerTitle.findViewById(VideoInfo.videoTitle)).setText(title);
            View backView = playerTitle.findViewById(VideoInfo.backBtn);
            // If the view was created fullscreen, back releases the whole view. Otherwise it
            // clicks the fullscreen button, which switches back to inline and removes this title.
            backView.setOnClickListener(new OnClickListener() {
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

            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP;
            // The 32 top margin is raw pixels.
            layoutParams.topMargin = 32;
            addView(playerTitle, layoutParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Changes only the title text, not the back button. INVISIBLE keeps the text's space in the
     * layout. Nothing happens when no title overlay exists.
     */
    public void setTitleVisible(boolean visible) {
        try {
            if (playerTitle != null) {
                TextView titleView = playerTitle.findViewById(VideoInfo.videoTitle);
                int visibility = visible ? View.VISIBLE : View.INVISIBLE;
                if (titleView != null) {
                    titleView.setVisibility(visibility);
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Leaves fullscreen only when the view was created inline, is now fullscreen, and mode is
     * non-zero; mode 0 is ignored. For example, created inline, switched to fullscreen, then
     * orienChanged(1) clicks the button, returns to inline and reports onSwitchMode(false).
     */
    public void orienChanged(int mode) {
        try {
            SlugLog.i(TAG, "orienChanged:" + mode);
            if (!isFullscreenBeforeSwitch && fullscreen && mode != 0) {
                fullScreenBtn.performClick();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    //添加视频清晰度选择列表
    private void addPlayerDefinition() {
        // Returns early until definitions have been reported. The first call builds the panel
        // hidden. Later calls refresh the adapter, reapply the selection and make the panel
        // visible.
        try {
            SlugLog.i(TAG, "start addPlayerDefinition");
            if (defnInfos == null) {
                return;
            }
            if (playerDefinition == null || definitionList == null) {
                SlugLog.i(TAG, "addPlayerDefinition defnInfos" + defnInfos.toString());
                definitionItemAdapter = new DefinitionItemAdapter(context, selectedPostion, defnInfos);
                playerDefinition = (FrameLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerDefinition, null);
                playerDefinition.setVisibility(View.INVISIBLE);
                definitionList = playerDefinition.findViewById(VideoInfo.definitionList);
                definitionList.setAdapter(definitionItemAdapter);

                // The width is fixed when the panel is built: 240dp in fullscreen and 160dp
                // inline, full height, anchored to the right edge.
                LayoutParams layoutParams = new LayoutParams(fullscreen ? SlugUtil.dp2px(context, 240) : SlugUtil.dp2px(context, 160), LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.RIGHT;
                addView(playerDefinition, layoutParams);
                definitionItemAdapter.setSelectedItem(selectedPostion);
                definitionItemAdapter.setListener(new DefinitionItemAdapter.OnSelectListener() {
                    @Override
                    public void onSelect(String def) {
                        // When the adapter reports a selection, the label gets the full name. An
                        // item click sets only a two-character prefix.
                        definition.setText(def);
                    }
                });
                // An item click switches the player to the tapped name, shows its first two
                // characters (abcd shows ab), records the index and hides the panel. A name
                // shorter than two characters throws after the switch call, and the exception is
                // logged.
                definitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            String getDefn = defnInfos.get(position);
                            SlugLog.i(TAG, "getDefn:" + getDefn + ";position:" + position);
                            playVideo.switchDefinition(getDefn);
                            definition.setText(getDefn.substring(0, 2));
                            selectedPostion = position;
                            definitionItemAdapter.setSelectedItem(position);
                            playerDefinition.setVisibility(View.INVISIBLE);
                            isPlayingBeforePause = true;
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
            } else {
                SlugLog.i(TAG, "addPlayerDefinition notifyDataSetChanged" + defnInfos.toString() + ";selectedPostion:" + selectedPostion);
                if (definitionItemAdapter != null) {
                    definitionItemAdapter.notifyDataSetChanged();
                    definitionItemAdapter.setSelectedItem(selectedPostion);
                }
                playerDefinition.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Hides the controller and title after 5000 ms. While a hide is pending, further calls do
     * nothing, so a later tap does not extend the countdown; the pending hide still fires 5 s
     * after the first call.
     */
    private void delayHideUi() {
        try {
            if (hideUiRunnable == null) {
                hideUiRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (playerController != null) {
                                playerController.setVisibility(GONE);
                            }
                            if (playerTitle != null) {
                                playerTitle.setVisibility(GONE);
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                        // Cleared so that the next delayHideUi call schedules a fresh hide.
                        hideUiRunnable = null;
                    }
                };
                playTimeHandler.postDelayed(hideUiRunnable, 5000);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }


    /**
     * Always stores the new vid and title. With a built player, it resets state, removes the
     * overlays, restarts the player on the new vid and rebuilds the controller. Without a player,
     * it builds one only on Wi-Fi. Off Wi-Fi with no player, the stored vid is used by the later
     * replay tap.
     */
    public void reload(String vid, String title) {
        try {
            SlugLog.i(TAG, "reload, vid:" + vid + "; title:" + title);
            currentVid = vid;
            currentTitle = title;
            // Read once before any views change, and passed to addPlayerUI or used to choose a
            // branch.
            boolean isWifi = isWifi(context);
            if (isPlayedFailed){
                playerTipsText.setVisibility(View.GONE);
                removeView(playerTipsText);
                isPlayedFailed = false;
            }
            if (initedMediaPlayer) {
                isPlayingBeforePause = true;
                // Restores the creation mode, so a view switched to fullscreen returns to inline
                // on reload.
                fullscreen = isFullscreenBeforeSwitch;
                isPlaying = false;
                releasePlayTimeHandler();
                if (playerController != null) {
                    removeView(playerController);
                    playerController = null;
                }
                removeView(loading);
                if (playerTitle != null) {
                    removeView(playerTitle);
                    playerTitle = null;
                }
                definitionList = null;
                if (playerDefinition != null) {
                    removeView(playerDefinition);
                    playerDefinition = null;
                }
                defnInfos = null;
                definitionItemAdapter = null;
                selectedPostion = -1;
                replayBtn.setVisibility(View.INVISIBLE);
                if (playVideo != null) {
                    // The player is reset before play so that the new request starts from a clean
                    // state. The request uses the same platform and define values as the first
                    // play.
                    playVideo.reset();
                    VideoParam videoParam = new VideoParam();
                    videoParam.vid = vid;
                    videoParam.platform = PLAT_FORM;
                    videoParam.videoDefine = VIDEO_DEFINE;
                    playVideo.play(context, videoParam);
                }
                addPlayerUI(title, isWifi);
            } else if (isWifi) {
                replayBtn.setVisibility(View.INVISIBLE);
                playerTipsText.setVisibility(View.GONE);
                removeView(playerTipsText);
                initCustomMediaPlayer(currentVid, currentTitle);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Only the first call after a start() acts. It records whether video was playing and, if so,
     * pauses through the button so that the icon, ticker and overlays update together.
     */
    public void pause() {
        try {
            if (!enterBackground) {
                isPlayingBeforePause = isPlaying;
                if (isPlayingBeforePause) {
                    startPauseBtn.performClick();
                }
                enterBackground = true;
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Only acts after a pause(). It resumes through the same button only when playback was running
     * at the pause.
     */
    public void start() {
        try {
            if (enterBackground) {
                if (isPlayingBeforePause) {
                    startPauseBtn.performClick();
                }
                enterBackground = false;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * The listener is registered before play so that early callbacks are caught. The video view is
     * added at index 0, beneath every overlay, and the controller is built last. The posted
     * onPrepare work reads progressBar and totalTime, which are assigned only when that controller
     * is built.
     */
    public void addMediaPlayer(String vid, String title) {
        try {
            SlugLog.i(TAG, "start addMediaPlayer");
            final boolean isWifi = isWifi(context);
            playVideo.createPlayVideo(context);
            playVideo.setPlayListener(new IPlayVideo.OnPlayListener() {
                @Override
                public void onPrepare() {
                    try {
                        SlugLog.i(TAG, "start onVideoPrepared");
                        // Auto-start needs both flags and the foreground. initedMediaPlayer is
                        // set only after addMediaPlayer returns, so a prepare that arrives before
                        // that, or while backgrounded, takes the else branch: it shows the
                        // duration and the replay button and does not start playback.
                        if (isPlayingBeforePause && initedMediaPlayer && !enterBackground) {
                            playVideo.start();
                            isPlaying = true;
                            // The max is set to the duration in milliseconds, the same unit the
                            // ticker writes as progress. For example, 125000 ms gives a max of
                            // 125000 and a label of "02:05".
                            playTimeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        long duration = playVideo.getDurationMs();
                                        progressBar.setMax((int) duration);
                                        totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, duration / 1000 / 60, duration / 1000 % 60));
                                        removeView(loading);
                                    } catch (Exception e) {
                                        SlugLog.e(TAG, e);
                                    }
                                }
                            });
                            // Ticking starts only on this auto-start path. Otherwise it starts
                            // when the start/pause button plays.
                            startPlayTimeHandler();
                        } else {
                            // Prepared but not started. It still shows the duration and drops the
                            // spinner, hides the overlays and shows the replay button. A tap on
                            // that button then goes through the start/pause button, where
                            // isPlaying is false, so playback starts.
                            playTimeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        long duration = playVideo.getDurationMs();
                                        progressBar.setMax((int) duration);
                                        totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, duration / 1000 / 60, duration / 1000 % 60));
                                        removeView(loading);
                                        if (playerController != null) {
                                            playerController.setVisibility(GONE);
                                        }
                                        if (playerTitle != null) {
                                            playerTitle.setVisibility(GONE);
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
                public void onError(int code) {
                    // The work is posted so the views change on the Handler's thread. It removes
                    // the controller, spinner, title and definition panel, shows the replay button
                    // with a failure tip, and sets isPlayedFailed so that the next replay tap
                    // reloads.
                    playTimeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (playerController != null) {
                                    removeView(playerController);
                                    playerController = null;
                                }
                                if (loading != null) {
                                    removeView(loading);
                                }
                                if (playerTitle != null) {
                                    removeView(playerTitle);
                                    playerTitle = null;
                                }
                                definitionList = null;
                                if (playerDefinition != null) {
                                    removeView(playerDefinition);
                                    playerDefinition = null;
                                }
                                replayBtn.setVisibility(View.VISIBLE);
                                playerTipsText.setVisibility(View.VISIBLE);
                                playerTipsText.setText("播放失败，请重试");
                                playerTipsText.setTextSize(12);
                                playerTipsText.setGravity(Gravity.CENTER);
                                playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.gravity = Gravity.CENTER;
                                layoutParams.topMargin = SlugUtil.dp2px(context, 70);
                                // The tip is added again here. On the non-Wi-Fi path it was
                                // removed from the layout, but the same TextView object is reused.
                                addView(playerTipsText, layoutParams);
                                isPlayedFailed = true;
                            } catch (Exception e) {
                                SlugLog.e(TAG, "setOnErrorListener:" + e);
                            }
                        }
                    });
                }

                @Override
                public void onVideoSizeChanged(int w, int h) {

                }

                @Override
                public void onCompletion() {

                }

                @Override
                public void onSeekComplete() {

                }

                @Override
                public void onNetInfoUpdate(List<String> infoList, final String currentDef) {
                    try {
                        SlugLog.i(TAG, "start onTVideoNetInfoUpdate");
                        defnInfos = infoList;
                        playTimeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only the first two characters of the current definition are
                                    // shown, as the item click does.
                                    definition.setText(currentDef.substring(0, 2));
                                    definition.setVisibility(View.VISIBLE);
                                    if (defnInfos != null) {
                                        // The loop does not stop at a match, so the last
                                        // case-insensitive match wins. With the list [a, B, b] and
                                        // "b" current, selectedPostion becomes 2. If nothing
                                        // matches, the previous value is kept.
                                        for (int i = 0; i < defnInfos.size(); i++) {
                                            if (defnInfos.get(i).equalsIgnoreCase(currentDef)) {
                                                selectedPostion = i;
                                            }
                                        }
                                    } else {
                                        SlugLog.e(TAG, "defnInfos is null");
                                    }
                                    SlugLog.i(TAG, "onTVideoNetInfoUpdate selectedPostion:" + selectedPostion);
                                    // Only the first update builds the panel. Later updates change
                                    // only the stored list and index, which the next
                                    // addPlayerDefinition call applies.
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

                @Override
                public void onPlayInfoUpdate(int info) {
                    // 3: buffering started, 1: buffering finished
                    switch (info) {
                        case 3:
                            try {
                                startLoading();
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                            break;
                        case 1:
                            try {
                                finishLoading();
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                            break;
                    }
                }
            });
            // The spinner is shown before the play request and removed by prepare, buffering end
            // or error.
            startLoading();
            VideoParam videoParam = new VideoParam();
            videoParam.vid = vid;
            videoParam.platform = PLAT_FORM;
            videoParam.videoDefine = VIDEO_DEFINE;
            playVideo.play(context, videoParam);

            LayoutParams mediaViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mediaViewLayoutParams.gravity = Gravity.CENTER;

            // Width is full and height wraps, centred vertically. A null view leaves only the
            // overlays.
            View videoView = playVideo.getView();
            if (videoView != null) {
                addView(videoView, 0, mediaViewLayoutParams);
                SlugLog.i(TAG, "videoView index:" + indexOfChild(videoView));
                // Taps act only while playing. They show the controller and title, schedule their
                // hide and close the definition panel. While paused, the replay button handles
                // resuming instead.
                videoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (isPlaying) {
                                if (playerController != null) {
                                    playerController.setVisibility(VISIBLE);
                                }
                                if (playerTitle != null) {
                                    playerTitle.setVisibility(VISIBLE);
                                }
                                delayHideUi();
                                if (playerDefinition != null) {
                                    playerDefinition.setVisibility(GONE);
                                }
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
            }
            addPlayerUI(title, isWifi);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * The work is posted so that the add runs on the Handler's thread. Removing before adding lets
     * repeated buffering starts reuse the spinner without attaching it twice.
     */
    private void startLoading() {
        try {
            SlugLog.i(TAG, "start startLoading");
            playTimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        removeView(loading);
                        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER;
                        addView(loading, layoutParams);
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
     * The removal is posted, so it runs after any pending startLoading add.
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

    /**
     * 释放MediaPlayerHandler
     */
    private void releasePlayTimeHandler() {
        // Cancels only the ticker. The hide timer and other posted runnables stay queued.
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

    /**
     * 启动MediaPlayer Handler
     */
    private void startPlayTimeHandler() {
        // Any existing ticker is cancelled first, so at most one runs at a time. The first tick
        // fires one second after this call.
        try {
            releasePlayTimeHandler();
            playTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // This value is in milliseconds, the same unit as the progress bar's
                        // max. For example, 65432 ms shows as 01:05 and sets progress to
                        // 65432.
                        long positionMs = playVideo.getCurrentPositionMs();  //获取当前的播放时间-毫秒
                        currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, positionMs / 1000 / 60, positionMs / 1000 % 60));
                        progressBar.setProgress((int) positionMs);
                        // Reposts the same object that playTimeRunnable holds, so removeCallbacks
                        // on that field stops the whole chain.
                        playTimeHandler.postDelayed(this, ONE_SECOND); //每一秒执行一次runnable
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
     * sizePx is applied as pixels without conversion. A parent holds only one touch delegate, so
     * this replaces any delegate the parent had.
     */
    private void setTouchDelegate(final View view, int sizePx) {
        try {
            SlugLog.i(TAG, "start setTouchDelegate");
            // The parent must be a View that has already been laid out. A missing parent throws
            // and is logged. For a hit rect of 100,100,148,148 and sizePx 3, the touch area
            // becomes 97,97,151,151.
            final View parent = (View) view.getParent();
            Rect bounds = new Rect();
            view.getHitRect(bounds);
            bounds.top -= sizePx;
            bounds.bottom += sizePx;
            bounds.left -= sizePx;
            bounds.right += sizePx;
            parent.setTouchDelegate(new TouchDelegate(bounds, view));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 获取播放控制view
     * 设置回调事件
     *
     * @param isWifi
     * @param title
     * @return
     */
    private LinearLayout getPlayerUi(boolean isWifi, final String title) {
        // Each call inflates a new controller and points the widget fields at its children. The
        // local playerController shadows the field, so listeners below see the local view. It
        // returns null only if inflation itself throws.
        try {
            SlugLog.i(TAG, "start getPlayerUi");
            final LinearLayout playerController = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerController, null);
            try {
                startPauseBtn = playerController.findViewById(VideoInfo.startPauseBtn);
                startPauseBtn.setImageDrawable(pauseDrawable);
                // Pausing shows the replay button, swaps the icon, stops the ticker and hides
                // every overlay. Playing hides the replay button, restarts the ticker and marks
                // that playback should resume. isPlaying is flipped last, so it changes only when
                // the branch finishes without an exception.
                startPauseBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            SlugLog.i(TAG, "start startPauseBtn click");
                            if (isPlaying) {
                                replayBtn.setVisibility(View.VISIBLE);
                                playVideo.pause();
                                startPauseBtn.setImageDrawable(playDrawable);
                                releasePlayTimeHandler();
                                if (playerController != null) {
                                    playerController.setVisibility(GONE);
                                }
                                if (playerTitle != null) {
                                    playerTitle.setVisibility(GONE);
                                }
                                if (playerDefinition != null) {
                                    playerDefinition.setVisibility(GONE);
                                }
                            } else {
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
                });
                currentPlayTime = playerController.findViewById(VideoInfo.currentPlayTime);
                totalTime = playerController.findViewById(VideoInfo.totalTime);
                progressBar = playerController.findViewById(VideoInfo.progressBar);
                progressBar.setThumb(progressDrawable);
                progressBar.setThumbOffset(0);
                // Drags only update the stored position and the time label. The actual seek
                // happens once, when the finger lifts.
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            try {
                                currentPostion = progress;
                                currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, progress / 1000 / 60, progress / 1000 % 60));
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        try {
                            playVideo.seekTo(currentPostion);
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
                // Returning false leaves touch handling to the seekbar itself.
                progressBar.setOnTouchListener(new OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                definition = playerController.findViewById(VideoInfo.definition);
                // The field is qualified with the outer class because the local of the same name
                // refers to this freshly inflated controller.
                definition.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (VideoPlayerView.this.playerController != null) {
                                VideoPlayerView.this.playerController.setVisibility(View.GONE);
                            }
                            if (playerTitle != null) {
                                playerTitle.setVisibility(View.GONE);
                            }
                            addPlayerDefinition();
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
                fullScreenBtn = playerController.findViewById(VideoInfo.fullScreenBtn);
                if (fullscreen) {
                    fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
                } else {
                    fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
                }
                // For a view created fullscreen, this button releases the view. Otherwise it
                // toggles the mode.
                fullScreenBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            SlugLog.i(TAG, "start fullScreenBtn click");
                            if (isFullscreenBeforeSwitch) {
                                release();
                            } else {
                                if (fullscreen) {
                                    fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
                                    if (playerTitle != null) {
                                        removeView(playerTitle);
                                        playerTitle = null;
                                    }
                                } else {
                                    fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
                                    addPlayerTitle(title);
                                }
                                // The mode flips after the icon and title change, and the callback
                                // receives the new mode. For example, going from inline, the tap
                                // shows the exit icon, adds the title, sets fullscreen to true and
                                // calls onSwitchMode(true).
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
                // Posted, so the hit rect is read once the controller has been added and laid out.
                final View fullScreen = fullScreenBtn;
                fullScreen.post(new Runnable() {
                    @Override
                    public void run() {
                        // The 3 is applied as pixels, widening each side of the button's touch
                        // area by 3 px.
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

    /**
     * Shared resource cache. An id of 0 or a null drawable means it has not been resolved yet.
     * Every player view reads these values.
     */
    public static class VideoInfo {
        public static int currentPlayTime = 0;
        public static int backBtn = 0;
        public static int layoutPlayerDefinition = 0;
        public static int startPauseBtn = 0;
        public static int totalTime = 0;
        public static int definition = 0;
        public static int layoutPlayerTitle = 0;
        public static int definitionList = 0;
        public static int fullScreenBtn = 0;
        public static int videoTitle = 0;
        public static int layoutPlayerController = 0;
        public static int progressBar = 0;
        public static Drawable playDrawable = null;
        public static Drawable pauseDrawable = null;
        public static Drawable enterFullscreenDrawable = null;
        public static Drawable exitFullscreenDrawable = null;
        public static Drawable progressDrawable = null;
        public static Drawable loadingDrawable = null;
        public static Drawable replayDrawable = null;

        // 按名称查找并缓存播放器使用的资源
        public static void setResourceFn(Context context) {
            // Each entry is resolved only while unset, so repeated calls keep the first values. A
            // missing drawable name gives id 0, which makes getDrawable throw. The catch then logs
            // it and skips every lookup after that point.
            try {
                Resources resources = context.getResources();
                // Names are resolved in the given context's package, so the resources must be
                // available under that package.
                String packageName = context.getPackageName();

                if (playDrawable == null) {
                    int resId = resources.getIdentifier("slugsdk_video_btn__play", "drawable", packageName);
                    playDrawable = resources.getDrawable(resId);
                }
                if (pauseDrawable == null) {
                    int resId = resources.getIdentifier("slugsdk_video_btn_pause", "drawable", packageName);
                    pauseDrawable = resources.getDrawable(resId);
                }
                if (enterFullscreenDrawable == null) {
                    int resId = resources.getIdentifier("slugsdk_video_btn_enter_fullscreen", "drawable", packageName);
                    enterFullscreenDrawable = resources.getDrawable(resId);
                }
                if (exitFullscreenDrawable == null) {
                    int resId = resources.getIdentifier("slugsdk_video_btn_exit_fullscreen", "drawable", packageName);
                    exitFullscreenDrawable = resources.getDrawable(resId);
                }
                if (progressDrawable == null) {
                    int resId = resources.getIdentifier("slugsdk_video_player_seekbar_thumb", "drawable", packageName);
                    progressDrawable = resources.getDrawable(resId);
                }
                if (loadingDrawable == null) {
                    int resId = resources.getIdentifier("slugsdk_video_loading_animation", "drawable", packageName);
                    loadingDrawable = resources.getDrawable(resId);
                }
                if (replayDrawable == null) {
                    int resId = resources.getIdentifier("slugsdk_video_btn_replay", "drawable", packageName);
                    replayDrawable = resources.getDrawable(resId);
                }

                if (layoutPlayerTitle == 0) {
                    layoutPlayerTitle = resources.getIdentifier("slugsdk_video_player_title", "layout", packageName);
                }

                if (layoutPlayerDefinition == 0) {
                    layoutPlayerDefinition = resources.getIdentifier("slugsdk_video_player_definition", "layout", packageName);
                }

                if (layoutPlayerController == 0) {
                    layoutPlayerController = resources.getIdentifier("slugsdk_video_player_controller", "layout", packageName);
                }

                if (videoTitle == 0) {
                    videoTitle = resources.getIdentifier("slugsdkVideoTitle", "id", packageName);
                }
                if (backBtn == 0) {
                    backBtn = resources.getIdentifier("slugsdkVideoBackBtn", "id", packageName);
                }
                if (definitionList == 0) {
                    definitionList = resources.getIdentifier("slugsdkVideoDefinitionList", "id", packageName);
                }

                if (startPauseBtn == 0) {
                    startPauseBtn = resources.getIdentifier("slugsdkVideoStartPauseBtn", "id", packageName);
                }
                if (currentPlayTime == 0) {
                    currentPlayTime = resources.getIdentifier("slugsdkVideoCurrentPlayTime", "id", packageName);
                }
                if (totalTime == 0) {
                    totalTime = resources.getIdentifier("slugsdkVideoTotalTime", "id", packageName);
                }
                if (progressBar == 0) {
                    progressBar = resources.getIdentifier("slugsdkVideoProgressBar", "id", packageName);
                }
                if (definition == 0) {
                    definition = resources.getIdentifier("slugsdkVideoDefinition", "id", packageName);
                }
                if (fullScreenBtn == 0) {
                    fullScreenBtn = resources.getIdentifier("slugsdkVideoFullScreenBtn", "id", packageName);
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * 视频播放回调事件
     */
    public interface VideoPlayerCallback {
        /**
         * Called at the end of release, after this view has been detached from the decor view.
         */
        void onViewFinish();

        /**
         * Called with the new mode after each inline/fullscreen toggle. It is not called when the
         * button releases a view that was created fullscreen.
         */
        void onSwitchMode(boolean isFullScreen);
    }

    /**
     * Plain holder of four int layout values, each 0 by default.
     */
    private class PositionParameter {
        public int leftMargin = 0;
        public int topMargin = 0;
        public int width = 0;
        public int height = 0;
    }

}
