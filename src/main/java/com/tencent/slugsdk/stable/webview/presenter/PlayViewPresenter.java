/*
 * Drives video playback for a player view. init reads the app key, platform and stdFrom values
 * from SlugConfig, and it creates and initialises a PlayVideo model only when both the key and
 * stdFrom are non-empty. play, reload and release then act on that model and on the view held by
 * the base presenter. Each of them does nothing while either the model or the view is null, so
 * init must run before any of them.
 */
package com.tencent.slugsdk.stable.webview.presenter;

import android.content.Context;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.model.PlayVideo;
import com.tencent.slugsdk.model.VideoParam;
import com.tencent.slugsdk.newest.webview.VideoPlayerView;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

public class PlayViewPresenter extends BasePresenter<VideoPlayerView> {
    private String TAG = "PlayViewPresenter";
    private PlayVideo model = null;
    private String appKey = null;
    private int platform = 0;
    private String stdFrom = null;
    /**
     * Definition string sent with every play request. No code in this class assigns it a different
     * value.
     */
    private String videoDefine = "shd";
    protected PlayViewPresenter(VideoPlayerView view) {
        super(view);
    }

    public void init(Context context) {
        try {
            SlugLog.i(TAG, "start initSupperPlayer");
            appKey = SlugConfig.getInstance().getVideoKey();
            platform = SlugConfig.getInstance().getVideoPlatForm();
            stdFrom = SlugConfig.getInstance().getVideoStdForm();
            SlugLog.i(TAG, "start initSupperPlayer，PLAT_FORM：" + platform);
            if (SlugUtil.strIsEmpty(appKey) || SlugUtil.strIsEmpty(stdFrom)) {
                SlugLog.e(TAG, "video APP_KEY or STDFROM is empty");
                return;
            }

            model = new PlayVideo();
            model.init(context, platform, stdFrom, appKey);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }


    /**
     * Builds a fresh VideoParam on each call from the video id, the platform read in init and the
     * definition string.
     */
    void play(String videoId) {
        if (model != null && getView() != null) {
            VideoParam param = new VideoParam();
            param.vid = videoId;
            param.platform = platform;
            param.videoDefine = videoDefine;
            model.play(getView().getContext(), param);
        }
    }

    void reload(String videoId) {
        if (model != null && getView() != null) {
            // Resets the model before play sends a new request for the same video id.
            model.reset();
            play(videoId);
        }
    }

    void release() {
        if (model != null && getView() != null) {
            // Releases the model first and then the view.
            model.release();
            getView().release();
        }
    }

}
