package com.tencent.slugsdk.danmu;

import com.tencent.slugsdk.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Parser for bullet comments loaded from the partner site's data. PlayerStateView reaches it only
 * with a data stream, and it never passes one (its comments come from the feed), so the base
 * parser's empty result is all it needs.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {
}
