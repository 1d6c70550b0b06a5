/*
 * Gives the engine two lists: native modules and view controller classes. getNativeModules builds
 * a new SlugSDKModule on each call and initializes it with the two activities kept from the
 * constructor, then adds a DebugModule. getControllers returns the web view controller plus one
 * video controller chosen by the build flag.
 */
package com.tencent.slugsdk.hippy;

import android.app.Activity;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.slugsdk.BuildConfig;
import com.tencent.slugsdk.hippy.module.DebugModule;
import com.tencent.slugsdk.hippy.module.SlugSDKModule;
import com.tencent.slugsdk.hippy.view.SlugSDKMediaplayerController;
import com.tencent.slugsdk.hippy.view.SlugSDKVideoController;
import com.tencent.slugsdk.hippy.view.SlugSDKWebviewController;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's native modules and view controllers, handed to the engine by SlugHippyActivity.
 */
public class SlugAPIProvider implements HippyAPIProvider {
    /**
     * Both activities are used only to initialize SlugSDKModule in getNativeModules.
     */
    private final SlugHippyActivity hippyActivity;
    private final Activity activity;

    public SlugAPIProvider(SlugHippyActivity hippyActivity, Activity activity) {
        this.hippyActivity = hippyActivity;
        this.activity = activity;
    }

    @Override
    public List<HippyNativeModuleBase> getNativeModules(HippyEngineContext context) {
        List<HippyNativeModuleBase> modules = new ArrayList<>();
        SlugSDKModule slugSDKModule = new SlugSDKModule(context);
        // The module is initialized with both activities before it is listed, so the engine
        // receives it ready to use.
        slugSDKModule.init(hippyActivity, activity);
        modules.add(slugSDKModule);
        modules.add(new DebugModule(context));
        return modules;
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        List<Class<? extends HippyViewController>> controllers = new ArrayList<>();
        controllers.add(SlugSDKWebviewController.class);
        // Both video controllers are named "SlugSDKVideo": the video SDK's player where the build
        // has that SDK, else the MediaPlayer one.
        if (BuildConfig.USE_VIDEO_SDK) {
            controllers.add(SlugSDKVideoController.class);
        } else {
            controllers.add(SlugSDKMediaplayerController.class);
        }
        // Always holds exactly two classes: the web view controller and one video controller.
        return controllers;
    }
}
