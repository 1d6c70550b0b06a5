// Stand-in for the bullet-comment (danmaku) renderer library, which no registry serves.
package com.tencent.slugsdk.danmaku.danmaku.model;

/** One bullet comment; its owner fills in the public fields. */
public class BaseDanmaku {

    /** Scrolls from right to left. */
    public static final int TYPE_SCROLL_RL = 1;

    public Duration duration;
    public int priority;
    public CharSequence text;
    public int textColor;
    public int borderColor;
    /** When it enters, in ms on the renderer's clock. */
    public long time;
    public float textSize;
}
