/*
 * Hippy view controller that creates SlugSDKVideo views and routes props and commands to them.
 * createViewImpl unwraps the Activity behind the Hippy context and passes it to the view, which
 * needs it to build its player and receive lifecycle broadcasts. The src, vid and title props are
 * forwarded one to one, and dispatchFunction handles releasePlayer and switchVid after the base
 * dispatch. Each step catches and logs its own exceptions.
 */
package com.tencent.slugsdk.hippy.view;

import android.app.Activity;
import android.content.Context;

import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.slugsdk.util.SlugLog;

@HippyController(name = "SlugSDKVideo")
public class SlugSDKVideoController extends HippyViewController<SlugSDKVideo> {
    private final String TAG = "SlugSDKVideoController";
    /**
     * Overwritten only when the context unwraps to an Activity, so a failed unwrap reuses the
     * Activity from an earlier call, or null on the first call.
     */
    private Activity activity;
    
    @Override
    protected SlugSDKVideo createViewImpl(Context context) {
        try {
            SlugLog.i(TAG, "start SlugSDKVideo createViewImpl");
            if (context instanceof HippyInstanceContext) {
                HippyInstanceContext hippyContext = (HippyInstanceContext) context;
                if (hippyContext.getBaseContext() instanceof Activity) {
                    activity = (Activity) hippyContext.getBaseContext();
                } else {
                    SlugLog.e(TAG, "hippyContext is not activity");
                }
            } else {
                SlugLog.e(TAG, "context is not hippyContext");
            }
            SlugLog.i(TAG, "start SlugSDKVideo createViewImpl activity:" + activity);
            // With a null activity the SlugSDKVideo constructor catches its own failure, so a view
            // is still returned, but without a registered lifecycle receiver.
            return new SlugSDKVideo(context, activity);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Null is returned only after an exception above.
        return null;
    }

    /**
     * Default string Hippy passes when the prop has no value.
     */
    @HippyControllerProps(name = "src", defaultType = HippyControllerProps.STRING, defaultString = "about:blank;")
    public void setSrc(SlugSDKVideo shortVideoPlayer, String src) {
        try {
            SlugLog.i(TAG, "start setSrc:" + src);
            shortVideoPlayer.setSrc(src);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyControllerProps(name = "vid", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setVid(SlugSDKVideo shortVideoPlayer, String vid) {
        try {
            SlugLog.i(TAG, "start setVid:" + vid);
            shortVideoPlayer.setVid(vid);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyControllerProps(name = "title", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setTitle(SlugSDKVideo shortVideoPlayer, String title) {
        try {
            SlugLog.i(TAG, "start setTitle:" + title);
            // The view decodes the title with SlugUtil.unicodeToString before storing it.
            shortVideoPlayer.setTitle(title);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void dispatchFunction(SlugSDKVideo shortVideoPlayer, String functionName,
                                 HippyArray params) {
        // The base dispatch runs outside the try, so its exceptions are not caught here.
        super.dispatchFunction(shortVideoPlayer, functionName, params);
        try {
            SlugLog.i(TAG, "start dispatchFunction");
            SlugLog.i(TAG, "functionName0:" + functionName);
            SlugLog.i(TAG, "params0:" + params.toString());
            switch (functionName) {
                // destroy releases the player and unregisters the lifecycle receiver.
                case "releasePlayer":
                    // 先释放
                    String errCode = params.getString(0);
                    shortVideoPlayer.destroy();
                    break;

                case "switchVid":
                    // Needs both a vid and a title; for example ["abc"] is logged and rejected,
                    // while an empty vid still passes.
                    if (params.size() < 2) {
                        SlugLog.e(TAG, "switchVid params error");
                        return;
                    }
                    String vid = params.getString(0);
                    String title = params.getString(1);
                    // Called before attach, this only stores vid and title, which the player then
                    // uses when it is built.
                    shortVideoPlayer.switchVid(vid, title);
                    break;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
