/*
 * A WebView subclass that sets up browsing settings, passes file downloads to an outside app
 * through a VIEW intent, and offers a long-press menu that saves an image to the app's external
 * files folder. Saving runs in three steps. onCreateContextMenu stores the pressed image's URL in
 * imgUrl. The menu's save item calls requestPermission, which either saves at once or asks for
 * write-storage permission. If permission is asked for, onRequestPermissionsResult runs the save
 * once the host activity passes it the result. SaveImage downloads and decodes the image on a
 * background thread, writes it as a JPEG, adds it to the media store and shows a toast with the
 * result.
 */
package com.tencent.slugsdk.newest.webview;

import android.Manifest;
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
import android.provider.MediaStore;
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

public class SlugWebView extends WebView {
    /**
     * Host activity, used for the context menu, permission checks, toasts, storage folders and
     * starting intents.
     */
    private Activity ctx;

    private static final String DIR_APPCACHE = "appcache";
    private static final String DIR_DATABASES = "databases";
    private static final String DIR_GEOLOCATION = "geolocation";
    private static final String MENU_ITEMTITLE = "存储图像";
    private static final String HEADER_TITLE = "提示";
    private static final String HEADER_CANCEL = "取消";
    private static final String TAG = "SlugWebView";
    /**
     * The last image URL captured by onCreateContextMenu. It is read later by requestPermission
     * and onRequestPermissionsResult, so the image saved is whichever one was long-pressed most
     * recently.
     */
    private String imgUrl;
    /**
     * Sent with the permission request and checked in onRequestPermissionsResult to recognise the
     * reply.
     */
    private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2017;

    private static final String TOAST_SAVEIMAGETOSD = "存储图像时需要访问SD卡";
    private static final String TOAST_SAVEIMAGETOSD_NOPERMISSION = "没有权限存储图像，可在\"设置->应用管理\"中打开存储权限";
    private static final String USER_AGENT = " Android TIEM Ingame Browser/";
    private static final String USER_AGENT_STABLE = " Stable";
    private static final String USER_AGENT_NEWEST = " Newest";
    /**
     * Menu item ids come from this view id: save uses 1 and cancel uses 1 + 1 = 2.
     */
    private static final int WEBVIEW_ID = 1;
    private static final String INTENT_ACTION = "android.intent.action.VIEW";

