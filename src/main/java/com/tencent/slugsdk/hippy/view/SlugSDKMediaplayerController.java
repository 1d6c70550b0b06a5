/*
 * Hippy view controller that builds SlugSDKMediaplayer views and forwards props and commands to
 * them. createViewImpl unwraps the Activity behind the Hippy context and hands it to the player.
 * The src, vid and title props and the releasePlayer and switchVid commands are passed straight
 * through. Every forwarding step catches and logs its own exceptions, so a failure is only logged
 * and never reaches Hippy.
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
import com.tencent.slugsdk.util.SlugUtil;

/**
 * Name under which JavaScript creates this view.
 */
@HippyController(name = "SlugSDKVideo")
public class SlugSDKMediaplayerController extends HippyViewController<SlugSDKMediaplayer> {
    private final String TAG = "SlugSDKMediaplayerController";
    /**
     * Reassigned only when the context unwraps to an Activity, so a failed unwrap reuses the
     * Activity from an earlier call, or null on the first call.
     */
    private Activity activity;

    @Override
    protected SlugSDKMediaplayer createViewImpl(Context context) {
        try {
            SlugLog.i(TAG, "start SlugSDKMediaplayer createViewImpl");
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
            // The player is built even when activity is still null.
            return new SlugSDKMediaplayer(context, activity);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Reached only when an exception was thrown above.
        return null;
    }

    /**
     * Hippy passes the default string when the prop has no value.
     */
    @HippyControllerProps(name = "src", defaultType = HippyControllerProps.STRING, defaultString = "about:blank;")
    public void setSrc(SlugSDKMediaplayer mediaplayer, String src) {
        try {
            SlugLog.i(TAG, "start setSrc:" + src);
            mediaplayer.setSrc(src);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyControllerProps(name = "vid", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setVid(SlugSDKMediaplayer mediaplayer, String vid) {
        try {
            SlugLog.i(TAG, "start setVid:" + vid);
            mediaplayer.setVid(vid);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyControllerProps(name = "title", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setTitle(SlugSDKMediaplayer mediaplayer, String title) {
        try {
            SlugLog.i(TAG, "start setTitle:" + title);
            mediaplayer.setTitle(title);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void dispatchFunction(SlugSDKMediaplayer mediaplayer, String functionName,
                                 HippyArray params) {
        // The base dispatch runs first and outside the try, so its exceptions are not caught here.
        super.dispatchFunction(mediaplayer, functionName, params);
        try {
            SlugLog.i(TAG, "start dispatchFunction");
            SlugLog.i(TAG,"functionName0:"+functionName);
            // A null params throws here, is caught, and no command runs.
            SlugLog.i(TAG,"params0:"+params.toString());
            // Unknown function names only produce the log lines above; a null name throws in the
            // switch and is caught.
            switch (functionName) {
                case "releasePlayer":
                    // 先释放
                    mediaplayer.destroy();
                    break;

                case "switchVid":
                    // Index 0 is the vid and index 1 the title; the switch is skipped when
                    // SlugUtil.strNotEmpty rejects the vid.
                    String vid = params.getString(0);
                    String title = params.getString(1);
                    if (SlugUtil.strNotEmpty(vid)) {
                        mediaplayer.switchVid(vid, title);
                    } else {
                        SlugLog.e(TAG, "switchVid vid is empty");
                    }
                    break;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

}
