// Stand-in for the bullet-comment (danmaku) renderer library, which no registry serves.
package com.tencent.slugsdk.danmaku.danmaku.model;

/** The renderer's clock, as handed to DrawHandler.Callback.updateTimer (never called here). */
public class DanmakuTimer {
}
