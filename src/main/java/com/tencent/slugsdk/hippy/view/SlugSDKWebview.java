/*
 * Wraps one of two web view stacks in a full-size frame so that Hippy can place it as a native
 * view. The constructor reads the SDK version flag once and builds either the newest or the stable
 * layout, web view, chrome client and view client, and leaves the other web view field null.
 * Callers must use the getter that matches the same flag. A touch event goes to the frame first
 * and then to any gesture dispatcher Hippy has set, and it counts as consumed if either one
 * handles it.
 */
package com.tencent.slugsdk.hippy.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.newest.webview.SlugLayout;
import com.tencent.slugsdk.newest.webview.SlugWebChromeClient;
import com.tencent.slugsdk.newest.webview.SlugWebView;
import com.tencent.slugsdk.newest.webview.SlugWebViewClient;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugUtil;

public class SlugSDKWebview extends FrameLayout implements HippyViewBase
{
  private final String TAG = "SlugSDKWebview";

  private SlugWebView newestWebView;
  private com.tencent.slugsdk.stable.webview.SlugWebView stableWebView;
  /**
   * Defaults to true but is replaced from the config in the constructor, and only the matching web
   * view field is ever assigned.
   */
  private boolean newVersion = true;

  public SlugSDKWebview(Context context,Activity activity)
  {
    // The frame is built on the activity, not on the passed context, which is used only to read
    // the notch height.
    super(activity);
    try {
      newVersion = SlugConfig.getInstance().isNewVersionSDK();
      FrameLayout.LayoutParams lp =
          new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      if (newVersion) {
        // The web view goes into a SlugLayout, and that layout's own view, not the web view
        // itself, is what gets added to this frame.
        SlugLayout slugLayout = new SlugLayout(activity);
        newestWebView = new SlugWebView(activity);
        newestWebView.setBackgroundColor(SlugUtil.HextoColor("#ffffffff"));
        slugLayout.addViewForLayoutParams(newestWebView);
        SlugLog.i(TAG, "newVersion webview:" + newestWebView);

        SlugWebChromeClient webChromeClient = new SlugWebChromeClient(activity, slugLayout,
            SlugNotchScreen.getNotchHeight(context));
        newestWebView.setWebChromeClient(webChromeClient);
        SlugWebViewClient webViewClient = new SlugWebViewClient(activity);
        newestWebView.setWebViewClient(webViewClient);
        addView(slugLayout.getView(), lp);
      } else {
        com.tencent.slugsdk.stable.webview.SlugLayout slugLayout
            = new com.tencent.slugsdk.stable.webview.SlugLayout(activity);
        stableWebView = new com.tencent.slugsdk.stable.webview.SlugWebView(activity);
        stableWebView.setBackgroundColor(SlugUtil.HextoColor("#ffffffff"));
        slugLayout.addViewForLayoutParams(stableWebView);
        SlugLog.i(TAG, "webview:" + stableWebView);

        com.tencent.slugsdk.stable.webview.SlugWebChromeClient webChromeClient
            = new com.tencent.slugsdk.stable.webview.SlugWebChromeClient(activity, slugLayout,
            SlugNotchScreen.getNotchHeight(context));
        stableWebView.setWebChromeClient(webChromeClient);
        com.tencent.slugsdk.stable.webview.SlugWebViewClient webViewClient
            = new com.tencent.slugsdk.stable.webview.SlugWebViewClient(activity);
        stableWebView.setWebViewClient(webViewClient);
        addView(slugLayout.getView(), lp);
      }
    } catch (Exception e) {
      // Setup failures are only logged, so the frame may be left empty with both web view fields
      // null, and later getters then return null.
      SlugLog.e(TAG,e);
    }
  }

  /**
   * Returns null when the stable stack was built or when setup failed; the try block guards only
   * the log call.
   */
  public SlugWebView getNewestWebView() {
    try {
      SlugLog.i(TAG, "start getWebview");
      return newestWebView;
    } catch (Exception e) {
      SlugLog.e(TAG, e);
      return null;
    }
  }

  /**
   * Returns null when the newest stack was built or when setup failed.
   */
  public com.tencent.slugsdk.stable.webview.SlugWebView getStableWebView() {
    try {
      SlugLog.i(TAG, "start getWebview");
      return stableWebView;
    } catch (Exception e) {
      SlugLog.e(TAG, e);
      return null;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // The frame's own handling runs first, so the dispatcher still sees each event even when the
    // frame has consumed it.
    boolean consume = super.onTouchEvent(event);
    if (mGestureDispatcher != null) {
      consume |= mGestureDispatcher.handleTouchEvent(event);
    }
    return consume;
  }
  /**
   * Hippy assigns this through setGestureDispatcher, and until then it is null and touches are
   * handled by the frame alone.
   */
  private NativeGestureDispatcher mGestureDispatcher;

  @Override
  public NativeGestureDispatcher getGestureDispatcher()
  {
    return mGestureDispatcher;
  }

  @Override
  public void setGestureDispatcher(NativeGestureDispatcher dispatcher)
  {
    mGestureDispatcher = dispatcher;
  }
}
