/*
 * Implements an embeddable video player view: a black wrapper layout holds a TextureView for
 * frames, a tap-catching overlay, a title bar, a replay button with a tip line, a loading spinner
 * and a bottom control bar, all driven by one MediaPlayer. A source arrives either from setSrc
 * with a direct URL or from setVid, which fetches a JSON reply on a new thread and builds the URL
 * from it. Either path resets the player, stores the URL and prepares asynchronously. The player's
 * listeners forward to the callBack object, which decides on autoplay from the network type,
 * starts a one-second progress ticker and shows failure tips. Deferred UI work goes through one
 * Handler, full screen moves the wrapper into the window's decor view, and a local broadcast
 * receiver maps the host activity's lifecycle events onto start, pause and destroy.
 */
package com.tencent.slugsdk.hippy.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlugSDKMediaplayer extends RelativeLayout implements HippyViewBase {
    private final String TAG = "SlugSDKMediaplayer";

    private ViewGroup rootView;
    /**
     * Refers to this view itself. It is set to null when the activity reports onBackPressed, and
     * from then on forceViewMeasure and the lifecycle cases skip their work.
     */
    private SlugSDKMediaplayer sVideo;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * view; deferred UI updates, the progress ticker and the hide timer all run through it.
     */
    private Handler handler;
    private Activity activity;
    private Context context;
    private TextureView playerTextureView;
    private RelativeLayout.LayoutParams playerTextureViewParams;
    private ImageView replayBtnView;
    private TextView playerTipsTextView;
    private MediaPlayer mediaPlayer;
    private String videoUrl;
    private Surface playerSurface;
    /**
     * Last size reported by the player, zero until the first report; setPlayerTextureViewLayout
     * does nothing while either value is zero or less.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Counts completed plays; getTotalPlayedTime multiplies it by the duration to add up looped
     * time.
     */
    private int playedTimes = 0;
    private boolean runLoop = true;
    private boolean autoPlay = true;
    /**
     * Set false whenever a new source is loaded, so the first size report of that source triggers
     * exactly one relayout.
     */
    private boolean hasSetPlayerSize = false;
    private LinearLayout playerControllerView = null;
    private ProgressBar loadingView;
    private TextView currentPlayTimeView;
    private TextView totalTimeView;
    private TextView definitionView;
    private SeekBar progressBarView;
    private ImageView startPauseBtnView;
    /**
     * Last position the user dragged the seek bar to, in milliseconds; it is applied with seekTo
     * only when the drag ends.
     */
    private int currentProgressPostion = 0;
    private ImageView fullScreenBtn;
    /**
     * True while the wrapper sits in the decor view; only the full-screen button handler flips it.
     */
    private boolean isFullScreen;
    /**
     * Minutes and seconds, both zero padded, with no hour field, so 3,725,000 ms shows as 62:05.
     */
    private final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";
    private final int ONE_SECOND = 1000;
    private String vid;
    private RelativeLayout videoWrapView;
    /**
     * Params of the wrapper inside this view, kept so that leaving full screen puts it back with
     * the same layout.
     */
    private RelativeLayout.LayoutParams requestedLayoutParams;
    /**
     * Orientation to restore on leaving full screen; read in the constructor and read again each
     * time full screen is entered.
     */
    private int requestedOrientation;
    /**
     * Set by the error callback; it makes the next replay tap reload the source instead of
     * toggling playback.
     */
    private boolean isPlayedFailed = false;
    private Runnable playTimeRunnable = null;
    private Runnable hideUiRunnable = null;
    private LinearLayout playerTitleView = null;
    private TextView playerTitleTextView;
    private String title;
    /**
     * The play state the user last chose with the start/pause button; the onRestart lifecycle
     * event resumes only when it is true.
     */
    private boolean frontIsPlaying = true;
    /**
     * Static, so once a user taps replay off Wi-Fi, autoplay off Wi-Fi is allowed for every player
     * instance in the process from then on.
     */
    private static boolean allowAutoPlayInNoWifi = false;

    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;

    /**
     * Builds the view tree in a fixed order. Children of the wrapper are drawn in insertion order,
     * so the texture view is at the back, the tap overlay above it, and the title, replay, tip,
     * spinner and controller on top. initMediaPlayer must run before initSurfaceTextureListener
     * because the surface callback hands its surface to mediaPlayer. An exception in any step
     * skips the steps after it and is only logged, leaving a partly built view.
     */
    public SlugSDKMediaplayer(Context context, Activity activity)
    {
        super(context);
        try {
            SlugLog.i(TAG, "start ShortVideoPlayer");
            this.context = context;
            this.activity = activity;
            // The decor view is the parent the wrapper moves into for full screen, and its size
            // bounds the full-screen video.
            this.rootView = (ViewGroup) activity.getWindow().getDecorView();
            this.sVideo = this;
            handler = new Handler();
            this.requestedOrientation = activity.getRequestedOrientation();

            videoWrapView = new RelativeLayout(context);
            videoWrapView.setBackgroundColor(Color.parseColor("#000000"));
            requestedLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addView(videoWrapView, requestedLayoutParams);
            initTextureView();
            initMediaTitleView();
            initMediaReplayView();
            initMediaController();
            initMediaPlayer();
            initSurfaceTextureListener();

            attachBroadCastReceiver();

            // Starts the five-second timer that hides the controller and title after construction.
            delayHidePlayerUi();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Registers LocalReceiver with the app-local broadcast manager for the one action it handles;
     * the only unregistration is in the onDestroy lifecycle case.
     */
    private void attachBroadCastReceiver () {
        try {
            SlugLog.i(TAG, "start attachBroadCastReceiver");
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localReceiver = new LocalReceiver();
            IntentFilter intentFilter = new IntentFilter("broadcast.local.action");
            localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void initTextureView()
    {
        try {
            SlugLog.i(TAG, "start initTextureView");
            playerTextureView = new TextureView(context);
            playerTextureViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Centring keeps the video in the middle once setPlayerTextureViewLayout shrinks the
            // view to the video's aspect ratio, leaving black bars from the wrapper's background.
            playerTextureViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoWrapView.addView(playerTextureView, playerTextureViewParams);

            // Transparent layer over the whole video that takes taps: a tap shows the controller,
            // shows the title only in full screen, and restarts the hide timer so the controls
            // stay five more seconds.
            RelativeLayout textureOverView = new RelativeLayout(context);
            RelativeLayout.LayoutParams textureOverViewparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoWrapView.addView(textureOverView, textureOverViewparams);
            textureOverView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlugLog.i(TAG, "textureOverView onclick");
                    if (playerControllerView != null) {
                        playerControllerView.setVisibility(VISIBLE);
                    }

                    if (playerTitleView != null && isFullScreen) {
                        playerTitleView.setVisibility(VISIBLE);
                    }

                    delayHidePlayerUi();
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    private void initMediaTitleView() {
        try {
            SlugLog.i(TAG, "start initMediaTitleView");
            // Inflated with no parent, so the layout params it gets are the ones supplied when it
            // is added to the wrapper below.
            playerTitleView = (LinearLayout) LayoutInflater.from(context).inflate(SlugUtil.getLayoutResource(context, "slugsdk_video_player_title"), null);
            playerTitleTextView = playerTitleView.findViewById(SlugUtil.getLayoutView(context,"slugsdkVideoTitle"));
            // The back arrow acts only in full screen and exits by clicking the full-screen
            // button, so the same restore steps run as for that button.
            playerTitleView.findViewById(SlugUtil.getLayoutView(context,"slugsdkVideoBackBtn")).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isFullScreen) {
                            fullScreenBtn.performClick();
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

            RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleLayoutParams.topMargin = 32;
            // isFullScreen is still false during construction, so the title always starts hidden
            // and only appears once full screen is entered.
            if (!isFullScreen) {
                playerTitleView.setVisibility(INVISIBLE);
            }
            videoWrapView.addView(playerTitleView, titleLayoutParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void initMediaReplayView() {
        try {
            SlugLog.i(TAG, "start initMediaReplayView");
            replayBtnView = new ImageView(context);
            Drawable replayIcon = SlugUtil.getDrawableResource(context, "slugsdk_video_btn_replay");
            replayBtnView.setImageDrawable(replayIcon);
            // After a failed load the tap reloads the same URL; otherwise it toggles playback
            // through the start/pause button and, when not on Wi-Fi, also permits later autoplay
            // without Wi-Fi.
            replayBtnView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        replayBtnView.setVisibility(INVISIBLE);
                        playerTipsTextView.setVisibility(INVISIBLE);

                        if (isPlayedFailed) {
                            isPlayedFailed = false;
                            reloadVideo();
                        } else {
                            startPauseBtnView.performClick();

                            if (!isWifi(context)) {
                                allowAutoPlayInNoWifi = true;
                            }
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

            RelativeLayout.LayoutParams replayIconViewLayoutparams = new RelativeLayout.LayoutParams(SlugUtil.dp2px(context, 80), SlugUtil.dp2px(context, 80));
            replayIconViewLayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
            replayBtnView.setVisibility(INVISIBLE);
            // The generated id lets the tip text be placed BELOW the button.
            replayBtnView.setId(generateViewId());
            videoWrapView.addView(replayBtnView, replayIconViewLayoutparams);

            playerTipsTextView = new TextView(context);
            playerTipsTextView.setTextColor(Color.rgb(230, 231, 232));
            playerTipsTextView.setVisibility(INVISIBLE);
            playerTipsTextView.setText("");
            playerTipsTextView.setTextSize(SlugUtil.dp2sp(context, 8));
            playerTipsTextView.setGravity(Gravity.CENTER);
            playerTipsTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            RelativeLayout.LayoutParams tipsViewLayoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tipsViewLayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tipsViewLayoutparams.addRule(RelativeLayout.BELOW, replayBtnView.getId());
            tipsViewLayoutparams.topMargin = SlugUtil.dp2px(context, 12);
            videoWrapView.addView(playerTipsTextView, tipsViewLayoutparams);

            SlugLog.i(TAG, "allowAutoPlayInNoWifi:" + allowAutoPlayInNoWifi);

            // Visible from construction until the prepared path hides it; reloadVideo and
            // switchVid show it again while a new source loads.
            loadingView = new ProgressBar(context);
            Drawable loadingRes = SlugUtil.getDrawableResource(context, "slugsdk_video_loading_animation");
            loadingView.setIndeterminateDrawable(loadingRes);

            RelativeLayout.LayoutParams loadingViewLayoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingViewLayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoWrapView.addView(loadingView, loadingViewLayoutparams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void initMediaController() {
        try {
            SlugLog.i(TAG, "start initMediaController");
            try {
                playerControllerView = (LinearLayout) LayoutInflater.from(context).inflate(SlugUtil.getLayoutResource(context, "slugsdk_video_player_controller"), null);

                startPauseBtnView = playerControllerView.findViewById(SlugUtil.getLayoutView(context,"slugsdkVideoStartPauseBtn"));
                Drawable pauseIcon = SlugUtil.getDrawableResource(context, "slugsdk_video_btn_pause");
                startPauseBtnView.setImageDrawable(pauseIcon);
                // Decides by the player's actual state rather than frontIsPlaying: pausing shows
                // the replay button and stops the ticker, starting hides it and restarts the
                // ticker, and frontIsPlaying records the choice for lifecycle resumes.
                startPauseBtnView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SlugLog.i(TAG, "videoview click:");
                        if (mediaPlayer.isPlaying()) {
                            replayBtnView.setVisibility(VISIBLE);
                            mediaPlayer.pause();
                            startPauseBtnView.setImageDrawable(SlugUtil.getDrawableResource(context, "slugsdk_video_btn__play"));
                            releasePlayTimeHandler();
                            frontIsPlaying = false;
                        } else {
                            replayBtnView.setVisibility(INVISIBLE);
                            mediaPlayer.start();
                            startPauseBtnView.setImageDrawable(SlugUtil.getDrawableResource(context, "slugsdk_video_btn_pause"));
                            startPlayTimeHandler();
                            frontIsPlaying = true;
                        }
                    }
                });

                currentPlayTimeView = playerControllerView.findViewById(SlugUtil.getLayoutView(context,"slugsdkVideoCurrentPlayTime"));
                totalTimeView = playerControllerView.findViewById(SlugUtil.getLayoutView(context,"slugsdkVideoTotalTime"));

                progressBarView = playerControllerView.findViewById(SlugUtil.getLayoutView(context,"slugsdkVideoProgressBar"));
                Drawable thumbRes = SlugUtil.getDrawableResource(context, "slugsdk_video_player_seekbar_thumb");
                progressBarView.setThumb(thumbRes);
                progressBarView.setThumbOffset(0);
                // The seek bar works in milliseconds because onPrepared sets its max to the
                // duration.
                progressBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            currentProgressPostion = progress;
                            // Only drags update the label; the ticker's own setProgress calls
                            // arrive with fromUser false. Example: progress 125,000 gives 125
                            // seconds, shown as 02:05.
                            currentPlayTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, progress / ONE_SECOND / 60, progress / ONE_SECOND % 60));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Seeking waits for the finger to lift, so a drag issues one seekTo rather
                        // than one per step.
                        mediaPlayer.seekTo(currentProgressPostion);
                    }
                });

                progressBarView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // 不拦截触摸事件
                        return false;
                    }
                });

                definitionView = playerControllerView.findViewById(SlugUtil.getLayoutView(context,"slugsdkVideoDefinition"));
                definitionView.setVisibility(GONE);

                fullScreenBtn = playerControllerView.findViewById(SlugUtil.getLayoutView(context,"slugsdkVideoFullScreenBtn"));
                // isFullScreen is false at this point, so the enter icon is chosen.
                if (isFullScreen) {
                    fullScreenBtn.setImageDrawable(SlugUtil.getDrawableResource(context, "slugsdk_video_btn_exit_fullscreen"));
                } else {
                    fullScreenBtn.setImageDrawable(SlugUtil.getDrawableResource(context, "slugsdk_video_btn_enter_fullscreen"));
                }

                // Moves the wrapper between this view and the decor view. A view can have only one
                // parent, so each branch removes it from the old parent before adding it to the
                // new one, and the orientation is saved before landscape is forced so that exiting
                // can put it back.
                fullScreenBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            SlugLog.i(TAG, "start fullScreenBtn click");
                            if (isFullScreen) {
                                activity.setRequestedOrientation(requestedOrientation);

                                rootView.removeView(videoWrapView);
                                sVideo.addView(videoWrapView, requestedLayoutParams);
                                fullScreenBtn.setImageDrawable(SlugUtil.getDrawableResource(context, "slugsdk_video_btn_enter_fullscreen"));

                                if (playerTitleView != null) {
                                    playerTitleView.setVisibility(INVISIBLE);
                                }
                            } else {
                                requestedOrientation = activity.getRequestedOrientation();
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                sVideo.removeView(videoWrapView);
                                rootView.addView(videoWrapView, layoutParams);
                                fullScreenBtn.setImageDrawable(SlugUtil.getDrawableResource(context, "slugsdk_video_btn_exit_fullscreen"));

                                if (playerTitleView != null) {
                                    playerTitleView.setVisibility(VISIBLE);
                                }
                            }
                            // The flag flips before the relayout because
                            // setPlayerTextureViewLayout chooses its sizing branch from it.
                            isFullScreen = !isFullScreen;
                            setPlayerTextureViewLayout();
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });

                // Anchored to the bottom of the wrapper, so it follows the wrapper into and out of
                // full screen.
                RelativeLayout.LayoutParams controllerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                controllerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                controllerParams.bottomMargin = 30;
                videoWrapView.addView(playerControllerView, controllerParams);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        } catch (Exception outException) {
            SlugLog.e(TAG, outException);
        }
    }

    private void initSurfaceTextureListener(){
        try {
            SlugLog.i(TAG, "start initSurfaceTextureListener");
            // Playback needs a Surface built on the TextureView's SurfaceTexture; it exists only
            // between the available and destroyed callbacks.
            playerTextureView.setSurfaceTextureListener(new android.view.TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    try {
                        SlugLog.i(TAG, "start onSurfaceTextureAvailable");
                        playerSurface = new Surface(surface);
                        mediaPlayer.setSurface(playerSurface);

                        // prepare current player
                        if (videoUrl != null) {
                            // Reached only when a URL was stored before the surface appeared; with
                            // no URL the player stays idle until setSrc or setVid loads one.
                            mediaPlayer.setDataSource(videoUrl);
                            mediaPlayer.prepareAsync();
                        } else {
                            SlugLog.i(TAG, "start onSurfaceTextureAvailable mediaPlayer is:" + mediaPlayer + "; videoUrl is :" + videoUrl);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, "onSurfaceTextureAvailable:" + e);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // The texture view releases its texture (true), and the player lets go of the
                    // surface on it; a new one is made when a texture is available again.
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.setSurface(null);
                        }
                        if (playerSurface != null) {
                            playerSurface.release();
                            playerSurface = null;
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Creates the player and connects each event listener to the matching callBack method,
     * skipping the call whenever callBack is null. STREAM_MUSIC routes the sound through the media
     * volume.
     */
    private void initMediaPlayer() {
        try {
            SlugLog.i(TAG, "start initMediaPlayer");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    try {
                        SlugLog.i(TAG, "mediaPlayer onCompletion");
                        // Counted before the callback runs, so a looped replay has already been
                        // added to the total when it restarts.
                        playedTimes++;
                        if (callBack != null) {
                            callBack.onCompleted(mediaPlayer);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {
                        SlugLog.i(TAG, "start onPrepared");
                        if (mediaPlayer != null) {
                            if (callBack != null ) {
                                callBack.onPrepared(mediaPlayer, true, true);
                            }
                            SlugLog.i(TAG, "onPrepared videoUrl is :" + videoUrl);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    SlugLog.i(TAG, "mediaPlayer onError, what:" + what + ";extra:" + extra);
                    if (callBack != null) {
                        callBack.onErrorFn(mediaPlayer, what, extra);
                    }

                    // Returning true marks the error as handled, so the player does not go on to
                    // call the completion listener.
                    return true;
                }
            });

            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                    try {
                        SlugLog.i(TAG, "onVideoSizeChanged: width:+"  + width + ";height:" + height);
                        videoWidth = width;
                        videoHeight = height;

                        // Only the first size report of each video schedules a relayout. Later
                        // reports update the stored size, and it is used only when full screen is
                        // toggled. The relayout is posted so it runs on the handler's thread.
                        if (!hasSetPlayerSize) {
                            hasSetPlayerSize = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setPlayerTextureViewLayout();
                                }
                            });
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    if (callBack != null) {
                        callBack.onInfoChange(mediaPlayer, what, extra);
                    }
                    // Returning false leaves the info event unhandled; the callback only logs it.
                    return false;
                }
            });

            // Taps on the texture view only log, and the overlay added above it in initTextureView
            // receives the taps over the video.
            playerTextureView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        SlugLog.i(TAG, "start onClick");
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
     * Default handler for the listener events. It is a package-visible field, so other code in the
     * package can replace it.
     */
    MediaPlayerCallBack callBack = new MediaPlayerCallBack() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer, boolean isSupportSurfaceView, boolean isStart) {
            try {
                SlugLog.i(TAG, "start onPrepared callBack");
                // The do/while(false) is a breakable block. Autoplay on Wi-Fi starts at once;
                // autoplay off Wi-Fi starts only when allowAutoPlayInNoWifi is set; every other
                // case falls through to show the replay button with a mobile-data tip. With
                // autoPlay false neither start branch matches, so the tip is shown even on Wi-Fi.
                do {
                    if (autoPlay && isWifi(context)) {
                        sVideo.start();
                        break;
                    }

                    if (autoPlay && !isWifi(context) && allowAutoPlayInNoWifi) {
                        sVideo.start();
                        break;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            replayBtnView.setVisibility(VISIBLE);
                            playerTipsTextView.setVisibility(VISIBLE);
                            playerTipsTextView.setText("当前非WIFI网络环境，继续观看需要消耗流量");
                        }
                    });
                }while (false);

                // Runs whether or not playback started: it sets the seek bar range to the duration
                // in milliseconds, zeroes the current time and formats the total, for example
                // 95,000 ms as 01:35, then hides the spinner.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        long duration = mediaPlayer.getDuration();
                        progressBarView.setMax((int) duration);
                        currentPlayTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, 0, 0));
                        totalTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, duration / ONE_SECOND / 60, duration / ONE_SECOND % 60));

                        loadingView.setVisibility(INVISIBLE);
                    }
                });
                // The ticker starts even when playback waits for a tap; it then keeps reporting
                // the unchanged position each second.
                startPlayTimeHandler();
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }

        @Override
        public void onInfoChange(MediaPlayer mediaPlayer, int what, int extra) {
            SlugLog.i(TAG, "onInfoChange");
        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            try {
                SlugLog.i(TAG, "start onCompleted");
                // runLoop starts true; setRunloop turns it off with any value other than
                // "runloop".
                if (runLoop) {
                    // reset seeks to zero and plays again, so each completion with looping on
                    // replays from the start and adds one to playedTimes.
                    sVideo.reset();
                } else {
                    SlugLog.i(TAG, "runLoop is false");
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }

        @Override
        public void onErrorFn(MediaPlayer mediaPlayer, int what, int extra) {
            try {
                SlugLog.i(TAG, "start onErrorFn");
                // 错误码为-38时，通常是未在onPrepared之后调用mediaPlayer的方法导致的，只提醒调用者
                if(what == -38) {
                    SlugLog.e(TAG, "You need to call mediaPlayer's method in the onPrepared method ");
                } else {
                    // Any other error code hides the spinner, shows the retry tip and the replay
                    // button, and sets isPlayedFailed so that the next replay tap reloads the
                    // source.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(INVISIBLE);
                            playerTipsTextView.setText("播放失败，请重试");
                            playerTipsTextView.setVisibility(VISIBLE);

                            replayBtnView.setVisibility(VISIBLE);

                            isPlayedFailed = true;
                        }
                    });
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    };

    /**
     * Compares the network type reported by SlugNetWork with the exact string WIFI; a null type or
     * an exception counts as not Wi-Fi.
     */
    private boolean isWifi(Context context) {
        try {
            String netWorkType = SlugNetWork.getNetworkType(context);
            return netWorkType != null && netWorkType.equals("WIFI");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * Sizes the texture view to keep the video's aspect ratio inside the available area: this
     * view's own size normally, the decor view's size in full screen. The position comes from
     * CENTER_IN_PARENT, so the uncovered area shows the wrapper's black background.
     */
    private void setPlayerTextureViewLayout() {
        try {
            SlugLog.i(TAG, "start setPlayerTextureViewLayout");
            if (videoHeight <= 0 || videoWidth <= 0) {
                SlugLog.e(TAG, "setPlayerTextureViewLayout error videoWidth is 0");
                return;
            }

            int rootViewWidth = rootView.getWidth();
            int rootViewHeight = rootView.getHeight();

            int sVideoWidth = sVideo.getWidth();
            int sVideoHeight = sVideo.getHeight();

            int realWidth;
            int realHeight;
            if (!isFullScreen) {
                // 非全屏时按视频比例缩放，使宽或高其中一边等于播放器的尺寸，另一边不超过播放器的尺寸
                realHeight = sVideoWidth * videoHeight / videoWidth;
                // Example: this view at 1080x600 and a 1920x1080 video give realHeight
                // 1080*1080/1920 = 607, above 600, so the width becomes 600*1920/1080 = 1066 and
                // the height 600.
                if (realHeight > sVideoHeight) {
                    realWidth = sVideoHeight * videoWidth/ videoHeight;
                    realHeight = sVideoHeight;
                } else {
                    realWidth = sVideoWidth;
                }
            } else {
                // 全屏横屏模式
                if (rootViewHeight > rootViewWidth) {
                    // rootView仍是竖屏尺寸时，交换宽高
                    int temp = rootViewHeight;
                    rootViewHeight = rootViewWidth;
                    rootViewWidth = temp;
                }

                // 先按屏幕高度等比缩放
                realWidth = videoWidth * rootViewHeight / videoHeight;
                // Example: a root of 2340x1080 after the swap and a 2400x1000 video give realWidth
                // 2400*1080/1000 = 2592, above 2340, so the size becomes 2340 by 1000*2340/2400 =
                // 975.
                if (realWidth > rootViewWidth) {
                    // 宽度超过屏幕时，改为填满屏幕宽度
                    realWidth = rootViewWidth;
                    realHeight = videoHeight * rootViewWidth /videoWidth;
                } else {
                    realHeight = rootViewHeight;
                }
            }

            SlugLog.i(TAG, "setPlayerTextureViewLayout: rootViewWidth:+"  + rootViewWidth + ";rootViewHeight:" + rootViewHeight);
            SlugLog.i(TAG, "setPlayerTextureViewLayout: realWidth:+"  + realWidth + ";realHeight:" + realHeight);
            SlugLog.i(TAG, "setPlayerTextureViewLayout: width:"  + videoWidth + ";height:" + videoHeight);
            SlugLog.i(TAG, "setPlayerTextureViewLayout:svideo:"  + sVideoWidth + ";height:" + sVideoHeight);

            // Edits the params object attached in initTextureView and sets it back so the change
            // registers, then forces an immediate measure and layout instead of waiting for a
            // parent pass.
            RelativeLayout.LayoutParams textureViewParams = (RelativeLayout.LayoutParams) playerTextureView.getLayoutParams();
            textureViewParams.width = realWidth;
            textureViewParams.height = realHeight;
            playerTextureView.setLayoutParams(textureViewParams);
            forceViewMeasure();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns false both when there is no player and when the query throws.
     */
    public boolean isPlaying() {
        try {
            SlugLog.i(TAG, "start isPlaying");
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * Plays the current source from where it stands; after destroy it only logs, because the
     * player field is null.
     */
    public void start() {
        try {
            SlugLog.i(TAG, "start player start");
            if (mediaPlayer != null) {
                SlugLog.i(TAG, "mediaPlayer start play");
                mediaPlayer.start();
            } else {
                SlugLog.i(TAG, "mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void pause() {
        try {
            SlugLog.i(TAG, "start player pause");
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Used for looping: seeks to the start and plays again without preparing again, unlike
     * MediaPlayer.reset, which drops the source.
     */
    public void reset() {
        try {
            SlugLog.i(TAG, "start player reset");
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } else {
                SlugLog.i(TAG, "start player reset mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Loads the stored URL again after a failure. MediaPlayer.reset returns the player to idle,
     * which setDataSource requires, and prepareAsync later leads to onPrepared and the autoplay
     * decision. hasSetPlayerSize is not cleared here, so the texture view keeps its current size.
     */
    public void reloadVideo() {
        try {
            SlugLog.i(TAG, "start reloadVideo");
            if (mediaPlayer != null) {
                loadingView.setVisibility(VISIBLE);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(videoUrl);
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Loads a direct URL. A null URL or a released player leaves the stored URL and playback
     * unchanged. The player is reset before setDataSource because a player that already holds a
     * source does not take a new one, and the size flag is cleared so the new video gets its own
     * relayout.
     */
    public void setSrc(String videoUrl) {
        try {
            SlugLog.i(TAG, "start setSrc");
            if (mediaPlayer != null && videoUrl != null) {
                this.videoUrl = videoUrl;

                mediaPlayer.reset();
                hasSetPlayerSize = false;
                mediaPlayer.setDataSource(videoUrl);
                mediaPlayer.prepareAsync();
            } else {
                SlugLog.e(TAG, "setSrc mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Resolves an id to a playable URL. The request runs on a new thread, the reply is parsed as
     * JSON, and the built URL is loaded the same way setSrc does it. The title text posted to the
     * title bar is whatever this.title holds when the reply arrives, so callers set it first, as
     * switchVid does.
     */
    public void setVid(String vid) {
        try {
            SlugLog.i(TAG, "start setVid");
            this.vid = vid;
            String fetchUrl = SlugConfigService.toBackend("https://h5vv.video.qq.com/getinfo?vids=" + vid + "&platform=101001&charge=0&otype=json&defn=shd");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    SlugUtil.requestGet(fetchUrl, new SlugUtil.RequestCallback() {
                        @Override
                        public String getParameter() throws IOException, SlugException {
                            return null;
                        }

                        @Override
                        public void successCallback(InputStream inputStream) throws IOException, SlugException {

                            InputStreamReader isr = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                            BufferedReader in = new BufferedReader(isr);

                            String line;
                            StringBuilder resultData = new StringBuilder();
                            // readLine strips line breaks, so the lines are joined with no
                            // separators between them.
                            while ((line = in.readLine()) != null){
                                resultData.append(line);
                            }

                            in.close();
                            isr.close();

                            String result = resultData.toString();

                            if (result != null) {
                                // The first 13 characters and the final character are cut off, and
                                // only the text between them is parsed as a JSON object.
                                String parseData = result.substring(13, result.length() -1);
                                JSONObject jsonData = null;

                                try {
                                    jsonData = new JSONObject(parseData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                SlugLog.i(TAG, "jsonData:" + jsonData);

                                boolean succeed = false;
                                try {
                                    // exem为0表示数据正常
                                    if (jsonData.getInt("exem") == 0) {
                                        succeed = true;
                                    } else {
                                        SlugLog.e(TAG, "setVid failed response data exem is :" + jsonData.getInt("exem"));
                                        return;
                                    }
                                } catch (JSONException e) {
                                    succeed = false;
                                    SlugLog.e(TAG, "setVid failed message :" + e);
                                    return;
                                }

                                if (succeed) {
                                    try {
                                        // Takes the first entry of the vi array under vl and the
                                        // first entry of ui under ul; an empty array or a missing
                                        // key throws JSONException, which is printed before
                                        // videoUrl is touched, leaving the player as it was.
                                        JSONArray videoInfoArray = jsonData.getJSONObject("vl").getJSONArray("vi");
                                        JSONObject videoInfo = videoInfoArray.getJSONObject(0);

                                        JSONArray playLinkInfoArray = videoInfo.getJSONObject("ul").getJSONArray("ui"); // 视频资源链接
                                        JSONObject playLinkInfo = playLinkInfoArray.getJSONObject(0);
                                        String playLink = playLinkInfo.getString("url");

                                        String fn = videoInfo.getString("fn"); // 视频文件名
                                        String fvkey = videoInfo.getString("fvkey");

                                        // Plain concatenation: a url value P, fn value F and fvkey
                                        // value K give P then F then ?vkey=K, with nothing added
                                        // between P and F.
                                        videoUrl = playLink + fn + "?vkey=" + fvkey;

                                        SlugLog.i(TAG, "videoUrl:" + videoUrl);

                                        if (playerTitleTextView != null) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    playerTitleTextView.setText(title);
                                                }
                                            });
                                        }
                                        if (mediaPlayer != null) {
                                            // Same reset, flag clear and asynchronous prepare as
                                            // setSrc; the URL also stays in videoUrl for
                                            // reloadVideo and for a surface that appears later.
                                            mediaPlayer.reset();
                                            hasSetPlayerSize = false;
                                            mediaPlayer.setDataSource(videoUrl);
                                            mediaPlayer.prepareAsync();
                                        } else {
                                            SlugLog.e(TAG, "setSrc mediaPlayer is null");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                SlugLog.e(TAG, "setVid response data is null");
                                return;
                            }
                            SlugLog.i(TAG, "resultData:" + resultData.toString());
                        }

                        @Override
                        public void failedCallback(String message) {
                            SlugLog.e(TAG, "setVid failed, message:" + message);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Stores the text returned by SlugUtil.unicodeToString; it reaches the title bar only the next
     * time a setVid request succeeds.
     */
    public void setTitle(String title) {
        try {
            String decodeTitle = SlugUtil.unicodeToString(title);
            SlugLog.i(TAG, "start setTitle title:" + title + ";decode:" + decodeTitle);
            this.title = decodeTitle;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * Stops or readies the current video, clears the progress display, then loads the new id
     * through setVid. The title is stored before the call because the success path of setVid posts
     * this.title to the title bar.
     */
    public void switchVid(String vid, String title) {
        try {
            SlugLog.i(TAG, "start switchVid");
            loadingView.setVisibility(VISIBLE);
            if (mediaPlayer != null) {
                // 如果在播放，先停掉
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                } else {
                    // When already paused, the icon goes back to pause and the replay button is
                    // hidden, matching frontIsPlaying being set true below.
                    startPauseBtnView.setImageDrawable(SlugUtil.getDrawableResource(context, "slugsdk_video_btn_pause"));
                    replayBtnView.setVisibility(INVISIBLE);
                }
                // 重置播放器及进度显示
                mediaPlayer.reset();
                hasSetPlayerSize = false;
                // A max of 0 empties the bar until onPrepared sets the new duration.
                progressBarView.setMax(0);
                currentPlayTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, 0, 0));
                totalTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, 0, 0));
                frontIsPlaying = true;

                this.title = title;
                setVid(vid);
            } else {
                SlugLog.e(TAG, "switchVid mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Only the exact string autoplay changes anything, turning autoplay on; any other value, null
     * included, leaves autoPlay as it was, and it starts true.
     */
    public void setAutoplay(String autoplay) {
        try {
            SlugLog.i(TAG, "start setAutoplay");
            if (autoplay != null && autoplay.equals("autoplay")) {
                autoPlay = true;
                frontIsPlaying = true;
            } else {
                SlugLog.e(TAG, "setSrc mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void setRunloop(String runloop) {
        try {
            SlugLog.i(TAG, "start setRunloop");
            // Any value other than "runloop" turns looping off.
            if (runloop != null && runloop.equals("runloop")) {
                runLoop = true;
            } else {
                runLoop = false;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }


    /**
     * Position in milliseconds, or 0 when the player is gone or the call throws.
     */
    public int getCurrentPosition() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    public int getDuration() {
        try {
            SlugLog.i(TAG, "start getDuration");
            if (mediaPlayer != null) {
                return mediaPlayer.getDuration();
            } else {
                SlugLog.i(TAG, "start getDuration mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    public int getTotalPlayedTime() {
        try {
            SlugLog.i(TAG, "start getTotalPlayedTime");
            if (mediaPlayer != null) {
                // Time watched across loops. Example: position 3,000 ms, duration 10,000 ms and
                // two completions give 3,000 + 2 * 10,000 = 23,000 ms.
                return mediaPlayer.getCurrentPosition() + playedTimes * mediaPlayer.getDuration();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * Releases the player and sets the field to null, so the public methods that use the player
     * afterwards only log or return defaults.
     */
    public void destroy() {
        try {
            SlugLog.i(TAG, "start Destroy");
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    // No source yet, or in the error state: there is nothing to stop.
                    SlugLog.e(TAG, e);
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (handler != null) {
                // A null token removes every pending post and message, which stops the progress
                // ticker, the hide timer and any queued UI updates.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Cancels the pending tick and forgets it, so a later startPlayTimeHandler creates a fresh
     * one.
     */
    private void releasePlayTimeHandler() {
        try {
            SlugLog.i(TAG, "start releasePlayTimeHandler");
            if (playTimeRunnable != null) {
                handler.removeCallbacks(playTimeRunnable);
                playTimeRunnable = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * The ticker updates the time label and seek bar from the player position, then reposts itself
     * one second later until releasePlayTimeHandler or destroy removes it. Releasing first keeps
     * at most one ticker chain scheduled.
     */
    private void startPlayTimeHandler() {
        try {
            releasePlayTimeHandler();

            playTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaPlayer != null) {
                            long currentTime = mediaPlayer.getCurrentPosition();
                            // Example: position 61,500 ms gives 61 whole seconds, shown as 01:01,
                            // and the seek bar moves to 61,500.
                            currentPlayTimeView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, currentTime / ONE_SECOND / 60, (currentTime / ONE_SECOND) %60));
                            progressBarView.setProgress((int)currentTime);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                    // Reposted even when the player is gone or the update threw, so the chain only
                    // ends through a removal.
                    handler.postDelayed(this, ONE_SECOND);
                }
            };

            handler.postDelayed(playTimeRunnable, ONE_SECOND);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Cancels any pending hide and schedules a new one, so each call restarts the five-second
     * window before the controller and title are hidden.
     */
    private void delayHidePlayerUi() {

        try {
            SlugLog.i(TAG, "start delayHideUi");
            if (hideUiRunnable != null) {
                handler.removeCallbacks(hideUiRunnable);
                hideUiRunnable = null;
            }

            hideUiRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (playerControllerView != null) {
                            playerControllerView.setVisibility(INVISIBLE);
                        }
                        if (playerTitleView != null) {
                            playerTitleView.setVisibility(INVISIBLE);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            };

            handler.postDelayed(hideUiRunnable, 5 * ONE_SECOND);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Besides the normal request, posts a forced measure and layout so that it runs after the
     * current call returns and places the children at this view's current bounds.
     */
    @Override
    public void requestLayout() {
        try {
            SlugLog.i(TAG, "start requestLayout");

            post(new Runnable() {
                @Override
                public void run() {
                    SlugLog.i(TAG, "start MeasureSpec");
                    forceViewMeasure();
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        super.requestLayout();
    }

    /**
     * Measures this view with EXACTLY specs equal to its current width and height and lays it out
     * at its current position, so children such as the resized texture view get their new bounds
     * at once. It returns early once sVideo has been cleared.
     */
    private void forceViewMeasure() {
        try {
            SlugLog.i(TAG, "start forceViewMeasure");
            if (sVideo == null) {
                SlugLog.i(TAG, "start MeasureSpec slugSDKVideo is null");
                return;
            }

            sVideo.measure(MeasureSpec.makeMeasureSpec(sVideo.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(sVideo.getHeight(), MeasureSpec.EXACTLY));
            // This view relays out its child views
            sVideo.layout(sVideo.getLeft(), sVideo.getTop(),sVideo.getRight(), sVideo.getBottom());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * The player listeners forward to this interface; the prepared listener always passes true for
     * both boolean arguments of onPrepared.
     */
    public interface MediaPlayerCallBack {
        void onPrepared(MediaPlayer player, boolean isSupportSurfaceView, boolean isStart);
        void onInfoChange(MediaPlayer player, int what, int extra);
        void onCompleted(MediaPlayer player);
        void onErrorFn(MediaPlayer mediaPlayer, int what, int extra);
    }

    private NativeGestureDispatcher mGestureDispatcher;

    /**
     * Lets the layout handle the event first and then also hands it to the gesture dispatcher when
     * one is set; the event counts as consumed if either took it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (mGestureDispatcher != null) {
            result |= mGestureDispatcher.handleTouchEvent(event);
        }

        return result;
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return mGestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher gestureDispatcher) {
        mGestureDispatcher = gestureDispatcher;
    }

    /**
     * Called only from LocalReceiver, with 1 or 0, and 0 does nothing. With 1 the activity may
     * follow the sensor, and full screen is left through its button, whose handler then restores
     * the saved requestedOrientation in place of the sensor setting.
     */
    private void orienChanged(int orien) {
        try {
            SlugLog.i(TAG, "start orienChanged：" + orien);
            if (orien == 0) {
                return;
            }

            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            if (isFullScreen && fullScreenBtn != null) {
                fullScreenBtn.performClick();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Handles lifecycle broadcasts carrying the extras curActivityName, lifecycle and params. Only
     * events whose curActivityName equals this activity's toString() are acted on, so players
     * living in other activities ignore them.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SlugLog.i(TAG, "start LocalReceiver onReceive");
                String action = intent.getAction();
                if (action.equals("broadcast.local.action")) {
                    String curActivityName = intent.getStringExtra("curActivityName");
                    SlugLog.i(TAG, "LocalReceiver curactivity:" + activity.toString() + ";intent activity:" + curActivityName);
                    if (curActivityName.equals(activity.toString())) { // 这个activity上的事件才在这里处理
                        String lifeCycle = intent.getStringExtra("lifecycle");
                        String params = intent.getStringExtra("params");
                        SlugLog.i(TAG, "LocalReceiver lifecycle:" + lifeCycle);
                        // A missing lifecycle extra makes the string switch throw a
                        // NullPointerException, which the outer catch logs; unknown names match no
                        // case.
                        switch (lifeCycle) {
                            case "onRestart": {
                                // Resumes only if the user had not paused before the activity
                                // stopped.
                                if (sVideo != null && frontIsPlaying) {
                                    sVideo.start();
                                }
                            }
                            break;
                            case "onStop": {
                                if (sVideo != null && sVideo.isPlaying()) {
                                    sVideo.pause();
                                }
                            }
                            break;
                            case "onBackPressed": {
                                // sVideo is cleared after destroy, so later onRestart, onStop and
                                // onBackPressed events do nothing and forceViewMeasure returns
                                // early.
                                if (sVideo != null) {
                                    sVideo.destroy();
                                    sVideo = null;
                                }
                            }
                            break;
                            case "onDestroy": {
                                if (sVideo != null) {
                                    sVideo.destroy();
                                }
                                // Unregisters even when onBackPressed already cleared sVideo, so
                                // the receiver still stops getting events.
                                localBroadcastManager.unregisterReceiver(localReceiver);
                            }
                            break;
                            case "onOrientationChanged": {
                                // Only the values 1 and 0 are mapped; any other value is ignored.
                                if (params != null) {
                                    if (params.equals("1")) {
                                        orienChanged(1);
                                    } else if (params.equals("0")) {
                                        orienChanged(0);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }


}
