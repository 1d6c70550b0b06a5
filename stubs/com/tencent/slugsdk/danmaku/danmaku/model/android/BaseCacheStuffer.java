// Stand-in for the bullet-comment (danmaku) renderer library, which no registry serves.
package com.tencent.slugsdk.danmaku.danmaku.model.android;

import com.tencent.slugsdk.danmaku.danmaku.model.BaseDanmaku;

/** Base of what draws a danmaku into its cache; nothing is drawn, so subclasses need no members. */
public abstract class BaseCacheStuffer {

    /** Told before a danmaku is drawn and when its drawing is freed. */
    public interface Proxy {
        void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        void releaseResource(BaseDanmaku danmaku);
    }
}
