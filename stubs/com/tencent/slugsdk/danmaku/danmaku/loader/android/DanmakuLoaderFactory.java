// Stand-in for the bullet-comment (danmaku) renderer library, which no registry serves.
package com.tencent.slugsdk.danmaku.danmaku.loader.android;

import com.tencent.slugsdk.danmaku.danmaku.loader.ILoader;

import java.io.InputStream;

public class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    /** A loader for the given data format, or null for a format it does not know. */
    public static ILoader create(String tag) {
        if (!TAG_BILI.equals(tag)) {
            return null;
        }
        return new ILoader() {
            private InputStream source;

            @Override
            public void load(InputStream in) {
                source = in;
            }

            @Override
            public InputStream getDataSource() {
                return source;
            }
        };
    }
}
