/*
 * Builds the in-game WebView and lets the user save a long-pressed image. The constructor sets up
 * caching, storage paths, the user agent and debugging, and hands downloads to an outside app
 * through a VIEW intent. Long-pressing an image stores its URL in imgUrl and adds a save item to
 * the menu. Choosing that item goes to requestPermission, which either starts SaveImage at once or
 * asks for storage permission; onRequestPermissionsResult picks the save up again only when it is
 * called with the Activity's permission result. SaveImage downloads the image off the UI thread,
 * writes it as a JPEG on external storage and shows the result in a toast.
 */
package com.tencent.slugsdk.stable.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
 * 自定义WebView，继承X5 WebView
 */
public class SlugWebView extends WebView {

	/**
	 * 常量
	 */
	private static final String USER_AGENT = " Android TIEM Ingame Browser/";
    private static final String USER_AGENT_NEWEST = " Newest";
    private static final String USER_AGENT_STABLE = " Stable";
	/**
	 * Fixed view id. onCreateContextMenu uses it as the save item's id and doubles it for the
	 * cancel item.
	 */
	private static final int WEBVIEW_ID = 1;
	private static final String DIR_DATABASES = "databases";
	private static final String DIR_APPCACHE = "appcache";
	private static final String DIR_GEOLOCATION = "geolocation";
	private static final String TAG = "SlugWebView";
	private static final String INTENT_ACTION = "android.intent.action.VIEW";

	/**
	 * 保存图片
	 */
	private static final String HEADER_TITLE = "提示";
	private static final String HEADER_CANCEL = "取消";
	private static final String MENU_ITEMTITLE = "存储图像";
	private static final String TOAST_SAVEIMAGETOSD = "存储图像时需要访问SD卡";
	private static final String TOAST_SAVEIMAGETOSD_NOPERMISSION = "没有权限存储图像，可在\"设置->应用管理\"中打开存储权限";
	/**
	 * Matched in onRequestPermissionsResult so this storage request is told apart from other
	 * permission results the Activity gets.
	 */
	private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2017;
	
	/**
	 * 成员变量
	 */
	private String imgUrl;
	/**
	 * Host activity, used for permission checks and requests, toasts and the media-scan broadcast.
	 */
	private Activity ctx;// Context引用

