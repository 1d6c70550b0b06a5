// Stand-in for the bullet-comment (danmaku) renderer library, which no registry serves.
package com.tencent.slugsdk.danmaku.danmaku.model;

/** How long a danmaku stays on screen. */
public class Duration {

    public final long millis;

    public Duration(long millis) {
        this.millis = millis;
    }
}
