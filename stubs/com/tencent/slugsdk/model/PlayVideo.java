package com.tencent.slugsdk.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the video SDK's player. This build's flavour (noPlayVideo) leaves the video SDK
 * out, so the player has a plain black view, plays nothing and answers each play with onError.
 */
public class PlayVideo implements IPlayVideo {
    /** The error code given for every play: no video SDK in this build. */
    public static final int ERROR_NO_VIDEO_SDK = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View view;
    private OnPlayListener listener;

    public void setMode(int mode) {
    }

    public void init(Context context, int platform, String stdFrom, String appKey) {
    }

    public void createPlayVideo(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
    }

    public View getView() {
        return view;
    }

    public void setPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public void play(Context context, VideoParam param) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onError(ERROR_NO_VIDEO_SDK);
                }
            }
        });
    }

    public void start() {
    }

    public void pause() {
    }

    public void reset() {
    }

    public void release() {
        listener = null;
    }

    public boolean isPlaying() {
        return false;
    }

    public long getCurrentPositionMs() {
        return 0;
    }

    public long getDurationMs() {
        return 0;
    }

    public void seekTo(int positionMs) {
    }

    public void seekTo(int headLen, int positionMs) {
    }

    public void switchDefinition(String definition) {
    }
}