	/**
	 * SlugWebView构造函数
	 * @param activity
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "ResourceAsColor" })
	public SlugWebView(Activity activity) {
		super(activity);
		// All setup sits in one try, so an exception at any step is logged and the remaining
		// settings are skipped; construction itself still succeeds.
		try {
		    ctx = activity;
		    setId(WEBVIEW_ID);
		    // Registering makes a long-press on this view call onCreateContextMenu.
		    activity.registerForContextMenu(this);

		    // Downloads are not handled in the page. The URL goes to whatever app answers a VIEW
		    // intent, and failures such as no handler are only logged.
		    setDownloadListener(new DownloadListener() {
		        public void onDownloadStart(String url, String userAgent,
		                                    String contentDisposition, String mimetype,
		                                    long contentLength) {
		            try {
		                Uri uri = Uri.parse(url);
		                // 使用系统自带的外部浏览器进行下载或者打开
		                Intent intent = new Intent(INTENT_ACTION, uri);
		                activity.startActivity(intent);
		            } catch (Exception e) {
		                SlugLog.e(TAG, e);
		            }
		        }
		    });

		    // 移除部分不安全的接口
		    removeJavascriptInterface("searchBoxJavaBridge_");
		    removeJavascriptInterface("accessibility");
		    removeJavascriptInterface("accessibilityTraversal");

		    // 设置WebView相关属性
		    WebSettings webSettings = getSettings();
		    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(
		            Context.CONNECTIVITY_SERVICE);

		    // A null active network means the device is offline, so cached copies are used even
		    // when stale; otherwise the normal cache rules apply.
		    if (cm.getActiveNetworkInfo() == null) {
		        // 当没有网络时缓存优先
		        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		    } else {
		        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		    }

		    // Both values stay empty if SlugConfig has no instance or throws, so the user agent
		    // then gets only the fixed browser tag.
		    String sdkVersion = "";
		    String versionMarker = "";
		    try {
		        if (null != SlugConfig.getInstance()) {
		            sdkVersion = SlugConfig.getInstance().getSdkVersion();
		            if(SlugConfig.getInstance().isNewVersionSDK()){
		                versionMarker = USER_AGENT_NEWEST;
		            }else{
		                versionMarker = USER_AGENT_STABLE;
		            }
		        }
		    } catch (Exception e) {
		        SlugLog.e(TAG, e);
		    }

		    // Example: with the new-version SDK and version "1.2", the result is the default UA
		    // followed by " Newest Android TIEM Ingame Browser/1.2".
		    webSettings.setUserAgentString(webSettings.getUserAgentString() + versionMarker + USER_AGENT + sdkVersion);
		    webSettings.setJavaScriptEnabled(true);// 设置WebView是否支持使用JavaScript
		    webSettings.setAllowFileAccess(true);// 设置WebView是否能通过URL访问文件
		    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		    webSettings.setSupportZoom(true); // 设置WebView是否支持变焦
		    webSettings.setBuiltInZoomControls(true); // 设置WebView是否使用其内置的变焦机制
		    webSettings.setUseWideViewPort(true);// 设置WebView是否支持viewport
		    webSettings.setSupportMultipleWindows(false);// 设置WebView是否支持多窗口
		    webSettings.setDisplayZoomControls(false);
		    webSettings.setLoadWithOverviewMode(true);

		    // 开启数据库功能
		    webSettings.setAppCacheEnabled(true);// 开启HTML5 App Cache存储机制
		    webSettings.setDatabaseEnabled(true);// 开启DatabaseStorage存储机制
		    webSettings.setDomStorageEnabled(true);// 设置WebView是否开启DOM存储功能
		    webSettings.setGeolocationEnabled(true);// 设置是否开启地理定位功能
		    webSettings.setAppCacheMaxSize(Long.MAX_VALUE);// 设定HTML5 AppCache的上限
		    // Each store gets its own private app directory, and getDir creates it if it is
		    // missing.
		    webSettings.setAppCachePath(activity.getDir(DIR_APPCACHE,
		            Context.MODE_PRIVATE).getPath());// 设置AppCache的缓存路径
		    webSettings.setDatabasePath(activity.getDir(DIR_DATABASES,
		            Context.MODE_PRIVATE).getPath());// 设置WebView的DatabaseStorage的存储路径
		    webSettings.setGeolocationDatabasePath(activity.getDir(DIR_GEOLOCATION,
		            Context.MODE_PRIVATE).getPath());// 设置Geolocation的缓存数据库路径

		    webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		    webSettings.setSavePassword(false); // webview没必要集成保存密码或表单功能
		    
		    // Remote debugging of page content is on only when the app is built debuggable.
		    WebView.setWebContentsDebuggingEnabled(
		            (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

		    // 2：兼容模式，允许图片、音视频等被动混合内容，不加载混合的脚本等主动内容
		    webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		    // The sync manager must be created before getInstance is called on the next line.
		    CookieSyncManager.createInstance(activity);// 给WebView创建一个同步管理实例
		    CookieSyncManager.getInstance().sync(); // 保持cookie同步
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}


	/**
	 * 创建ContextMenu和MenuItem，长按图片时提供存储图像选项
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// A menu is built only when the long-pressed target is an image (IMAGE_TYPE or
		// SRC_IMAGE_ANCHOR_TYPE). For links, text or views that are not WebViews, nothing is
		// added.
		try {
		    // 定义OnMenuItemClickListener
		    MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
		        @Override
		        public boolean onMenuItemClick(MenuItem item) {
		            // Only the save item does work and returns true. Cancel returns false, which
		            // leaves it to the menu's default handling.
		            if (null != item.getTitle() && MENU_ITEMTITLE.equals(item.getTitle().toString())) {
		                requestPermission();
		                return true;
		            }
		            return false;
		        }
		    };

		    if (v instanceof WebView) {
		        // 如果被选中的WebView组件是图片
		        HitTestResult result = ((WebView) v).getHitTestResult();
		        if (null != result) {
		            int type = result.getType();
		            if (WebView.HitTestResult.IMAGE_TYPE == type
		                || WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE == type) {
		                // For image hits, getExtra gives the image URL. It is kept in a field
		                // because the save runs later, after the click and possibly a permission
		                // prompt.
		                imgUrl = result.getExtra();

		                // 创建MenuItem对象
		                menu.setHeaderTitle(HEADER_TITLE);
		                menu.add(0, v.getId(), 0, MENU_ITEMTITLE).setOnMenuItemClickListener(listener);
		                // Cancel gets id 2 (WEBVIEW_ID doubled) and order 1, so it has its own id
		                // and sits below the save item.
		                menu.add(0, v.getId() + v.getId(), 1, HEADER_CANCEL).setOnMenuItemClickListener(listener);
		            }
		        }
		    }
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * 获取外部存储的操作权限
	 */
	private void requestPermission() {
		// If write permission is already granted, the save starts at once. Otherwise a rationale
		// toast appears when the system says one is due, permission is requested, and the method
		// returns, leaving the save to onRequestPermissionsResult.
		try {
		    int permission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		    if (permission != PackageManager.PERMISSION_GRANTED) {
		        // 判断是否需要向用户解释为什么需要申请该权限
		        if (ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		            Toast.makeText(ctx, TOAST_SAVEIMAGETOSD, Toast.LENGTH_SHORT).show();
		        }
		        
		        // 请求权限
		        ActivityCompat.requestPermissions(ctx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},EXTERNAL_STORAGE_REQUEST_CODE);
		        return;
		    } else {
		        // 这里进行可操作外部存储权限的操作
		    	new SaveImage().execute(imgUrl);
		    }
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Handles only EXTERNAL_STORAGE_REQUEST_CODE. An empty grantResults array, as from an
	 * interrupted request, counts as a denial and shows the no-permission toast.
	 */
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		if (EXTERNAL_STORAGE_REQUEST_CODE == requestCode) {
		    try {
		        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		    		// 这里进行可操作外部存储权限的操作
		    		new SaveImage().execute(imgUrl);
		        } else {
		    		Toast.makeText(ctx.getApplicationContext(), TOAST_SAVEIMAGETOSD_NOPERMISSION, Toast.LENGTH_LONG).show();
		        }
		    } catch (Exception e) {
				SlugLog.e(TAG, e);
		    }
		}
	}
	
	  /**
     * 保存图片（AsyncTask类）
     */
    private class SaveImage extends AsyncTask<String, Void, String> {

        /**
         * Runs on a worker thread with params[0] set to imgUrl and returns the text for the toast.
         * Any exception, such as a bad or null URL, a network error or a timeout, becomes the
         * failure message.
         */
        @SuppressLint("SdCardPath")
		@Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Accept", "*/*");
                // Connecting may take up to 10 s, and each read may wait up to 40 s.
                conn.setConnectTimeout(10 * 1000); // 设置连接超时值为10秒
                conn.setReadTimeout(40 * 1000);// 设置读取数据超时值为40秒
                InputStream inputStream = conn.getInputStream();
                // The whole stream is decoded into memory before the stream and connection are
                // closed.
                Bitmap bm = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                conn.disconnect();
                // Data that is not an image decodes to null: no file is written for it.
                if (bm == null) {
                    return "存储图像失败";
                }
                File dir = new File(Environment.getExternalStorageDirectory(), "IngameBrowser");
                if (!dir.exists()) {
                    // mkdir creates only this last directory and no parents; if it fails, no file
                    // is written.
                    boolean isCreate = dir.mkdir();
                    if (!isCreate) {
                    	return "创建存储路径失败";
                    }
                }
                // The file name is the current time in milliseconds, for example
                // 1234567890123.jpg.
                String fileName = System.currentTimeMillis() + ".jpg";
                File file = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting. A PNG or GIF source is re-encoded as
                // JPEG, so any transparency is lost.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                String filePath = file.getAbsolutePath();
                // Asks the media scanner to index the new file so that gallery apps list it.
                ctx.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + filePath)));
                return "存储图像成功";
            } catch (Exception e) {
            	SlugLog.e(TAG, e);
                return "存储图像失败";
            }
        }

        /**
         * Runs on the UI thread and shows whatever message doInBackground returned.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                Toast.makeText(ctx.getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            	SlugLog.e(TAG, e);
            }
        }
    }


}
