// Stand-in for the bullet-comment (danmaku) renderer library, which no registry serves.
package com.tencent.slugsdk.danmaku.danmaku.model.android;

/** A parsed set of danmakus; the stand-in's sets hold none. */
public class Danmakus {
}
