/*
 * Game adapter that returns one fixed share page URL and one fixed share icon URL, read through
 * the IGameAdapter interface.
 */
package com.tencent.slugsdk.gameAdapter.adapter;

import com.tencent.slugsdk.gameAdapter.api.IGameAdapter;

/**
 * CODM 分享链接与分享图标适配
 */
public class CodmAdapter implements IGameAdapter {

    @Override
    public String getShareUrl() {
        return "https://share.example/entry/index.html";
    }

    @Override
    public String getShareIconUrl() {
        return "https://cdn.example/share/share_icon.jpg";
    }
}
