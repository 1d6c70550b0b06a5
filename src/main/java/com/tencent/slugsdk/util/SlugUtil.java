/*
 * Static Android helpers for an SDK, with no mutable state beyond constants. They cover RSA
 * encryption and HMAC-SHA1 signing with hex output, HTTP GET and POST driven by a RequestCallback,
 * pixel conversions and resource lookup by name, private-file storage and zip extraction, app
 * presence and launch checks, full-screen and orientation setup, a Unity message relayed through
 * SlugMainService, and background image download. For HTTP, request picks requestGet or
 * requestPost. Each asks the callback for parameters, sends the request, then reports through
 * successCallback or failedCallback on the calling thread. Many methods catch exceptions, log them
 * through SlugLog and return null, 0, false or an empty string instead of throwing.
 */
package com.tencent.slugsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugMainService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SlugUtil {
    private static final String TAG = "SlugUtil";

    /**
     * The transformation pairs RSA with PKCS#1 v1.5 padding, so each call handles one block of at
     * most the key size minus 11 bytes, e.g. 245 bytes for a 2048-bit key.
     */
    private static final String KEYFACTORY_ALGORITHM = "RSA";
    private static final String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * Used only by Encrypt to turn the plaintext into bytes; Decrypt builds its result with the
     * platform default charset, which on Android is UTF-8.
     */
    private static final String CIPHER_CHARSETNAME = "utf8";

    /**
     * Returns the Base64 text of the RSA ciphertext of content. Returns null for null or empty
     * content or key, or when any step throws: bad Base64, a key that is not an X.509
     * SubjectPublicKeyInfo encoding, or plaintext longer than one padded block.
     */
    public static String Encrypt(String content, String publicKeyStr) {
        if ((content == null) || ("".equals(content))) {
            return null;
        }
        if ((publicKeyStr == null) || ("".equals(publicKeyStr))) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            KeyFactory keyFactory = KeyFactory.getInstance(KEYFACTORY_ALGORITHM);
            PublicKey publicKey =
                keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyStr,
                        Base64.DEFAULT)));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] result = cipher.doFinal(content.getBytes(CIPHER_CHARSETNAME));

            // Base64.DEFAULT wraps output lines every 76 characters and ends it with a newline, so
            // callers putting the result into a URL or header carry those characters along.
            return Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Reverse direction with the same public key in DECRYPT_MODE: content is Base64 ciphertext,
     * and the key format and null/empty rules match Encrypt. Any failure, such as a key that does
     * not match or padding that does not verify, gives null.
     */
    public static String Decrypt(String content, String publicKeyStr) {
        if ((content == null) || ("".equals(content))) {
            return null;
        }
        if ((publicKeyStr == null) || ("".equals(publicKeyStr))) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            KeyFactory keyFactory = KeyFactory.getInstance(KEYFACTORY_ALGORITHM);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(
                    publicKeyStr, Base64.DEFAULT)));
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] encryptedData = Base64.decode(content, Base64.DEFAULT);
            byte[] decryptedData = cipher.doFinal(encryptedData);

            return new String(decryptedData);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Accepts only "#" followed by exactly eight hex digits (ARGB); anything else, such as the
     * six-digit "#FF0000", yields white with zero alpha, i.e. invisible. A null argument makes
     * Pattern.matches throw, the empty catch swallows it and Color.TRANSPARENT is returned.
     */
    public static int HextoColor(String colorStr) {
        int color = Color.TRANSPARENT;
        try {
            // 如果不是8位色彩代码就返回透明
            if (!Pattern.matches("#[a-f0-9A-F]{8}", colorStr)) {
                color = Color.parseColor("#00ffffff");
            } else {
                color = Color.parseColor(colorStr);
            }

        } catch (Exception e) {
        }

        return color;
    }

    /**
     * Only null and "" count as empty; whitespace such as " " does not.
     */
    public static boolean strIsEmpty(String str) {
        boolean result = false;

        if (str == null) {
            result = true;
        } else {
            try {
                if (str.equals("")) {
                    result = true;
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }

        return result;
    }

    public static boolean strNotEmpty(String str) {
        return !strIsEmpty(str);
    }

    /**
     * Scales dp by half the screen density and rounds by adding 0.5 before truncating: density 3.0
     * and dp 10 give 10*3/2+0.5 = 15.5, so 15. Returns 0 when the context or its resources throw.
     */
    public static int densityPx(Context context, int dp) {
        try {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dp * scale / 2 + 0.5f);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return 0;
        }
    }

    /**
     * Looks the name up among the package's "drawable" resources; an unknown name gives id 0,
     * getDrawable then throws Resources.NotFoundException and the catch turns that into null.
     */
    public static Drawable getDrawableResource(Context context, String resourceStr) {
        try {
            SlugLog.i(TAG, "start getDrawableResource");
            Resources resources = context.getResources();
            int resId = resources.getIdentifier(resourceStr, "drawable", context.getPackageName());
            return resources.getDrawable(resId);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return null;
        }
    }

    /**
     * Returns the layout id for the name, or 0 when getIdentifier finds none or the lookup throws;
     * callers must check for 0 before inflating.
     */
    public static int getLayoutResource(Context context, String resourceStr) {
        try {
            SlugLog.i(TAG, "start getLayoutResource");
            Resources resources = context.getResources();
            return resources.getIdentifier(resourceStr, "layout", context.getPackageName());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return 0;
        }
    }

    /**
     * Same lookup in the "id" resource type, so the result is a view id usable with findViewById,
     * or 0 when absent.
     */
    public static int getLayoutView(Context context, String resourceStr) {
        try {
            SlugLog.i(TAG, "start getLayoutView");
            Resources resources = context.getResources();
            return resources.getIdentifier(resourceStr, "id", context.getPackageName());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return 0;
        }
    }

    /**
     * Contract for requestGet and requestPost. getParameter supplies the query string for GET or
     * the request body for POST. successCallback gets the open response stream only for HTTP 200
     * and must finish reading it before returning, because the caller closes it right after.
     * failedCallback gets a message for a bad URL, a non-200 code or any exception.
     */
    public interface RequestCallback {
        String getParameter() throws IOException, SlugException;
        void successCallback(InputStream inputStream) throws IOException, SlugException;
        void failedCallback(String msg);
    }

    /**
     * Blocks the calling thread until the response is handled; Android rejects network calls on
     * the main thread, and that exception ends up in failedCallback like any other.
     */
    public static void requestGet(String url, JSONObject headers, RequestCallback callback) {
        try {
            SlugLog.i(TAG, "start requestGet" + " starttime:" + System.currentTimeMillis());
            if ((url == null) || "".equals(url)) {
                SlugLog.e(TAG, "requesturl:" + url);
                callback.failedCallback("requesturl is" + url);
                return;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            callback.failedCallback("requesturl is" + url);
            return;
        }
        InputStream inputStream = null;
        try {
            SlugLog.i(TAG, "requesturl:" + url);
            String params = callback.getParameter();
            if (params != null && (!"".equals(params))) {
                if (url.indexOf("?") > -1) {
                    url = url + "&" + params;
                } else {
                    url = url + "?" + params;
                }
            }
            // The HTTP cache is used only when headers holds "x-jk-enable-cache" with the string
            // "1"; any other value keeps it off. This key is never sent as a header itself.
            boolean useCache = false;
            if (headers != null) {
                if (headers.has("x-jk-enable-cache")) {
                    String useCacheStr = headers.getString("x-jk-enable-cache");
                    if (SlugUtil.strNotEmpty(useCacheStr) && useCacheStr.equals("1")) {
                        useCache = true;
                    }
                }
            }
            SlugLog.i(TAG, "requesturl2:" + url + ": useCache:" + useCache);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(useCache);
            // Only the connect phase is bounded, at 2000 ms.
            conn.setConnectTimeout(2000);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("encoding", "UTF-8");
            conn.setRequestProperty("Referer", "ingame.qq.com");
            // Of the headers object, only "Cookie" becomes a request header.
            if (headers != null && headers.has("Cookie")) {
                conn.setRequestProperty("Cookie", headers.getString("Cookie"));
            }
            conn.connect();

            int code = conn.getResponseCode();
            // Any code other than 200, including other 2xx codes such as 204, is treated as a
            // failure.
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                if (inputStream == null) {
                    SlugLog.e(TAG, "request inputStream is null");
                    callback.failedCallback("request inputStream is null");
                } else {
                    SlugLog.i(TAG, "requestGet endtime:" + System.currentTimeMillis());
                    callback.successCallback(inputStream);
                }
            } else {
                SlugLog.e("request falied", "code:" + code);
                callback.failedCallback("request falied code:" + code);
            }
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
            callback.failedCallback(exception.getMessage());
        } finally {
            // Closing here, right after the callback returns, is why successCallback must consume
            // the stream synchronously.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Overload without headers: no cookie is sent and caching stays off.
     */
    public static void requestGet(String url, RequestCallback callback) {
        try {
            SlugLog.i(TAG, "start requestGet");
            requestGet(url, null, callback);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * POST variant of requestGet. The callback parameters go into the request body as UTF-8 text
     * instead of the URL. Caching is always off, and exceptions reach failedCallback without a log
     * entry.
     */
    public static void requestPost(String url, JSONObject headers, RequestCallback callback) {
        try {
            SlugLog.i(TAG, "start requestPost");
            if ((url == null) || "".equals(url)) {
                SlugLog.e(TAG, "requesturl:" + url);
                callback.failedCallback("requesturl is" + url);
                return;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            callback.failedCallback("requesturl is" + url);
            return;
        }

        InputStream inputStream = null;
        OutputStreamWriter out = null;
        OutputStream outputStream = null;
        BufferedWriter writer = null;

        try {
            SlugLog.i(TAG, "requesturl:" + url);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(2000);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("encoding", "UTF-8");
            conn.setRequestProperty("Referer", "ingame.qq.com");
            if (headers != null && headers.has("Cookie")) {
                conn.setRequestProperty("Cookie", headers.getString("Cookie"));
            }
            // setDoOutput must precede connect, which fixes the connection's settings;
            // getOutputStream needs it to be true.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();

            outputStream = conn.getOutputStream();
            out = new OutputStreamWriter(outputStream, "UTF-8");
            writer = new BufferedWriter(out);
            // Here getParameter runs after connect, unlike requestGet where it runs before the URL
            // is built. When it returns null or "" nothing is written and the POST has an empty
            // body.
            String params = callback.getParameter();
            if (params != null && (!"".equals(params))) {
                writer.write(params);
                writer.flush();
            }

            // The flush above pushes the buffered text into the connection's stream before
            // getResponseCode completes the request and reads the status.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                if (inputStream == null) {
                    SlugLog.e(TAG, "request inputStream is null");
                    callback.failedCallback("request inputStream is null");
                } else {
                    callback.successCallback(inputStream);
                }
            } else {
                SlugLog.e("requestPost falied", "code:" + code);
                callback.failedCallback("requestPost falied code:" + code);
            }
        } catch (Exception exception) {
            callback.failedCallback(exception.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // others.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void requestPost(String url, RequestCallback callback) {
        try {
            SlugLog.i(TAG, "start requestPost");
            requestPost(url, null, callback);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Chooses POST only for the exact, case-sensitive string "POST"; null, "", "post" or "PUT" all
     * fall back to GET.
     */
    public static void request(String url, String httpMethod, JSONObject headers, RequestCallback callback) {
        try {
            SlugLog.i(TAG, "start request" + " method:" + httpMethod);
            String method = "GET";
            if (strNotEmpty(httpMethod) && httpMethod.equals("POST")) {
                method = "POST";
            }
            if (method.equals("POST")) {
                requestPost(url, headers, callback);
            } else if (method.equals("GET")) {
                requestGet(url, headers, callback);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * True when at least one installed activity handles ACTION_VIEW for the URL, for example a
     * custom scheme registered by another app. Null, empty or a failing query give false. On newer
     * Android the result also depends on which packages the host app may see.
     */
    public static boolean checkUrlScheme(Activity activity, String url) {
        try {
            if (url == null || url.equals("")) {
                return false;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> info = packageManager.queryIntentActivities(intent, 0);
            if (info.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "checkUrlScheme:" + e.getMessage());
        }
        return false;
    }

    /**
     * Half-density conversion like densityPx but without a catch: density 2.0 and dp 10 give
     * 10/2*2+0.5 = 10.5, so 10; a null context throws.
     */
    public static int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp / 2f * scale + 0.5f);
    }

    /**
     * Divides by the full density with rounding: px 30 at density 3.0 gives 10.5, so 10. It is not
     * the inverse of dp2px, which halves the density.
     */
    public static int px2dp(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Same arithmetic as dp2px, only grouped differently: dp 10 at density 3.0 gives 15.
     */
    public static int dp2sp(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * (scale / 2) + 0.5f);
    }


    /**
     * Conversion with the full density: dp 10 at density 3.0 gives 30.5, so 30.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    /**
     * Reports whether the host application is marked debuggable; any failure reads as false.
     */
    public static boolean isDebug(Context context) {
        try {
            int flags = context.getApplicationInfo().flags;
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Broadcast without params; the "params" extra is then null.
     */
    public static void sendLocalBroadcast(String lifecycle, Activity activity) {
        try {
            SlugLog.i(TAG, "start sendLocalBroadcast");
            sendLocalBroadcast(lifecycle, activity, null);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Sends an in-process broadcast with action "broadcast.local.action"; only receivers
     * registered through LocalBroadcastManager for that action in the same process get it. The
     * activity's toString identifies the sending instance, and lifecycle and params pass through
     * as string extras.
     */
    public static void sendLocalBroadcast(String lifecycle, Activity activity, String params) {
        try {
            SlugLog.i(TAG, "start sendLocalBroadcast");
            Intent sendIntent = new Intent();
            String actionName = "broadcast.local.action";
            sendIntent.setAction(actionName);
            sendIntent.putExtra("curActivityName", activity.toString());
            sendIntent.putExtra("lifecycle", lifecycle);
            sendIntent.putExtra("params", params);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(sendIntent);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static String unicodeToString(String unicodeStr) {
        try {
            SlugLog.i(TAG, "start unicodeToString");
            String token = "\\";
            String swapStr = unicodeStr.replace("0x", token);

            String[] hex = swapStr.split("\\\\u");
            StringBuffer sb = new StringBuffer(hex[0]);
            for (int i = 1; i < hex.length; i++) {
                int data = Integer.parseInt(hex[i].substring(0, 4), 16);
                sb.append((char) data).append(hex[i].substring(4));
            }
            return sb.toString();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return "";
        }
    }

    /**
     * True only when the offline-package file, named from the URL by SlugFile.getMd5FileName,
     * exists as a regular file under the app's external Download/ingameOfflinePackage folder. A
     * directory at that path or any failure gives false.
     */
    public static boolean hasMd5PathLocalFile(Context context, String imgUrl) {
        try {
            SlugLog.i(TAG, "start hasMd5PathLocalFile");
            String downMd5FileName = SlugFile.getMd5FileName(imgUrl, null);
            String localPath = context.getExternalFilesDir(null)
                    + File.separator
                    + Environment.DIRECTORY_DOWNLOADS
                    + "/ingameOfflinePackage"
                    + File.separator
                    + downMd5FileName;
            File file = new File(localPath);
            // 判断文件是否存在
            if (!file.isFile() || !file.exists()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return false;
        }
    }

    /**
     * Writes the string to the app's private internal storage, replacing earlier content since
     * MODE_PRIVATE does not append. Bytes use the platform default charset, UTF-8 on Android,
     * matching readLocalFile's decoding. Null context, empty name or null content return false
     * without touching files; "" content writes an empty file.
     */
    public static boolean writeLocalFile(Context context, String fileNameStr, String contentStr) {
        boolean result = true;
        FileOutputStream out = null;
        try {
            SlugLog.i(TAG, "start writeLocalFile");
            if (context == null || strIsEmpty(fileNameStr)
                    || contentStr == null) {
                SlugLog.e(TAG, "writeLocalFile params error");
                return false;
            }

            // openFileOutput takes a bare file name; a name with a path separator throws and the
            // method returns false.
            out = context.openFileOutput(fileNameStr, Context.MODE_PRIVATE);
            out.write(contentStr.getBytes());
            out.flush();
            SlugLog.i(TAG, "writeLocalFile end");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            result = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        }

        return result;
    }

    /**
     * Reads a file written by writeLocalFile and decodes it as UTF-8. Returns null for bad
     * parameters, a missing file or an empty file, since available() is then 0.
     */
    public static String readLocalFile(Context context, String fileNameStr) {
        String contentStr = null;
        FileInputStream in = null;

        try {
            SlugLog.i(TAG, "start readLocalFile");
            if (context == null || strIsEmpty(fileNameStr)) {
                SlugLog.e(TAG, "readLocalFile params error");
                return null;
            }
            in = context.openFileInput(fileNameStr);
            // available() serves as the file length, and the content is taken from a single read
            // into a buffer of that size.
            int fileLength = in.available();
            if (fileLength > 0) {
                byte[] dst = new byte[fileLength];
                in.read(dst);
                contentStr = new String(dst, "UTF-8");
                SlugLog.i(TAG, "readLocalFile content:" + contentStr);
            } else {
                SlugLog.d(TAG, "readLocalFile fileLength is 0 ");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        }

        return contentStr;
    }

    /**
     * Path of the app-specific external Download directory, ending in a separator, or null on
     * failure; hasMd5PathLocalFile builds on the same base.
     */
    public static String getLocalDownLoadFilePath(Context context) {
        try {
            return context.getExternalFilesDir(null)
                    + File.separator
                    + Environment.DIRECTORY_DOWNLOADS
                    + File.separator;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return null;
        }
    }

    /**
     * Opens the zip file and extracts it through the overload, which also closes the stream. The
     * overload's success flag is dropped, so callers of this form cannot tell whether extraction
     * failed.
     */
    public static void UnZipFolder(String zipFileString, String outPathString) {
        try {
            SlugLog.i(TAG, "start UnZipFolder zipFileString");
            UnZipFolder(new ZipInputStream(new FileInputStream(zipFileString)), outPathString);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Extracts every entry of inZip under outPathString. Returns true when the whole archive was
     * read without an exception and false otherwise; files already written stay on disk either
     * way. inZip is always closed here, so callers cannot reuse it.
     */
    public static boolean UnZipFolder(ZipInputStream inZip, String outPathString) {
        boolean hasError = true;
        ZipEntry zipEntry;
        String szName = "";
        FileOutputStream out = null;

        try {
            SlugLog.i(TAG, "start UnZipFolder ZipInputStream");
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    SlugLog.i(TAG, "szName:" + szName);
                    // Directory entry names end with "/", so the last character is cut before
                    // creating the folder: "img/icons/" becomes outPath/img/icons.
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString + File.separator + szName);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else {
                    File file = new File(outPathString + File.separator + szName);
                    // 跳过会解压到目标目录之外的条目
                    if (!file.getCanonicalPath().startsWith(
                            new File(outPathString).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists())
                        parentFile.mkdirs();

                    // An existing file at the path is replaced, not appended to.
                    if (file.exists())
                        file.delete();
                    file.createNewFile();
                    // 获取文件的输出流
                    out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        // 从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    // Closed per entry; the finally block closes out again, which is harmless for
                    // an already closed stream and covers a throw mid-entry.
                    out.close();
                }
            }
            SlugLog.i(TAG, "UnZipFolder end");
        } catch (Exception e) {
            hasError = false;
            SlugLog.e(TAG, e);
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return hasError;
    }

    /**
     * HMAC-SHA1 of message under key, returned as 40 lowercase hex characters; both strings are
     * encoded with the platform default charset. Only the two checked crypto exceptions are caught
     * and give null; a null key or message throws NullPointerException to the caller.
     */
    public static String hmacSha1(String key, String message) {
        try {
            SlugLog.i(TAG, "start hmacSha1 message:" + message);
            byte[] keyBytes = key.getBytes();
            byte[] messageBytes = message.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(messageBytes);
            return SlugUtil.byte2hex(rawHmac);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each byte is masked to 0..255 and padded to two digits: -1 becomes "ff" and 10 becomes "0a".
     * A null array gives "".
     */
    public static String byte2hex(byte[] b) {
        String hs = "";
        String stmp = "";
        try {
            SlugLog.i(TAG, "start byte2hex");
            for (int n = 0; b != null && n < b.length; n++) {
                stmp = (Integer.toHexString(b[n] & 0xFF));
                if (stmp.length() == 1)
                    hs += ("0" + stmp);
                else
                    hs += stmp;
            }
            return hs.toLowerCase();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    public static String getSortParams(String url, final boolean isASCSortOrder) {
        try {
            SlugLog.i(TAG, "start sortParams， url：" + url);
            Uri uri = Uri.parse(url);
            // Names come from a set, so a repeated key appears once, paired with the value
            // getQueryParameter returns for it.
            Set<String> keySet = uri.getQueryParameterNames();

            Set<String> sortedKeys = new TreeSet<String>(new Comparator<String>() {
                public int compare(String obj1, String obj2) {
                    // 升序原排列
                    if (isASCSortOrder) {
                        return obj1.compareTo(obj2);
                    } else {
                        // 降序
                        return obj2.compareTo(obj1);
                    }
                }
            });

            sortedKeys.addAll(keySet);


            String params = "";
            for (String key : sortedKeys) {
                // getQueryParameter decodes the value, then URLEncoder re-encodes it form-style,
                // so a space comes out as "+" rather than "%20"; keys are not encoded.
                params += "&" + key + "=" + URLEncoder.encode(uri.getQueryParameter(key), "Utf-8");
            }
            return params.substring(1); //去掉第一个 &，生成类似 Trpc.error.code=1&resultCode=1 这种样式
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Hides status and navigation bars in sticky immersive mode, then on notch screens lets the
     * window draw into the cutout along the short edges. The two parts have separate catches, so a
     * failure in the first does not prevent the second.
     */
    public static void setSystemUiFullScreen(Activity activity) {
        try {
            SlugLog.i(TAG, "start setSystemUiFullScreen");
            //隐藏屏幕底部虚拟按键
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION /* hide nav bar */
                | View.SYSTEM_UI_FLAG_FULLSCREEN /* hide status bar */
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        try {
            if (SlugNotchScreen.isNotchScreen(activity)) {
                try {
                    final WindowManager.LayoutParams attributes =
                        activity.getWindow().getAttributes();
                    // The field is found by reflection; where the platform lacks it,
                    // getDeclaredField throws and only a log entry results. setAttributes is
                    // needed for the changed value to reach the window.
                    Field layoutInDisplayCutoutModeField = WindowManager.LayoutParams.class
                        .getDeclaredField("layoutInDisplayCutoutMode");
                    layoutInDisplayCutoutModeField.setInt(attributes,
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                    activity.getWindow().setAttributes(attributes);
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns MATCH_PARENT params with zero margins on every side in either orientation. A throw
     * from either notch query or from resource access gives null.
     */
    public static RelativeLayout.LayoutParams getLayoutParams(Activity activity) {
        try {
            boolean isNotchScreen = SlugNotchScreen.isNotchScreen(activity);
            int notchHeight = SlugNotchScreen.getNotchHeight(activity);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.leftMargin = 0;
                lp.rightMargin = 0;
            } else {
                lp.topMargin = 0;
                lp.bottomMargin = 0;
            }

            return lp;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return null;
    }

    /**
     * A null token removes every pending callback and message on the handler, so nothing posted
     * earlier runs after this call; a null handler is ignored.
     */
    public static void removeHandler(Handler handler) {
        try {
            SlugLog.i(TAG, "start removeHandler");
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in the order the system enumerates interfaces,
     * or "" when none exists. If enumeration fails, including a null enumeration when there are no
     * interfaces, the result is also "".
     */
    public static String getHostIp() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = en.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        String ip = inetAddress.getHostAddress();
                        if (SlugUtil.strIsEmpty(ip)) {
                            return "";
                        }
                        return ip;
                    }
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return "";
    }

    /**
     * Deletes a file, or a directory tree depth-first; children go first because File.delete
     * cannot remove a non-empty directory. Returns true once the walk finishes without an
     * exception, even if single deletes fail. Null gives false, and so does a top-level directory
     * that cannot be listed, since listFiles then returns null and the loop throws.
     */
    public static boolean deleteFile(File file) {
        boolean result = false;
        try {
            SlugLog.i(TAG, "start deleteFile");
            if (file == null) {
                return result;
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f.exists()) {
                        deleteFile(f);
                    }
                }
                file.delete();
            } else {
                if (file.exists()) {
                    file.delete();
                }
            }
            result = true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return result;
    }

    /**
     * 启动 SlugMainService 向 Unity 发送消息
     */
    public static void unitySendMessage(Activity curActivity,
                                        String unityGameObjectName,
                                        String unityMethodName,
                                        String unityMessage) {
        // A null activity or an empty object or method name stops here with only a log line; a
        // null message is passed on as is. The service receives the three values as string extras
        // named like the parameters.
        try {
            SlugLog.i(TAG, "start unitySendMessage unityGameObjectName:" + unityGameObjectName
                    + "; unityMethodName:"
                    + unityMethodName + "; unityMessage:" + unityMessage);
            if (curActivity == null) {
                SlugLog.e(TAG, "unitySendMessage curActivity is null");
                return;
            }
            if (strIsEmpty(unityGameObjectName) || strIsEmpty(unityMethodName)) {
                SlugLog.e(TAG, "unitySendMessage unityGameObjectName or unityMethodName is null");
                return;
            }

            try {
                SlugLog.i(TAG, "start goto SlugMainService");
                Intent i = new Intent(curActivity, SlugMainService.class);
                i.putExtra("unityGameObjectName", unityGameObjectName);
                i.putExtra("unityMethodName", unityMethodName);
                i.putExtra("unityMessage", unityMessage);
                // On newer Android, starting a service while the app is in the background throws
                // IllegalStateException; the catch only logs it.
                curActivity.startService(i);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * A new WRAP_CONTENT instance on each call, so callers may change it freely.
     */
    public static RelativeLayout.LayoutParams getRelativeWrapLayoutParams() {
        try {
            return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Starts the package's launcher activity; an empty name is logged and ignored.
     * getLaunchIntentForPackage returns null when the package is missing or has no launcher
     * activity; the resulting NullPointerException is caught and logged, so the call does nothing.
     */
    public static void openInstalledApp(Context context, String appPackage) {
        try {
            SlugLog.i(TAG, "start openInstalledApp");
            if (strIsEmpty(appPackage)) {
                SlugLog.e(TAG, "openInstalledApp appPackage is null");
                return;
            }
            //得到该应用的启动Intent
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
            intent.setPackage(null);
            context.startActivity(intent);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * True only when the package manager returns info for the package. NameNotFoundException and
     * any other failure, such as a null context, give false. On newer Android, package visibility
     * rules can also hide an installed app here.
     */
    public static boolean appInstalled(Context context, String packageName) {
        boolean result = true;
        PackageInfo packageInfo = null;
        try {
            SlugLog.i(TAG, "start check appInstalled");
            packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            SlugLog.e(TAG, "NameNotFoundException:" + e.getMessage());
            result = false;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            result = false;
        }
        if (packageInfo == null) {
            result = false;
        }
        return result;
    }

    /**
     * A new MATCH_PARENT instance on each call, so callers may change it freely.
     */
    public static RelativeLayout.LayoutParams getRelativeMatchLayoutParams() {
        try {
            return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Reads the SDK's debug system property through the getprop command and returns true only when
     * the trimmed output is exactly "true". An unset property prints an empty line and gives
     * false. It waits for the process to finish, blocking the calling thread, and unlike most
     * helpers here it rethrows I/O errors and interruption as RuntimeException.
     */
    public static boolean sdkInDebug() {
        boolean isDebug = false;

        try {
            Process process = Runtime.getRuntime().exec("getprop debug.com.tencent.slugsdk");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            int read;
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            while ((read = bufferedReader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            bufferedReader.close();
            process.waitFor();

            if ("true".equals(output.toString().trim())) {
                isDebug = true;
            } else {
                isDebug = false;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        if (isDebug) {
            return true;
        }
        return false;
    }

    /**
     * Maps an orientation code to a sensor-based requested orientation: 2 is portrait, 3 lets the
     * sensor choose freely, and any other number, such as 0 or 1, is landscape. An empty code
     * takes SlugConfig's default. A non-numeric code such as "land" throws NumberFormatException,
     * which is logged and leaves the orientation unchanged.
     */
    public static void changeOrientation(String orient, Activity curActivity) {
        try {
            int activityOrient;
            if (strIsEmpty(orient)) {
                activityOrient = SlugConfig.getInstance().getDefaultOrientation();
            } else {
                activityOrient = Integer.parseInt(orient);
            }
            SlugLog.i(TAG, "changeOrientation activityOrient:" + (activityOrient));
            switch (activityOrient) {
                case 2:
                    //竖屏
                    curActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case 3:
                    curActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                default:
                    //横屏
                    curActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "changeOrientation ERROR:" + e.getMessage());
        }
    }

    /**
     * Downloads on a new thread, so both listener methods run on that background thread, not the
     * UI thread. onFail gets -2 for a non-200 status or an answer that is not an image and -1 for
     * an I/O error. With a null listener no request is made at all.
     */
    public static void setImageURL(String path, final OnImageUrlListener contentImgListener) {
        try {
            SlugLog.i(TAG, "start ");
            if (contentImgListener != null) {
                new Thread() {
                    public void run() {
                        InputStream is = null;
                        try {
                            // A malformed URL raises MalformedURLException, an IOException, and
                            // reports -1. Unchecked exceptions, such as from a null path, are not
                            // caught in this thread and end it without any listener call.
                            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                            conn.setRequestMethod("GET");
                            // Ten-second bound on connecting only.
                            conn.setConnectTimeout(1000 * 10);
                            int code = conn.getResponseCode();
                            if (code == HttpURLConnection.HTTP_OK) {
                                is = conn.getInputStream();
                                Bitmap bitmap = BitmapFactory.decodeStream(is);
                                if (bitmap == null) {
                                    contentImgListener.onFail(-2);
                                    return;
                                }
                                // Marks the bitmap as xhdpi (320 dpi), so density-aware drawing
                                // scales it relative to the screen's density rather than treating
                                // it as the default density.
                                bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
                                contentImgListener.onSuccess(bitmap);
                                // Returning inside try still runs the finally block, so the stream
                                // is closed after onSuccess returns.
                                return;
                            } else {
                                contentImgListener.onFail(-2);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            contentImgListener.onFail(-1);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }.start();
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Results of setImageURL arrive on its download thread; work that touches views must be posted
     * to the main thread.
     */
    public interface OnImageUrlListener{
        void onSuccess(final Bitmap bitmap);
        void onFail(int msgCode);
    }
}
