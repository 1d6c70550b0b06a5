/*
 * Game adapter that returns an empty string for both the share link and the share icon URL.
 */
package com.tencent.slugsdk.gameAdapter.adapter;

import com.tencent.slugsdk.gameAdapter.api.IGameAdapter;

public class AllAdapter implements IGameAdapter {

    @Override
    public String getShareUrl() {
        return "";
    }

    @Override
    public String getShareIconUrl() {
        return "";
    }
}
