/*
 * Registers the web view wrapper with Hippy under the name SlugSDKWebview and routes props and
 * calls from script to it. createViewImpl reads the version flag and takes the activity out of the
 * Hippy context. setUrl and both dispatchFunction overloads then use that stored flag to pick the
 * newest or the stable web view. Plain calls handle loadUrl and goBack, while promise calls answer
 * evaluateJavaScript with the script result, canGoBack with "1" or "0", and any other name with 0.
 * The flag is controller state shared by every view this controller serves, so it must agree with
 * the flag each view read when it was built.
 */
package com.tencent.slugsdk.hippy.view;

import android.app.Activity;
import android.content.Context;

import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.smtt.sdk.ValueCallback;

@HippyController(name = "SlugSDKWebview")
public class SlugSDKWebviewController extends HippyViewController<SlugSDKWebview> {
    private final String TAG = "SlugSDKWebviewController";

    /**
     * Overwritten on each createViewImpl; before the first view is created it is true whatever the
     * config says.
     */
    private boolean newVersion = true;

    /**
     * Holds the activity from the last context that wrapped one; if a later context does not wrap
     * an activity, the earlier one is reused, and it stays null when none was ever found.
     */
    private Activity activity;

    @Override
    protected SlugSDKWebview createViewImpl(Context context) {

        try {
            // Read again on each creation, and the last value read decides which branch every
            // later call takes for all views of this controller.
            newVersion = SlugConfig.getInstance().isNewVersionSDK();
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
            SlugLog.i(TAG, "start createViewImpl, activity:" + activity);
            // The raw context is passed on only for the notch height, while the view itself is
            // built on the activity.
            return new SlugSDKWebview(context, activity);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Reached only when creation threw; the error has already been logged.
        return null;
    }

    /**
     * Hippy calls this when the url prop is set; the load goes through the web view that matches
     * the controller's flag, and a null web view throws and is only logged.
     */
    @HippyControllerProps(name = "url", defaultType = HippyControllerProps.STRING, defaultString = "about:blank;")
    public void setUrl(SlugSDKWebview view, String url) {
        try {
            SlugLog.i(TAG, "start setUrl:" + url);
            if (newVersion) {
                view.getNewestWebView().loadUrl(url);
            } else {
                view.getStableWebView().loadUrl(url);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void dispatchFunction(SlugSDKWebview view, String functionName, HippyArray params) {
        // The base controller sees the call first; only loadUrl and goBack are acted on here, and
        // any other name falls through with no effect.
        super.dispatchFunction(view, functionName, params);
        try {
            SlugLog.i(TAG, "start dispatchFunction");
            SlugLog.i(TAG,"functionName0:"+functionName);
            // A null params throws here, and the catch turns that into a log entry.
            SlugLog.i(TAG,"params0:"+params.toString());
            switch (functionName) {
                case "loadUrl":
                    // Only the first argument is read as the url, and any extra arguments are
                    // ignored.
                    String url = params.getString(0);
                    if (newVersion) {
                        view.getNewestWebView().loadUrl(url);
                    } else {
                        view.getStableWebView().loadUrl(url);
                    }
                    break;
                case "goBack":
                    if (newVersion) {
                        // History is checked first so that a call with nothing to go back to is
                        // logged rather than acted on.
                        if (view.getNewestWebView().canGoBack()) {
                            view.getNewestWebView().goBack();
                        } else {
                            SlugLog.i(TAG, "newest webview goBack , no history");
                        }
                    } else {
                        if (view.getStableWebView().canGoBack()) {
                            view.getStableWebView().goBack();
                        } else {
                            SlugLog.i(TAG, "stable webview goBack , no history");
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }
    @Override
    public void dispatchFunction(SlugSDKWebview view, String functionName, HippyArray params, final Promise promise) {
        // Unlike the plain overload, this one has no try block, so a null params or a null web
        // view throws out to the caller.
        super.dispatchFunction(view, functionName, params, promise);
        SlugLog.i(TAG, "start dispatchFunction");
        SlugLog.i(TAG, "dispatchFunction functionName:" + functionName);
        SlugLog.i(TAG, "dispatchFunction params:" + params.toString());
        // Without a promise there is nothing to answer, so no function runs at all.
        if (promise == null) {
            SlugLog.i(TAG, "dispatchFunction promise is null");
            return;
        }

        String ret;
        switch (functionName) {
            case "evaluateJavaScript":
                String script = params.getString(0);
                if (newVersion) {
                    // The script is prefixed with "javascript:" before it is evaluated, and the
                    // promise resolves later in the callback with the result string.
                    view.getNewestWebView().evaluateJavascript("javascript:" + script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            promise.resolve(value);
                        }
                    });
                } else {
                    view.getStableWebView().evaluateJavascript("javascript:" + script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            promise.resolve(value);
                        }
                    });
                }
                break;
            case "canGoBack":
                if (newVersion) {
                    // A web view with one page behind the current one resolves "1", and one with
                    // no back history resolves "0".
                    ret = view.getNewestWebView().canGoBack() ? "1" : "0";
                } else {
                    ret = view.getStableWebView().canGoBack() ? "1" : "0";
                }
                promise.resolve(ret);
                break;
            default:
                // Unknown names still settle the promise, with the number 0 rather than a string,
                // so callers are not left waiting.
                promise.resolve(0);
                break;
        }

    }
}
