// Stand-in for the bullet-comment (danmaku) renderer library, which no registry serves.
package com.tencent.slugsdk.danmaku.danmaku.model.android;

import com.tencent.slugsdk.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    /** A new, empty danmaku of the given type, or null for a type the stand-in does not know. */
    public BaseDanmaku createDanmaku(int type) {
        return type == BaseDanmaku.TYPE_SCROLL_RL ? new BaseDanmaku() : null;
    }
}
