// Stand-in for the bullet-comment (danmaku) renderer library, which no registry serves.
package com.tencent.slugsdk.danmaku.danmaku.loader;

import java.io.InputStream;

/** Takes in a stream of danmaku data and hands it on as the source for a parser. */
public interface ILoader {
    void load(InputStream in) throws IllegalDataException;

    InputStream getDataSource();
}
