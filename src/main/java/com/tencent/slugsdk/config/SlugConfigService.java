package com.tencent.slugsdk.config;

import android.content.Context;

import com.tencent.slugsdk.BuildConfig;
import com.tencent.slugsdk.cache.SlugDowndoadCache;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Fetches the preload configuration from the SDK's backend and hands it to SlugDowndoadCache,
 * which keeps the local cache in line with it.
 */
public class SlugConfigService {
    private static final String TAG = "SlugConfigService";
    private static final String PRELOAD_CONFIG_URL = "https://api.example/ingame/api/v1/preload_config";

    /**
     * Where the SDK's backend is, as "scheme://host[:port]". When set, the backend hosts that the
     * code names are pointed at it; null keeps them.
     */
    public static String backendUrl;

    private static final ThreadPoolExecutor threadPool =
            new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static {
        threadPool.allowCoreThreadTimeOut(true);
    }

    public static void initService(Context context) {
        final Context ctx = context.getApplicationContext();
        threadPool.execute(new Runnable() {
            public void run() {
                SlugUtil.requestGet(toBackend(PRELOAD_CONFIG_URL), new SlugUtil.RequestCallback() {
                    @Override
                    public String getParameter() {
                        return "sdk_version=" + BuildConfig.VERSION_NAME;
                    }

                    @Override
                    public void successCallback(InputStream inputStream) throws IOException {
                        JSONObject preload = null;
                        try {
                            preload = new JSONObject(SlugFile.readText(inputStream));
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                        new SlugDowndoadCache(ctx, threadPool, getLocalCacheConfigPath(ctx), preload);
                    }

                    @Override
                    public void failedCallback(String msg) {
                        SlugLog.e(TAG, "preload config request failed: " + msg);
                    }
                });
            }
        });
    }

    /**
     * The folder of the preloaded files, named by SlugFile.getMd5FileName; created when missing.
     */
    public static String getLocalCacheConfigPath(Context context) {
        File dir = new File(SlugUtil.getLocalDownLoadFilePath(context) + "ingameOfflinePackage");
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * The url with its scheme and host replaced by backendUrl, when that is set.
     */
    public static String toBackend(String url) {
        if (SlugUtil.strIsEmpty(backendUrl)) {
            return url;
        }
        try {
            URL parsed = new URL(url);
            return backendUrl + url.substring(url.indexOf(parsed.getAuthority()) + parsed.getAuthority().length());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return url;
        }
    }
}
