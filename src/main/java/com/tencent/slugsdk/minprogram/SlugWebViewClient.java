/*
 * Routes navigation and resource requests for a mini program WebView. shouldOverrideUrlLoading
 * sends non-web schemes to external apps. It opens file URLs inside the local mini program
 * directory as new fragments, capped at ten. Dotless https hosts open as a new activity, and other
 * https pages load in place only on CDN pages; the rest is refused. Both shouldInterceptRequest
 * overloads go through getSourceResponse, which returns empty content for file URLs outside the
 * app's folder. onPageFinished uses the onPageShowed flag to send the launch, show and page-show
 * broadcasts only once per client, and it clears timeoutHandler.
 */
package com.tencent.slugsdk.minprogram;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance is tied to one activity. isCDNPage is fixed at construction and decides whether
 * ordinary https pages may load in this WebView.
 */
public class SlugWebViewClient extends WebViewClient {
  private static final String TAG = "SlugWebViewClient";
  private static final String PREHTTP = "http:";
  private static final String PREHTTPS = "https:";
  private static final String PREFIX_FILE = "file:";
  private static final String PREABOUTBLANK = "about:blank";
  private SlugMiniProgramActivity activity;
  private static final String CATEGORY_BROWSABLE = "android.intent.category.BROWSABLE";
  boolean isCDNPage;
  // 区分 onPageShow 引起是第一次还是第二次
  private boolean onPageShowed = false;
  // 页面加载超时的 handler，页面加载完成时移除
  Handler timeoutHandler;
  // 不弹错误窗的错误码
  private static final int ERRORCODE_999 = -999;
  /**
   * Create the client.
   *
   * @param activity
   */
  public SlugWebViewClient(SlugMiniProgramActivity activity, boolean isCDN) {
    this.activity = activity;
    this.isCDNPage = isCDN;
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
  }

