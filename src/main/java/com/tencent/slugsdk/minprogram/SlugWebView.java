/*
 * Sets up a WebView for a mini program activity and lets users save images from its pages. The
 * constructor does the setup. It adds a download listener, removes three JavaScript bridges and
 * picks the cache mode from connectivity. It then extends the user agent, turns on storage and
 * zoom settings, syncs cookies and adds the MinProgramJsInterface bridge. A long press on an image
 * stores its URL in imgUrl and shows a save menu. Choosing save leads, through requestPermission
 * or onRequestPermissionsResult, to a SaveImage task that downloads, writes and announces a JPEG,
 * then shows the outcome as a toast.
 */
package com.tencent.slugsdk.minprogram;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Built with the hosting activity, which is used for context menu registration, intents, toasts
 * and permission requests.
 */
public class SlugWebView extends WebView {

  // activity
  private SlugMiniProgramActivity ctx;
  private static final String TAG = "SlugWebView";

  // 外存储权限
  private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2017;

  // 文件目录
  private static final String DIR_APPCACHE = "appcache";
  private static final String DIR_DATABASES = "databases";
  private static final String DIR_GEOLOCATION = "geolocation";

  // useragent
  private static final String USER_AGENT_STABLE = " Stable";
  private static final String USER_AGENT_NEWEST = " Newest";
  /**
   * Placed after the stable/newest marker and followed directly by the SDK version, so the version
   * always ends the user agent.
   */
  private static final String USER_AGENT = " Android TIEM Ingame Browser/";

  // 弹窗
  private static final String HEADER_TITLE = "提示";
  private static final String HEADER_CANCEL = "取消";
  /**
   * Also the string the menu listener compares item titles against, so the menu text and that
   * check must stay identical.
   */
  private static final String MENU_ITEMTITLE = "存储图像";
  private static final String TOAST_SAVEIMAGETOSD = "存储图像时需要访问SD卡";
  private static final String TOAST_SAVEIMAGETOSD_NOPERMISSION =
      "没有权限存储图像，可在\"设置->应用管理\"中打开存储权限";

  // intent代码
  private static final String INTENT_ACTION = "android.intent.action.VIEW";

  /**
   * All setup runs inside one try, so an exception at any step is logged and every later setting
   * is skipped, including the JavaScript bridge.
   */
  public SlugWebView(SlugMiniProgramActivity context) {
    super(context);
    String sdkVersion = "";
    String sdkDesc = "";
    try {
      this.ctx = context;
      this.ctx.registerForContextMenu(this);
      // The WebView never downloads files itself: the URL goes to an ACTION_VIEW intent for
      // another app to open. A failure such as no matching activity is only logged.
      this.setDownloadListener(
          new DownloadListener() {

            @Override
            public void onDownloadStart(
                String url,
                String userAgent,
                String contentDisposition,
                String mimetype,
                long contentLength) {
              try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(INTENT_ACTION, uri);
                ctx.startActivity(intent);
              } catch (Exception e) {
                SlugLog.e(TAG, e);
              }
            }
          });
      // Takes these three bridge names off pages before this class adds its own interface at the
      // end of setup.
      this.removeJavascriptInterface("searchBoxJavaBridge_");
      this.removeJavascriptInterface("accessibility");
      this.removeJavascriptInterface("accessibilityTraversal");

      WebSettings settings = this.getSettings();
      ConnectivityManager manager =
          (ConnectivityManager)
              ctx.getSystemService(ctx.CONNECTIVITY_SERVICE); // 检查网络
      // A null active network means offline, so pages come only from cache; any non-null network
      // keeps the default mode.
      android.net.NetworkInfo nwi = manager.getActiveNetworkInfo();
      if (nwi == null) // 判断是否联网
      {
        settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY); // 不使用网络
      } else {
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 使用网络
      }

      // SDK info is read in its own try, so a config failure still lets setup continue. With no
      // config both sdkVersion and sdkDesc stay empty.
      try {
        if (SlugConfig.getInstance() != null) {
          sdkVersion = SlugConfig.getInstance().getSdkVersion();
          if (SlugConfig.getInstance().isNewVersionSDK()) {
            sdkDesc = USER_AGENT_NEWEST;
          } else {
            sdkDesc = USER_AGENT_STABLE;
          }
        } else {
          sdkVersion = "";
        }
      } catch (Exception e) {
        SlugLog.e(TAG, e);
      }

