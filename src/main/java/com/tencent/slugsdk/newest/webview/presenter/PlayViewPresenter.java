/*
 * Connects a VideoPlayerView to a PlayVideo model configured from SlugConfig. init must run first:
 * it reads the key, platform and source from SlugConfig and creates the model only when both key
 * and stdFrom are non-empty, so if either is empty the model stays null and play, reload and
 * release return without doing anything. play builds a VideoParam from the given vid, the stored
 * platform and the fixed definition; reload resets the model and then plays again; release frees
 * the model first and then the view.
 */
package com.tencent.slugsdk.newest.webview.presenter;

import android.content.Context;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.model.PlayVideo;
import com.tencent.slugsdk.model.VideoParam;
import com.tencent.slugsdk.newest.webview.VideoPlayerView;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

public class PlayViewPresenter extends BasePresenter<VideoPlayerView>{
    private String TAG ="PlayViewPresenter";
    private PlayVideo model = null;
    private String appKey=null;
    private int platform=0;
    private String stdFrom=null;
    /**
     * Definition sent with every play request; nothing in this class changes it.
     */
    private String videoDefine = "shd";


    protected PlayViewPresenter(VideoPlayerView view) {
        super(view);
    }

    public void init(Context context) {
        try {
            SlugLog.i(TAG,"start initSupperPlayer");
            appKey = SlugConfig.getInstance().getVideoKey();
            platform = SlugConfig.getInstance().getVideoPlatForm();
            stdFrom = SlugConfig.getInstance().getVideoStdForm();


            SlugLog.i(TAG,"start initSupperPlayer，PLAT_FORM："+platform);

            // Returning before the model is created leaves model null, and the guards in play,
            // reload and release depend on that.
            if(SlugUtil.strIsEmpty(appKey) || SlugUtil.strIsEmpty(stdFrom)) {
                SlugLog.e(TAG,"video APP_KEY or STDFROM is empty");
                return;
            }
            model = new PlayVideo();
            model.init(context,platform,stdFrom,appKey);
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    void play(String videoId) {
        if(model == null || getView() == null) {
            return;
        }

        VideoParam param = new VideoParam();
        param.vid= videoId;
        param.platform = platform;
        param.videoDefine = videoDefine;
        model.play(getView().getContext(),param);

    }

    void reload(String videoId) {
        if(model == null || getView() == null) {
            return;
        }
        // Resetting first makes reload a reset followed by a fresh play of videoId with the same
        // platform and definition.
        model.reset();
        play(videoId);
    }

    void release() {
        if(model == null || getView() == null) {
            return;
        }
        model.release();
        getView().release();
    }


}
