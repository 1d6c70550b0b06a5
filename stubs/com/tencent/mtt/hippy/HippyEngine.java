// Stand-in for the maker's JS UI engine (com.tencent.mtt.hippy.HippyEngine). It runs no
// JavaScript and reads no bundle: it registers the providers' modules and controllers by their
// annotation names and hands out root views; HippyEngineContext plays the page's script side.
package com.tencent.mtt.hippy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.common.HippyMap;

import java.util.List;

public class HippyEngine {
    private final EngineInitParams params;
    private HippyEngineContext engineContext;

    private HippyEngine(EngineInitParams params) {
        this.params = params;
    }

    public static HippyEngine create(EngineInitParams params) {
        return new HippyEngine(params);
    }

    public void initEngine(final EngineListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                engineContext = new HippyEngineContext(params);
                if (params.providers != null) {
                    for (HippyAPIProvider provider : params.providers) {
                        engineContext.register(provider);
                    }
                }
                // Always reports status 0 and an empty message; debugMode and enableLog are never
                // read.
                listener.onInitialized(0, "");
            }
        });
    }

    /**
     * Only loadParams.context is read; componentName and jsParams, which the real engine hands to
     * the page's script, are ignored.
     */
    public HippyRootView loadModule(ModuleLoadParams loadParams) {
        HippyRootView root = new HippyRootView(new HippyInstanceContext(loadParams.context),
                engineContext);
        root.setId(View.generateViewId());
        engineContext.addInstance(root);
        return root;
    }

    public void destroyModule(HippyRootView root) {
        if (root != null) {
            engineContext.removeInstance(root);
            root.removeAllViews();
        }
    }

    public void destroyEngine() {
        if (engineContext != null) {
            engineContext.clear();
        }
    }

    public static class EngineInitParams {
        public Context context;
        public HippyImageLoader imageLoader;
        public boolean debugMode;
        public boolean enableLog;
        public String coreJSFilePath;
        public String coreJSAssetsPath;
        public HippyExceptionHandlerAdapter exceptionHandler;
        public List<HippyAPIProvider> providers;
    }

    public static class ModuleLoadParams {
        public Context context;
        public String componentName;
        public String jsAssetsPath;
        public String jsFilePath;
        public HippyMap jsParams;
    }

    public interface EngineListener {
        void onInitialized(int statusCode, String msg);
    }
}
