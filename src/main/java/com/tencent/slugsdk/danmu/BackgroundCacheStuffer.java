package com.tencent.slugsdk.danmu;

import com.tencent.slugsdk.danmaku.danmaku.model.android.BaseCacheStuffer;

/**
 * Draws each bullet comment on its background. The renderer this build has draws nothing, so
 * there is nothing to override.
 */
public class BackgroundCacheStuffer extends BaseCacheStuffer {
}
