/*
 * Builds a full-screen short-video view that stacks a video surface, a cover image, a right-side
 * action panel, a like animation layer, a bullet-comment layer and a playback controller, then
 * drives one PlayVideo instance through them. init must run first: it creates the player, wires
 * its callbacks, adds child views in drawing order and starts playback of videoInfo.vid. Player
 * callbacks update the controller through handler posts and decide whether to start or pause from
 * two flags: mediaPrepared, set from outside, and clickPlaying, the user's play intent. reload
 * swaps in another VideoInfo on the same player, and destroy tears everything down.
 */
package com.tencent.slugsdk.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.danmu.PlayerStateView;
import com.tencent.slugsdk.danmu.bean.ChatMsg;
import com.tencent.slugsdk.model.IPlayVideo;
import com.tencent.slugsdk.model.PlayVideo;
import com.tencent.slugsdk.model.VideoParam;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.shortvideo.http.ShortVideoRequest;
import com.tencent.slugsdk.shortvideo.view.ShortVideoToast;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShortVideoPlayer extends RelativeLayout implements MainRightFnView.mainFunctionClick {

    /**
     * Public and set from outside; only the constructor sets it here (to false). Playback starts
     * in onPrepare and resumes in onSeekComplete and onCompletion only while this and clickPlaying
     * are both true.
     */
    public boolean mediaPrepared ;
    private final String TAG = "ShortVideoPlayer";
    public PlayerStateView playerStateView;
    private MainRightFnView functionView;
    public NetWorkImageView videoPic;
    public VideoInfo videoInfo;
    private ShareFnView shareDialog;
    /**
     * Becomes true in onPrepare and false in reload; start only calls the player's start once it
     * is true, otherwise onPrepare starts playback itself later.
     */
    private boolean isPrepareCallback = false;
    /**
     * The user's play intent: pauseClick clears it, and playClick, seeks, reload and
     * setClickPlaying set it. While false, player callbacks pause instead of resuming.
     */
    private boolean clickPlaying = true;
    /**
     * Set by onError and cleared by onPrepare; while true, playClick and start(true) reload the
     * current video instead of resuming it.
     */
    private boolean isError;
    private int realWidth;
    private int realHeight;
    /**
     * APP_KEY, PLAT_FORM and STDFROM are filled from SlugConfig in initVideoPlaySDK; PLAT_FORM is
     * reused in every VideoParam built later.
     */
    private String APP_KEY = "";
    private int PLAT_FORM = 0;
    private String STDFROM = "";
    /**
     * Definition label as the controller shows it; for mode 1 it is converted with
     * convertTgaDefine before being passed to the player in switchDefinition and onCompletion.
     */
    private String define = "高清";

    private PlayVideo mVideoPlayer = null;
    private ShortVideoController shortVideoController;
    private VoteAnimationView voteAnimationView;
    private Handler handler;
    private Context context;
    /**
     * Player positions and durations are in milliseconds, the controller works in seconds; this
     * converts between them.
     */
    private final int ONE_SECOND = 1000;


    public ShortVideoPlayer(Context context, VideoInfo videoInfo) {
        super(context);
        mediaPrepared = false;
        try {
            this.context = context;
            this.videoInfo = videoInfo;
            // A Handler built with no looper argument binds to the looper of the thread running
            // the constructor, so every later post runs the posted controller update there.
            handler = new Handler();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Order matters: the player must exist before its view and listeners are set up, videoPic must
     * exist before loadCover, and the listeners are attached before setPlayerInfo starts playback.
     * Views added later draw above earlier ones, so the controller ends up on top of the danmu
     * layer, which sits over the right-side panel, the cover and the video.
     */
    public void init(int mode){
        initDefine();
        initVideoPlaySDK(context,mode);
        createPlayerView();
        initPlayerListeners();
        videoPic = new NetWorkImageView(getContext());
        addView(videoPic);
        loadCover(videoInfo);
        initMainRight();
        initController();
        setPlayerInfo();

    }

    private void initMainRight() {
        // Detaches any earlier panel from its parent before a new one is built, so calling this
        // again does not leave a stale panel in the layout.
        if (functionView != null && functionView.getParent() != null) {
            ((ViewGroup) functionView.getParent()).removeView(functionView);
        }
        functionView = MainRightFnView.newInstance(getContext(),videoInfo.videoId,videoInfo.liked,videoInfo.likeCount,videoInfo.shareCount);
        functionView.setCallback(this);

        RelativeLayout.LayoutParams relativeWrapLayoutParams = SlugUtil.getRelativeWrapLayoutParams();
        relativeWrapLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.slugsdk_main_right_width);
        relativeWrapLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.slugsdk_main_right_height);
        // On a notch screen the panel is pushed in from the right edge by the notch height, read
        // from the activity held by the weak reference; if that reference is cleared, no margin is
        // added.
        if (SlugWebActivity.weakReference.get() != null && SlugNotchScreen.isNotchScreen(SlugWebActivity.weakReference.get())) {
            relativeWrapLayoutParams.rightMargin = SlugNotchScreen.getNotchHeight(context);
        }
        relativeWrapLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        relativeWrapLayoutParams.addRule(CENTER_VERTICAL);
        addView(functionView, relativeWrapLayoutParams);

        // The like animation layer fills the whole player so animations from showVoteAnimation can
        // move anywhere over the video.
        RelativeLayout.LayoutParams voteParams = SlugUtil.getRelativeMatchLayoutParams();
        voteAnimationView = new VoteAnimationView(context);
        addView(voteAnimationView,voteParams);
    }


    private void initController() {
        shortVideoController = ShortVideoController.newInstance(context,videoInfo);
        // The controller reports user actions through this listener; each handler acts on
        // mVideoPlayer and keeps the danmu layer in step.
        shortVideoController.setOnStatusListener(new ShortVideoController.OnStatusListener() {
            @Override
            public void seekTo(int time) {
                if (mVideoPlayer != null) {
                    SlugLog.i(TAG, "seekTo : " + time);
                    // The controller gives seconds; for example 42 becomes 42000 ms. Playback is
                    // restarted and clickPlaying set, and the danmu on screen is cleared so
                    // bullets from the old position are not left behind.
                    mVideoPlayer.seekTo(time * ONE_SECOND);
                    mVideoPlayer.start();
                    clickPlaying = true;
                    if (playerStateView != null){
                        playerStateView.clearDanma();
                    }

                }
            }

            @Override
            public void switchDefinition(String definition) {
                if (mVideoPlayer != null) {
                    SlugLog.i(TAG, "switchDefinition : " + definition);
                    // define keeps the label as chosen, and only the value sent to the player is
                    // converted; for example, in mode 1, "高清" is stored but "超清" is sent.
                    define = definition;
                    if (videoInfo.mode == 1){
                        definition = convertTgaDefine(definition);
                    }
                    mVideoPlayer.switchDefinition(definition);

                }
            }

            @Override
            public void pauseClick() {
                try {
                    SlugLog.i(TAG, "pause onClick");
                    // pause is skipped unless the media is prepared and playing, but clickPlaying
                    // is still cleared, so a later onPrepare, onSeekComplete or onCompletion will
                    // not resume playback.
                    if (mediaPrepared && mVideoPlayer.isPlaying()) {
                        pause();
                    }
                    if (playerStateView != null){
                        playerStateView.danmaPause();
                    }
                    clickPlaying = false;

                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }

            @Override
            public void playClick() {
                try {
                    SlugLog.i(TAG, "play onClick");
                    // After an error, resuming would have nothing to play, so status 3 is shown
                    // and the current video is reloaded; otherwise status 1 is shown and the
                    // player continues.
                    if (isError) {
                        shortVideoController.updatePlayStatus(3);
                        reload(videoInfo);
                    } else {
                        shortVideoController.updatePlayStatus(1);
                        mVideoPlayer.start();
                    }
                    if (playerStateView != null){
                        playerStateView.danmaResume();
                    }
                    clickPlaying = true;
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }

            @Override
            public void addDanmu(String msg) {
                SlugLog.i(TAG, "addDanmu ： "+ msg);
                // The message is shown at once on the local danmu layer and then submitted; both
                // success and failure of the submit are only logged, so a failed submit does not
                // remove the shown message.
                if (playerStateView != null){
                    playerStateView.addDanmaku(new ChatMsg(msg));
                }
                ShortVideoRequest.danmaSubmitPost(videoInfo,msg, new ShortVideoRequest.RequestCallback() {
                    @Override
                    public void successCallback(JSONObject result) {
                        SlugLog.i(TAG, "danmaSubmitPost success ： "+ result.toString());
                    }

                    @Override
                    public void failedCallback(String err) {
                        SlugLog.i(TAG, "danmaSubmitPost fail ： "+ err);
                    }
                });
            }

            @Override
            public void onDefineChange(int status) {
                // Status 0 hides the right-side panel while the definition picker is open;
                // INVISIBLE keeps its layout space, so nothing around it shifts.
                if(status == 0){
                    functionView.setVisibility(INVISIBLE);
                }else{
                    functionView.setVisibility(VISIBLE);

                }
            }

            @Override
            public void setDanmuSwitch(boolean isOpen) {
                SlugLog.i(TAG, "setDanmuSwitch ： "+ isOpen);
                if (playerStateView != null){
                    playerStateView.setDanmuVisible(isOpen ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });

        // The danmu layer is created here, so methods that run before initController see
        // playerStateView as null, and each use is null-checked.
        playerStateView = PlayerStateView.newInstance(context);
        addView(playerStateView, SlugUtil.getRelativeMatchLayoutParams());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(shortVideoController, params);

    }
    private void initVideoPlaySDK(Context context, int mode) {
        try {
            SlugLog.i(TAG, "initVideoPlaySDK ： " + mode);
            // Failures here are only logged, leaving mVideoPlayer null or half set up; later calls
            // catch and log the resulting exceptions.
            APP_KEY = SlugConfig.getInstance().getVideoKey();
            PLAT_FORM = SlugConfig.getInstance().getVideoPlatForm();
            STDFROM = SlugConfig.getInstance().getVideoStdForm();
            mVideoPlayer = new PlayVideo();
            mVideoPlayer.setMode(mode);
            mVideoPlayer.init(context, PLAT_FORM, STDFROM, APP_KEY);
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }
    private void createPlayerView() {
        try {
            SlugLog.i(TAG, "createPlayerView");
            // The player's view is centred vertically with full width and wrap-content height, so
            // its own aspect decides how tall it is.
            mVideoPlayer.createPlayVideo(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mVideoPlayer.getView(), params);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void initPlayerListeners() {
        try {
            SlugLog.i(TAG, "initPlayerListeners");
            if (mVideoPlayer != null) {
                // Callbacks that touch the controller post their work through handler; onPrepare's
                // start/pause, onSeekComplete and onCompletion call the player directly from the
                // thread that delivers them.
                mVideoPlayer.setPlayListener(new IPlayVideo.OnPlayListener() {
                    @Override
                    public void onPrepare() {
                        try {
                            SlugLog.i(TAG, "onVideoPrepared");
                            isPrepareCallback = true;
                            isError = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The duration is converted to whole seconds for the seek bar;
                                    // for example 95500 ms gives 95.
                                    shortVideoController.setSeekTotalTime(getDuration()/ONE_SECOND);
                                }
                            });
                            // Even when prepared, playback only begins if the owner has marked the
                            // media prepared and the user has not paused; otherwise the player is
                            // paused, so a video prepared off-screen stays still.
                            if (mediaPrepared && clickPlaying) {
                                SlugLog.i(TAG, "onVideoPrepared start()");
                                start(false);
                            }else {
                                SlugLog.i(TAG, "onVideoPrepared pause()");
                                pause();
                            }


                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }

                    @Override
                    public void onError(final int errCode) {
                        try {
                            SlugLog.i(TAG, "onError ："+errCode);
                            // Marking the error makes the next playClick or start(true) reload
                            // instead of resume; status 2 is shown on the controller and a
                            // "play_fail" report is sent for this videoId.
                            isError = true;
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    shortVideoController.updatePlayStatus(2);
                                }
                            });
                            ShortVideoRequest.userReportGet("play_fail", "", videoInfo.videoId, "", "", null);
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height) {

                    }

                    @Override
                    public void onNetInfoUpdate(final List<String> definitionList, final String currentDef) {
                        try {
                            SlugLog.i(TAG, "onNetInfoUpdate currentDef ： "+ currentDef);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // For mode 1, labels from the player are mapped one step down
                                    // with convertRealDefine and the list order is reversed. For
                                    // example, a list of "超清", "蓝光" becomes "超清", "高清". Other
                                    // modes pass the list and current label through unchanged.
                                    String desDefine = currentDef;
                                    List<String> defineList = new ArrayList<>();
                                    if (videoInfo.mode == 1){
                                        desDefine = convertRealDefine(currentDef);
                                        for (int i=definitionList.size()-1;i>=0;i-- ){
                                            defineList.add(convertRealDefine(definitionList.get(i)));
                                        }
                                    }else{
                                        defineList = definitionList;
                                    }

                                    shortVideoController.initDefine(defineList,desDefine);
                                }
                            });
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }

                    @Override
                    public void onPlayInfoUpdate(final int status) {
                        try {
                            SlugLog.i(TAG, "onPlayInfoUpdate : " + status +"  "+videoInfo.title);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Status 1 hides the cover image; the controller only takes
                                    // the new status while playback is wanted, so a paused player
                                    // does not flip the play button.
                                    if (status == 1){
                                        videoPic.setVisibility(INVISIBLE);
                                    }
                                    if (mediaPrepared && clickPlaying) {
                                        shortVideoController.updatePlayStatus(status);
                                    }

                                }
                            });
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }

                    @Override
                    public void onSeekComplete() {
                        try {
                            SlugLog.i(TAG, "start onSeekComplete");
                            // After a seek finishes, playback resumes only if it is still wanted;
                            // seeks from the controller have already called start themselves.
                            if (mediaPrepared && clickPlaying ) {
                                shortVideoController.updatePlayStatus(1);
                                mVideoPlayer.start();
                            }

                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }

                    @Override
                    public void onCompletion() {
                        try {
                            SlugLog.i(TAG, "onCompletion");
                            // On completion the same vid is played again from the start with a
                            // fresh reset and play, which acts as looping, using the current
                            // definition converted for mode 1. Nothing happens if the user has
                            // paused.
                            if (mediaPrepared && clickPlaying) {
                                mVideoPlayer.reset();
                                VideoParam videoParam = new VideoParam();
                                videoParam.vid = videoInfo.vid;
                                videoParam.platform = PLAT_FORM;
                                videoParam.videoDefine = videoInfo.mode == 1 ? convertTgaDefine(define) : define;
                                videoParam.loopback = false;
                                mVideoPlayer.play(context, videoParam);
                            }

                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
            } else {
                SlugLog.e(TAG, "initPlayerListeners mVideoPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * Reuses the existing player for another video: it refreshes the panel, controller and cover,
     * clears danmu, stops and resets the player, and recomputes the definition from the network
     * type before playing. isPrepareCallback is cleared so start waits for the new onPrepare.
     */
    public void reload(VideoInfo videoInfo) {
        try {
            SlugLog.i(TAG, "start reload video vid：" + videoInfo.vid);
            this.videoInfo = videoInfo;
            functionView.setData(videoInfo.videoId,videoInfo.liked,videoInfo.likeCount,videoInfo.shareCount);
            shortVideoController.setData(videoInfo);
            loadCover(videoInfo);
            if (playerStateView != null) {
                playerStateView.clearDanma();
            }
            clickPlaying = true;
            if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
            }
            mVideoPlayer.reset();
            isPrepareCallback = false;
            initDefine();
            VideoParam videoParam = new VideoParam();
            videoParam.vid = this.videoInfo.vid;
            videoParam.platform = PLAT_FORM;
            // define is passed as set by initDefine, with no conversion for mode 1.
            videoParam.videoDefine = define;
            videoParam.loopback = false;
            mVideoPlayer.play(context, videoParam);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void setPlayerInfo() {
        try {
            SlugLog.i(TAG, "setPlayerInfo");
            String videoVid = videoInfo.vid;
            // With an empty vid nothing is played; the player stays idle until reload supplies a
            // video.
            if (TextUtils.isEmpty(videoVid)) {
                SlugLog.e(TAG, "videoVid is null");
                return;
            }
            VideoParam videoParam = new VideoParam();
            videoParam.vid = videoVid;
            videoParam.platform = PLAT_FORM;
            videoParam.videoDefine = define;
            videoParam.loopback = false;

            mVideoPlayer.play(context, videoParam);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * With an error pending, doReload decides whether to reload now or do nothing. Otherwise
     * status 3 is posted, and only if onPrepare has already fired is status 1 posted and the
     * player started; before that, onPrepare starts playback itself when both flags allow.
     */
    public void start(boolean doReload) {
        try {
            if (isError) {
                if (doReload) {
                    reload(videoInfo);
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        shortVideoController.updatePlayStatus(3);
                    }
                });
                if (isPrepareCallback) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            shortVideoController.updatePlayStatus(1);
                        }
                    });
                    SlugLog.i(TAG, "start player " + videoInfo.vid);
                    if (mVideoPlayer != null) {
                        mVideoPlayer.start();
                    }else{
                        SlugLog.i(TAG, "start mediaPlayer is null");
                    }

                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void pause() {
        try {
            SlugLog.i(TAG, "pause player");
            if (mVideoPlayer != null) {
                mVideoPlayer.pause();
            }else{
                SlugLog.i(TAG, "pause mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * Returns the player position in milliseconds, narrowed to int, or 0 when there is no player
     * or the call throws.
     */
    public int getCurrentPosition() {
        int currentPosition = 0;
        try {
            if (mVideoPlayer != null) {
                currentPosition = (int) mVideoPlayer.getCurrentPositionMs();
            } else {
                currentPosition = 0;
                SlugLog.e(TAG, "getCurrentPosition mVideoPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return currentPosition;
    }

    /**
     * Same contract as getCurrentPosition: milliseconds as int, 0 if the player is missing or
     * fails.
     */
    public int getDuration() {
        int duration = 0;
        try {
            SlugLog.i(TAG, "start getDuration");
            if (mVideoPlayer != null) {
                duration = (int) mVideoPlayer.getDurationMs();
            } else {
                duration = 0;
                SlugLog.e(TAG, "getDuration mVideoPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return duration;
    }

    public boolean isClickPlaying() {
        return clickPlaying;
    }

    /**
     * Restores play intent and resets the controller, and hides the share view if one was opened.
     */
    public void setClickPlaying() {
        clickPlaying = true;
        shortVideoController.resetStatus();
        if (shareDialog != null){
            shareDialog.hide();
        }
    }

    /**
     * Each child is removed from the layout and released, and its field is cleared. Pending
     * handler posts are dropped before the controller is gone so posted updates cannot run against
     * it; any exception stops the rest of the teardown and is only logged.
     */
    public void destroy() {
        try {
            SlugLog.i(TAG, "start Destroy");
            if (videoPic != null) {
                removeView(videoPic);
                videoPic.destroy();
                videoPic = null;
            }

            if (shortVideoController != null){
                shortVideoController.destroy();
                removeView(shortVideoController);
                shortVideoController = null;
            }

            if (shareDialog != null){
                removeView(shareDialog);
                shareDialog = null;
            }

            if (functionView != null){
                removeView(functionView);
                functionView.setCallback(null);
                functionView = null;
            }

            if (voteAnimationView != null){
                removeView(voteAnimationView);
                voteAnimationView = null;
            }

            if (mVideoPlayer != null) {
                if(mVideoPlayer.getView()!=null){
                    removeView(mVideoPlayer.getView());
                }
                mVideoPlayer.release();
                mVideoPlayer = null;
            }

            if (handler != null){
                handler.removeCallbacksAndMessages(null);
            }
            if (playerStateView != null) {
                playerStateView.danmaDestroy();
            }
            playerStateView = null;

            // Breaks the back reference from the VideoInfo to this view before letting go of it.
            videoInfo.shortVideoPlayer = null;
            videoInfo = null;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Both arguments are passed to the player unchanged, unlike the controller seek, which
     * converts seconds to milliseconds.
     */
    public void seekTo(int headLen,int position) {
        if (mVideoPlayer != null) {
            SlugLog.i(TAG, "seekTo headLen : " + headLen + "position" +position);
            mVideoPlayer.seekTo(headLen,position);
        }
    }

    public boolean isPlaying() {
        if (mVideoPlayer != null){
            return mVideoPlayer.isPlaying();
        }
        return false;
    }

    public void showController() {
        shortVideoController.show();
        String networkType = SlugNetWork.getNetworkType(context);
        // The mobile data warning is skipped both on Wi-Fi and when there is no network at all,
        // using the type strings returned by SlugNetWork.
        if (!"WIFI".equals(networkType) && !"NO NETWORK".equals(networkType)){
            ShortVideoToast.getInstance().show("当前为非Wi-Fi环境，请注意流量消耗");
        }
    }

    public void updateSeekProcess(){
        // Meant to be called repeatedly by the owner: the position is turned into whole seconds
        // for the seek bar, for example 12345 ms gives 12, and the danmu layer is refreshed for
        // the current video.
        long currentPosition = getCurrentPosition();
        shortVideoController.setSeekCurrentTime(currentPosition/ONE_SECOND);
        if (playerStateView != null) {
            playerStateView.updateDanma(videoInfo);
        }
    }

    @Override
    public void shareButtonClick() {
        try {
            SlugLog.i(TAG, "start shareButtonClick");
            openShareDialog(videoInfo);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void showVoteAnimation(View child,int likes) {
        if (voteAnimationView != null){
            voteAnimationView.addAnimationEl(child,likes);
        }

    }

    /**
     * The first call builds the share view and adds it over the player; later calls reuse it
     * through show. Creation needs the activity from the weak reference, and a successful share
     * raises the shown video's shareCount and notifies the panel.
     */
    private void openShareDialog(VideoInfo videoInfo) {
        try {
            SlugLog.i(TAG, "start openShareDialog");
            Activity activity = SlugWebActivity.weakReference.get();
            if (shareDialog == null && activity != null) {
                RelativeLayout.LayoutParams relativeMatchLayoutParams = SlugUtil.getRelativeMatchLayoutParams();
                shareDialog = new ShareFnView(context, activity, videoInfo, this, new ShareFnView.OnShareListener() {
                    @Override
                    public void onSuccess() {
                        // This goes through ShortVideoPlayer.this so it counts against the
                        // VideoInfo held at the time of the share, which may differ after reload
                        // from the one the view was built with.
                        ShortVideoPlayer.this.videoInfo.shareCount++;
                        functionView.shareSuccess();
                    }
                });
                addView(shareDialog, relativeMatchLayoutParams);
            }else{
                shareDialog.show(videoInfo);
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Picks the starting definition from the network type: on Wi-Fi "shd" for mode 1 or "高清"
     * otherwise, and on any other network "hd" or "清晰".
     */
    private void initDefine() {
        String netWorkType = SlugNetWork.getNetworkType(context);
        if ("WIFI".equals(netWorkType)) {
            if (videoInfo.mode == 1) {
                define = "shd";
            } else {
                define = "高清";
            }
        } else {
            if (videoInfo.mode == 1) {
                define = "hd";
            } else {
                define = "清晰";
            }
        }

    }

    /**
     * Maps a label one step down: "蓝光" to "超清", "超清" to "高清", "高清" to "清晰"; any other label is
     * returned unchanged.
     */
    private String convertRealDefine(String define){
        switch (define){
            case "蓝光":
                return "超清";
            case "超清":
                return "高清";
            case "高清":
                return "清晰";
            default:
               return define;
        }
    }

    /**
     * Inverse of convertRealDefine, mapping one step up: "清晰" to "高清", "高清" to "超清", "超清" to "蓝光";
     * other labels pass through.
     */
    private String convertTgaDefine(String define){
        switch (define){
            case "高清":
                return "超清";
            case "超清":
                return "蓝光";
            case "清晰":
                return "高清";
            default:
                return define;
        }

    }

    public void loadCover(VideoInfo videoInfo) {
        // The cover uses the video's own aspect when both sizes are positive, and 16:9 otherwise.
        float videoRatio = 16f/9f;
        if (videoInfo.width > 0 && videoInfo.height > 0){
            videoRatio = (float)videoInfo.width / (float)videoInfo.height;
        }
        try {
            SlugLog.i(TAG, "start addCoverPic");
            // The old bitmap is cleared and the cover made visible before the new image loads, so
            // the previous video's cover does not show while the new one downloads.
            videoPic.setImageBitmap(null);
            videoPic.setVisibility(VISIBLE);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // The cover first fills the screen height; if that would be wider than the screen, it
            // fills the width instead. For example, on a 1080x1920 screen a 16:9 cover would be
            // 3413 wide, so it becomes 1080x607. On a 1920x1080 screen it fits exactly at
            // 1920x1080.
            int representWidth = ((int) (screenHeight * videoRatio));
            int representHeight;
            if (representWidth > screenWidth) {
                representWidth = screenWidth;
                representHeight = (int) (screenWidth / videoRatio);
            } else {
                representHeight = screenHeight;
            }
            RelativeLayout.LayoutParams relativeWrapLayoutParams = SlugUtil.getRelativeWrapLayoutParams();
            relativeWrapLayoutParams.width = representWidth;
            relativeWrapLayoutParams.height = representHeight;
            relativeWrapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoPic.setLayoutParams(relativeWrapLayoutParams);
            videoPic.setImageURL(videoInfo.coverUrl);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

}
