package com.tencent.slugsdk.cache;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

/**
 * Answers the web view's requests for urls that the preload cache holds.
 */
public class SlugGetLocalSource {
    private static final String TAG = "SlugGetLocalSource";

    /**
     * The cached file when cacheConfig.hashmap lists the url and the file is there; otherwise null,
     * and the web view fetches the url from the network.
     */
    public static WebResourceResponse getFilterSourceResponse(String url, Context context) {
        try {
            String dir = SlugConfigService.getLocalCacheConfigPath(context);
            String md5FileName = SlugFile.getMd5FileName(url, null);
            File file = new File(dir, md5FileName);
            File config = new File(dir, SlugDowndoadCache.LOCALCACHEFILE_NAME);
            if (!file.isFile() || !config.isFile()) {
                return null;
            }
            Map<?, ?> cacheConfig;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(config))) {
                cacheConfig = (Map<?, ?>) in.readObject();
            }
            if (!cacheConfig.containsKey(md5FileName)) {
                return null;
            }
            SlugLog.i(TAG, "local source for " + url);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(SlugFile.getFileExt(url));
            return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(file));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return null;
        }
    }
}
