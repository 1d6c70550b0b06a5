// Stand-in for the bullet-comment (danmaku) renderer library, which no registry serves.
package com.tencent.slugsdk.danmaku.danmaku.parser;

import com.tencent.slugsdk.danmaku.danmaku.model.android.Danmakus;

import java.io.InputStream;

/** Turns loaded danmaku data into danmakus; a subclass needs to override nothing. */
public abstract class BaseDanmakuParser {

    /** The data handed to load, for a subclass's parse. */
    protected InputStream mDataSource;

    public BaseDanmakuParser load(InputStream source) {
        mDataSource = source;
        return this;
    }

    protected Danmakus parse() {
        return new Danmakus();
    }
}
