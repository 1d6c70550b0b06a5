// Stand-in for the bullet-comment (danmaku) renderer library, which no registry serves.
package com.tencent.slugsdk.danmaku.controller;

import com.tencent.slugsdk.danmaku.danmaku.model.BaseDanmaku;
import com.tencent.slugsdk.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    /** What the renderer reports to its owner; the stand-in only ever calls prepared(). */
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