  /**
   * Only main-frame failures show the error dialog with the numeric code; subresource errors and
   * code -999 show nothing.
   */
  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(view, request, error);
    try {
      if (request.isForMainFrame()) { // 主frame错误
        int errorCode = error.getErrorCode();
        if (ERRORCODE_999 != errorCode) { // 忽略 -999 错误码
          LoadingView.showErrorDialog(String.valueOf(errorCode));
        }
      }
    } catch (Exception e) {
      SlugLog.e(TAG, e);
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    try {
      // Returning true cancels the navigation, so a null or empty URL loads nothing.
      if (url == null || "".equals(url)) {
        return true;
      }
      // The trimmed lowercase copy is used only for prefix checks; parsing and intents use the
      // original url.
      String lowerUrl = url.trim().toLowerCase();
      SlugLog.i(TAG, "url:" + url);
      // 非 file/http/https/about:blank 协议，交给外部应用处理
      if (!lowerUrl.startsWith(PREFIX_FILE)
          && !lowerUrl.startsWith(PREHTTP)
          && !lowerUrl.startsWith(PREHTTPS)
          && !lowerUrl.startsWith(PREABOUTBLANK)) {
        try {
          // Non-web schemes become intents. The component and selector are cleared and BROWSABLE
          // is added, so only activities that declare the browsable category can receive them. The
          // navigation is cancelled whether or not an activity starts.
          Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
          intent.addCategory(CATEGORY_BROWSABLE);
          intent.setComponent(null);
          intent.setSelector(null);
          activity.startActivity(intent);
        } catch (Exception e) {
          SlugLog.e(TAG, e);
        }
        return true;
      }

      Uri uri = Uri.parse(url);
      String path = uri.getPath();
      // Computed before the branches for every web URL. An authority with no dot, such as "home",
      // marks an internal mini program route.
      boolean authorityHasNoDot = uri.getAuthority().indexOf(".") == -1;
      SlugLog.i(TAG, "getAuthority:" + uri.getAuthority() + ";path:" + uri.getPath());
      // 本地小游戏
      if (lowerUrl.startsWith(PREFIX_FILE)
          && SlugUtil.strNotEmpty(MinProgramConfig.localminiprogramDir)
          && isInsideDir(path, MinProgramConfig.localminiprogramDir)) {
        File localFile = new File(path);
        if (!localFile.exists()) { // 如果本地文件不存在，加载错误，需要弹窗提示
          SlugLog.e(TAG, "localFile not exists, localPath：" + path);
          activity.dialog.alert(
              "提示",
              "页面加载失败",
              new MinProgramDialog.dialogAlertCallback() {
                @Override
                public void callback() {}
              });
          return true;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        // 校验页面数量
        if (activity.getValidFragments().size() >= 10) {
          SlugLog.e(TAG, "页面数量已达上限，打开失败");
          activity.dialog.alert(
              "提示",
              "页面数量已达上限，打开失败",
              new MinProgramDialog.dialogAlertCallback() {
                @Override
                public void callback() {}
              });
          return true;
        }

        try {
          SlugLog.i(TAG, "start set top fragment logic report or video and so on!");
          // computedTopFragmentLogic(true) runs on the current top fragment before the new one is
          // added; if it fails, the error is logged and the open goes ahead.
          activity.getTopFragment().computedTopFragmentLogic(true);
        } catch (Exception e) {
          SlugLog.e(TAG, e);
        }

        SlugWebViewFragment fragment = new SlugWebViewFragment();
        fragment.init(activity, url);

        Resources resources = activity.getResources();
        String pkName = activity.getPackageName();
        // getIdentifier returns 0 when an animation resource is missing, and the transaction
        // treats 0 as no animation.
        int resIdIn = resources.getIdentifier("slugsdk_translate_in", "anim", pkName);
        int resIdOut = resources.getIdentifier("slugsdk_translate_out", "anim", pkName);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(resIdIn, resIdOut);

        transaction.add(SlugMiniProgramActivity.FRAGMENT_WRAP_ID_NUM, fragment, "fragmentTag");
        transaction.commit();
        return true;
      }

      // 主机名不含点的 https 地址，打开新的小程序页面
      if (lowerUrl.startsWith(PREHTTPS) && authorityHasNoDot) { // 拉起 slug 页面
        // 路由跳转
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.setClass(activity, SlugMiniProgramActivity.class);
        activity.startActivity(intent);

        Resources resources = activity.getResources();
        String pkName = activity.getPackageName();
        int resIdIn = resources.getIdentifier("slugsdk_translate_up", "anim", pkName);
        int resIdOut = resources.getIdentifier("slugsdk_translate_none", "anim", pkName);
        activity.overridePendingTransition(resIdIn, resIdOut);
        return true;
      }

      // CDN 页面交给 webview 加载
      if (lowerUrl.startsWith(PREHTTPS) && isCDNPage) {
        SlugLog.i(TAG, "isCDNPage");
        return false;
      }

      // Reached by http addresses, file paths outside the local directory and https addresses on
      // non-CDN pages; all are refused.
      SlugLog.i(TAG, "不支持打开该地址");
      return true;
    } catch (Exception e) {
      SlugLog.e(TAG, e);
    }
    // Reached only after an exception, and returning false lets the WebView load the URL.
    return false;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    try {
      // The about:blank placeholder neither clears the timeout nor counts as a shown page.
      if (PREABOUTBLANK.equals(url)) { // 下载中的空白首页，不算页面显示
        return;
      }
      SlugUtil.removeHandler(timeoutHandler); // 加载完成，不再超时
      // On the mini program's first page only one fragment exists, so this sends onAppLaunch,
      // onAppShow and onPageShow in that order. A later fragment's page sends only onPageShow, and
      // reloads through the same client send nothing.
      if (!onPageShowed) { // 只在第一次加载完成时发送 onPageShow
        onPageShowed = true;
        if (activity.getValidFragments().size() == 1) { // 小程序首页：启动并显示
          SlugUtil.sendLocalBroadcast("onAppLaunch", activity);
          SlugUtil.sendLocalBroadcast("onAppShow", activity);
        }
        SlugUtil.sendLocalBroadcast("onPageShow", activity);
      }
      LoadingView.cancel(); // 关闭loading
    } catch (Exception e) {
      SlugLog.e(TAG, e);
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    try {
      // Called on every page start; a failure is logged so it cannot interrupt the page.
      BackButton.showDelayed();
    } catch (Exception e) {
      // 不影响小游戏进行
      SlugLog.e(TAG, e);
    }
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    try {
      return getSourceResponse(url);
    } catch (Exception e) {
      SlugLog.e(TAG, e.getMessage() + ";shouldInterceptRequest error");
    }
    return null;
  }

  /** 资源拦截，file 资源需在本地小游戏目录下，否则返回空内容 */
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    try {
      String url = request.getUrl().toString();
      return getSourceResponse(url);
    } catch (Exception e) {
      SlugLog.e(TAG, e.getMessage() + ";shouldInterceptRequest error");
    }
    return null;
  }

  /** 根据 url 判断拦截返回的 response 通用函数，规则： file 资源在本地小游戏目录下 */
  private WebResourceResponse getSourceResponse(String url) {
    // Returns null to let the WebView fetch normally. The only replacement is an empty 200
    // text/html response, for file URLs outside this app's own folder.
    ByteArrayInputStream fis = null;
    try {
      if (SlugUtil.strIsEmpty(url)) {
        return null;
      }
      final String rawUrl = url;
      url = url.toLowerCase();

      // 构造本地小游戏目录下 file URL
      final String path =
          String.format("%s%s%s", MinProgramConfig.localminiprogramDir, File.separator, activity.miniProgramAppid);
      // Parses the raw URL so the path keeps its original case; isInsideDir lowercases both sides
      // itself.
      if (url.startsWith(PREFIX_FILE) && !isInsideDir(Uri.parse(rawUrl).getPath(), path)) {
        SlugLog.i(TAG, "request file should be in minprogram dir, minprogramDir:" + path);
        // 目录外的资源返回空内容
        fis = new ByteArrayInputStream("".getBytes("UTF-8"));
      }

      if (fis == null) { // 返回 null，放行 req
        return null;
      }
      Map<String, String> header = new HashMap<String, String>();
      header.put("server", "minprogram");

      return new WebResourceResponse(
          "text/html", // 返回的文件 MIME type
          "UTF-8", // 编码
          200, // 请求状态码
          "ok", // 描述
          header, // Headers
          fis);
    } catch (Exception e) {
      SlugLog.e(TAG, e);
      if (fis == null) { // 其他错误，返回 null，直接放行处理
        return null;
      }
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (Exception e) {
          SlugLog.e(TAG, e);
        }
      }
    }

    return null;
  }

  /** 判断文件路径解析后是否位于指定目录下 */
  private static boolean isInsideDir(String filePath, String baseDir) {
    if (filePath == null || baseDir == null) {
      return false;
    }
    try {
      String base = new File(baseDir).getCanonicalPath().toLowerCase();
      String target = new File(filePath).getCanonicalPath().toLowerCase();
      return target.equals(base) || target.startsWith(base + File.separator);
    } catch (IOException e) {
      SlugLog.e(TAG, e);
      return false;
    }
  }
}
