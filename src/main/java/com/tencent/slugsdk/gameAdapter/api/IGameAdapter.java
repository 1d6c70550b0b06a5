package com.tencent.slugsdk.gameAdapter.api;

/**
 * What differs from game to game: where a shared video links to, and the picture it shows.
 */
public interface IGameAdapter {
    String getShareUrl();

    String getShareIconUrl();
}