      // Example: with a newest-version SDK, the agent becomes the default string, then " Newest
      // Android TIEM Ingame Browser/", then the version string.
      settings.setUserAgentString(
          settings.getUserAgentString() + sdkDesc + USER_AGENT + sdkVersion); // 重新设置用户代理值

      settings.setJavaScriptEnabled(true);
      settings.setAllowFileAccess(true);
      settings.setLayoutAlgorithm(
          WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持内容重新布局
      settings.setSupportZoom(true);
      settings.setBuiltInZoomControls(true);
      settings.setUseWideViewPort(true);
      settings.setSupportMultipleWindows(false);
      settings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
      settings.setLoadWithOverviewMode(true); // 以概览模式加载页面
      settings.setAppCacheEnabled(true);
      settings.setDatabaseEnabled(true);
      settings.setDomStorageEnabled(true);
      settings.setGeolocationEnabled(true);
      settings.setAppCacheMaxSize(Long.MAX_VALUE);
      // getDir creates each private app directory if it is missing, so these paths exist before
      // the settings use them.
      settings.setAppCachePath(ctx.getDir(DIR_APPCACHE, Context.MODE_PRIVATE).getPath());
      settings.setDatabasePath(ctx.getDir(DIR_DATABASES, Context.MODE_PRIVATE).getPath());
      settings.setGeolocationDatabasePath(ctx.getDir(DIR_GEOLOCATION, Context.MODE_PRIVATE).getPath());
      settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
      settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
      settings.setSavePassword(false);
      // Remote debugging is on only for debuggable builds.
      WebView.setWebContentsDebuggingEnabled(
          (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

      settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

      // createInstance must run before getInstance, hence the order of these two calls.
      CookieSyncManager.createInstance(ctx);
      CookieSyncManager.getInstance().sync();

      // Page scripts see this object under the name MinProgramJsInterface. It gets both the
      // activity and this view.
      this.addJavascriptInterface(
          new MinProgramToJs(ctx, SlugWebView.this), "MinProgramJsInterface");
    } catch (Exception e) {
      SlugLog.e(TAG, e);
    }
  }

  public String onAppLaunchCallbackId;

  public String onAppHideCallbackId;
  public String onAppShowCallbackId;

  public String onPageShowCallbackId;
  public String onPageHideCallbackId;

  /**
   * Set only when a context menu opens on an image and read later when saving, so a save uses the
   * image from the most recent long press.
   */
  private String imgUrl;

  /**
   * Adds items only when the hit is an image or image link; any other hit leaves the menu empty.
   * For these hit types, getExtra gives the image URL.
   */
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
    try {
      // One listener serves both items. Only the save title starts the permission step; cancel
      // returns false and does nothing here.
      MenuItem.OnMenuItemClickListener listener =
          new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
              if (item.getTitle() != null && MENU_ITEMTITLE.equals(item.getTitle().toString())) {
                // 去请求权限
                requestPermission();
                return true;
              }
              return false;
            }
          };