    public SlugWebView(final Activity ctx) {
        super(ctx);
        // All setup shares one try block, so an exception partway through leaves every later
        // setting at its default and is only logged.
        try {
            this.ctx = ctx;
            setId(WEBVIEW_ID);
            // Makes the activity the listener for this view's long-press context menu.
            ctx.registerForContextMenu(this);
            setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    // Any download is handed to whatever app handles a VIEW intent for the URL. If
                    // no app accepts it, the exception is logged and nothing happens.
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(INTENT_ACTION, uri);
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

            // Removes these named JavaScript bridges so page script cannot call them.
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
            WebSettings settings = getSettings();
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, cached pages are served even when stale; otherwise normal
            // HTTP caching applies.
            if (null == manager.getActiveNetworkInfo()) {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
            // These start empty so the user-agent suffix is still added when the config is missing
            // or throws. In that case the string ends with " Android TIEM Ingame Browser/" and no
            // version; with a stable config it ends with " Stable Android TIEM Ingame Browser/"
            // plus the SDK version.
            String version = "";
            String versionMarker = "";
            try {
                if (null != SlugConfig.getInstance()) {
                    version = SlugConfig.getInstance().getSdkVersion();
                    versionMarker = SlugConfig.getInstance().isNewVersionSDK() ? USER_AGENT_NEWEST : USER_AGENT_STABLE;
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
            settings.setUserAgentString(settings.getUserAgentString() + versionMarker + USER_AGENT + version);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setSupportMultipleWindows(false);
            settings.setDisplayZoomControls(false);
            settings.setLoadWithOverviewMode(true);
            settings.setAppCacheEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setGeolocationEnabled(true);
            // Long.MAX_VALUE places no practical limit on the application cache size.
            settings.setAppCacheMaxSize(Long.MAX_VALUE);
            // MODE_PRIVATE keeps these directories in app-private storage.
            settings.setAppCachePath(ctx.getDir(DIR_APPCACHE, Context.MODE_PRIVATE).getPath());
            settings.setDatabasePath(ctx.getDir(DIR_DATABASES, Context.MODE_PRIVATE).getPath());
            settings.setGeolocationDatabasePath(ctx.getDir(DIR_GEOLOCATION, Context.MODE_PRIVATE).getPath());
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setSavePassword(false);
            // Remote web-content debugging is on only when the app's manifest marks it debuggable.
            setWebContentsDebuggingEnabled((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking all of them.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // createInstance must come before getInstance, which depends on the instance it sets
            // up.
            CookieSyncManager.createInstance(ctx);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Has the context-menu listener's signature but is not registered as one, so it runs only when
     * the host passes this callback on.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Both menu items share this listener. Only the save title starts saving and
                    // returns true; cancel returns false, which leaves the click to default
                    // handling.
                    if (null != item.getTitle() && MENU_ITEMTITLE.equals(item.getTitle().toString())) {
                        requestPermission();
                        return true;
                    } else {
                        return false;
                    }
                }
            };
            // Only a long-press on an image, or an image inside a link, adds items; any other hit
            // leaves the menu empty.
            if (v instanceof WebView) {
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                if (null == result) {
                    return;
                }
                int type = result.getType();
                if (WebView.HitTestResult.IMAGE_TYPE == type
                        || WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE == type) {
                    // For these hit types, getExtra holds the image's URL.
                    imgUrl = result.getExtra();
                    menu.setHeaderTitle(HEADER_TITLE);
                    menu.add(0, v.getId(), 0, MENU_ITEMTITLE).setOnMenuItemClickListener(onMenuItemClickListener);
                    // The id v.getId() + v.getId() doubles the save item's id, so the two items
                    // get different ids.
                    menu.add(0, v.getId() + v.getId(), 1, HEADER_CANCEL).setOnMenuItemClickListener(onMenuItemClickListener);
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 申请读写权限
     */
    private void requestPermission() {
        try {
            int permissionStatus = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // If permission is missing, a toast explains it when the system says a rationale
            // should be shown, and then the request is made. The outcome arrives in
            // onRequestPermissionsResult, not here.
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (shouldProvideRationale) {
                    Toast.makeText(ctx, TOAST_SAVEIMAGETOSD, Toast.LENGTH_SHORT).show();
                }
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(ctx, permissions, EXTERNAL_STORAGE_REQUEST_CODE);
            } else {
                new SaveImage().execute(imgUrl);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * A plain method on the view rather than a framework callback, so the host activity must pass
     * its permission results here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (EXTERNAL_STORAGE_REQUEST_CODE == requestCode) {
            try {
                // An empty grantResults array, which happens when the request is interrupted, is
                // handled like a denial and shows the long toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new SaveImage().execute(imgUrl);
                } else {
                    Toast
                            .makeText(ctx.getApplicationContext(), TOAST_SAVEIMAGETOSD_NOPERMISSION, Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * Background task whose input is the image URL and whose result is the message shown in a
     * toast.
     */
    private class SaveImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // params[0] is imgUrl; a null or malformed URL throws, and the catch block returns
                // the failure message.
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept", "*/*");
                // Allows 10 seconds to connect and 40 seconds to read.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(40000);
                InputStream inputStream = connection.getInputStream();
                // decodeStream returns null for data that is not an image, which ends in the
                // failure message before any file is written.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                connection.disconnect();
                if (bitmap == null) return "存储图像失败";
                // Saves into an "IngameBrowser" folder under the app-specific external files
                // directory. mkdir creates only that last folder level.
                File dir = new File(ctx.getExternalFilesDir(null), "IngameBrowser");
                if (!dir.exists()) {
                    if (!dir.mkdir()) {
                        return "创建存储路径失败";
                    }
                }
                // Uses the current time in milliseconds as the file name, with a .jpg extension.
                String fileName = System.currentTimeMillis() + ".jpg";
                File file = new File(dir, fileName);
                FileOutputStream out = new FileOutputStream(file);
                // Every image is encoded again as a JPEG at quality 100, whatever format it was
                // downloaded in.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                String path = file.getAbsolutePath();
                // Adds a copy of the file to the system image media store so it shows in gallery
                // apps.
                MediaStore.Images.Media.insertImage(ctx.getContentResolver(), path, fileName, null);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
                ctx.sendBroadcast(intent);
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
