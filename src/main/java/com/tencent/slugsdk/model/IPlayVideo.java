package com.tencent.slugsdk.model;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The video player that the SDK's video views drive.
 */
public interface IPlayVideo {
    void setMode(int mode);

    void init(Context context, int platform, String stdFrom, String appKey);

    void createPlayVideo(Context context);

    View getView();

    void setPlayListener(OnPlayListener listener);

    void play(Context context, VideoParam param);

    void start();

    void pause();

    void reset();

    void release();

    boolean isPlaying();

    long getCurrentPositionMs();

    long getDurationMs();

    void seekTo(int positionMs);

    void seekTo(int headLen, int positionMs);

    void switchDefinition(String definition);

    interface OnPlayListener {
        void onPrepare();

        void onError(int what);

        void onVideoSizeChanged(int width, int height);

        /**
         * The definitions the video has, and the one playing.
         */
        void onNetInfoUpdate(List<String> definitions, String currentDefinition);

        /**
         * 3 when buffering starts, 1 when it ends.
         */
        void onPlayInfoUpdate(int info);

        void onSeekComplete();

        void onCompletion();
    }
}