      if (view instanceof WebView) {
        WebView webView = (WebView) view;
        final WebView.HitTestResult result = webView.getHitTestResult();
        if (null != result) {
          int type = result.getType();
          if (WebView.HitTestResult.IMAGE_TYPE == type
              || WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE == type) {
            this.imgUrl = result.getExtra();
            menu.setHeaderTitle(HEADER_TITLE); // 标题
            menu.add(0, view.getId(), 0, MENU_ITEMTITLE)
                .setOnMenuItemClickListener(listener); // 子菜单
            // The cancel item's id is twice the view id, so it differs from the save item's id
            // whenever the view id is non-zero.
            menu.add(0, view.getId() + view.getId(), 1, HEADER_CANCEL)
                .setOnMenuItemClickListener(listener); // 子菜单
          }
        }
      }
    } catch (Exception e) {
      SlugLog.e(TAG, e);
    }
  }

  /** 弹窗点击存图之后，先去请求存到SD卡的权限，已有权限时直接存图 */
  private void requestPermission() {
    try {
      // 检测是否拥有权限
      int permissionCheck =
          ContextCompat.checkSelfPermission(
              ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE); // 写文件权限
      // Without the grant, the save waits for onRequestPermissionsResult. The hint toast shows
      // only when the rationale check is true, which it is not on the first request.
      if (permissionCheck != PackageManager.PERMISSION_GRANTED) { // 没有权限 SDK 中唤起授权弹窗
        if (ActivityCompat.shouldShowRequestPermissionRationale(
            ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // 第一次请求权限时返回 false
          Toast.makeText(ctx, TOAST_SAVEIMAGETOSD, Toast.LENGTH_SHORT).show();
        }
        ActivityCompat.requestPermissions(
            ctx,
            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, // 请求权限
            EXTERNAL_STORAGE_REQUEST_CODE);
      } else { // 用户之前选择了 允许
        // Permission is already held, so the save starts at once with the stored URL.
        new SaveImage().execute(this.imgUrl);
      }
    } catch (Exception e) {
      SlugLog.e(TAG, e);
    }
  }

  /**
   * Handles only request code 2017, which requestPermission uses; other codes are ignored. An
   * empty grant array counts as a denial.
   */
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case EXTERNAL_STORAGE_REQUEST_CODE:
        {
          // 用户给了权限
          try {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              new SaveImage().execute(this.imgUrl);
            } else {
              // 用户拒绝了
              Toast.makeText(ctx.getApplicationContext(), TOAST_SAVEIMAGETOSD_NOPERMISSION, Toast.LENGTH_LONG)
                  .show();
            }
          } catch (Exception e) {
            SlugLog.e(TAG, e);
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Downloads off the main thread and returns a message string, which onPostExecute shows as a
   * toast on the main thread.
   */
  private class SaveImage extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) // 保存图片的执行函数
        {
      try {
        String imgUrl = params[0];
        SlugLog.i(TAG, "url:" + imgUrl);
        if (SlugUtil.strIsEmpty(imgUrl)) {
          SlugLog.i(TAG, "imgUrl is null");
          return "存储图像失败";
        }
        // The lowercase copy serves only the scheme check, so "FILE:" is refused as well; the
        // connection below uses the original params[0].
        imgUrl = imgUrl.toLowerCase();
        if (imgUrl.startsWith("file:")) {
          SlugLog.i(TAG, "imgUrl is " + imgUrl);
          return "存储图像失败";
        }

        String result = "";
        // A scheme the URL class rejects, or one whose connection is not HTTP, throws here and
        // ends in the catch with the failure message.
        HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
        connection.setRequestProperty("Accept", "*/*");
        // The connection may take up to 10 seconds to open and each read up to 40 seconds; a
        // timeout throws into the catch.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(40000);
        InputStream input = connection.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        input.close();
        connection.disconnect();
        // decodeStream returns null when the bytes are not a decodable image, which is reported as
        // a failure.
        if (bitmap == null) {
          return "存储图像失败";
        }

        File tempDir = new File(Environment.getExternalStorageDirectory(), "IngameBrowser");

        if (!tempDir.exists()) {
          // mkdir creates only this one folder, so it fails when its parent is missing or not
          // writable.
          if (!tempDir.mkdir()) {
            result = "创建存储路径失败";
            return result;
          }
        }
        // The name is the current time in milliseconds plus ".jpg", so two saves in the same
        // millisecond would target the same file.
        String fullPath = System.currentTimeMillis() + ".jpg";
        File file = new File(tempDir, fullPath);
        FileOutputStream output = new FileOutputStream(file); // 写入到本地
        // Quality 100 re-encodes the downloaded image as a JPEG, whatever its original format.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        output.flush();
        output.close();

        String absolutePath = file.getAbsolutePath();
        // The scan broadcast asks the media scanner to index the new file so gallery apps can list
        // it.
        ctx.sendBroadcast(
            new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + absolutePath))); // 通知系统保存成功
        return "存储图像成功";
      } catch (Exception e) {
        SlugLog.e(TAG, e);
        return "存储图像失败";
      }
    }

    @Override
    protected void onPostExecute(String message) {
      try {
        Toast.makeText(ctx.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
        SlugLog.e(TAG, e);
      }
    }
  }
}
