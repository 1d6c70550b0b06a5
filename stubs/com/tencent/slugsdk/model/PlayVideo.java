package com.tencent.slugsdk.model;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.slugsdk.util.ThreadPoolManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the video SDK's player, which this build's flavour (noPlayVideo) leaves out: a small
 * replacement that hands on to android.media.MediaPlayer, as hippy/view/SlugSDKMediaplayer plays a
 * vid. play() asks the backend's video-info API (GET /getinfo, reached through
 * SlugConfigService.backendUrl) for the vid's link at the definition, off the main thread, and
 * MediaPlayer plays the link on a TextureView. MediaPlayer's callbacks, and a vid that the server
 * doesn't hold, reach the OnPlayListener on the main thread. Like the video SDK, it takes the feed's
 * calls in any state: none reaches MediaPlayer in a state where MediaPlayer refuses it.
 */
public class PlayVideo implements IPlayVideo, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "PlayVideo";
    private static final String VIDEO_INFO_URL = "https://video.example/getinfo?vids=";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private TextureView view;
    private OnPlayListener listener;
    /** The video last asked for; an answer for any other is dropped. */
    private VideoParam param;
    private List<String> definitions;
    private String playingDefinition;
    /** Where a definition switch goes on from, once the new link is prepared. */
    private int switchPositionMs;
    /** MediaPlayer has prepared the link (onPrepared), and has been started since. */
    private boolean prepared;
    private boolean started;

    public void setMode(int mode) {
    }

    public void init(Context context, int platform, String stdFrom, String appKey) {
    }

    public void createPlayVideo(Context context) {
        view = new TextureView(context);
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                mediaPlayer.setSurface(new Surface(texture));
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                return true;
            }

            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setPlayListener(OnPlayListener listener) {
        this.listener = listener;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * The answer is getinfoReply({...}): exem 0 with the link (vl.vi[0]: ul.ui[0].url + fn +
     * "?vkey=" + fvkey), the definitions held (defns) and the one the link plays (defn).
     */
    public void play(Context context, final VideoParam param) {
        this.param = param;
        switchPositionMs = 0;
        final String url = SlugConfigService.toBackend(VIDEO_INFO_URL + Uri.encode(param.vid)
                + "&defn=" + Uri.encode(param.videoDefine));
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            public void run() {
                SlugUtil.requestGet(url, new SlugUtil.RequestCallback() {
                    public String getParameter() {
                        return null;
                    }

                    public void successCallback(InputStream inputStream) throws IOException {
                        String text = SlugFile.readText(inputStream);
                        try {
                            // getinfoReply({...})
                            JSONObject answer = new JSONObject(
                                    text.substring(text.indexOf('(') + 1, text.lastIndexOf(')')));
                            if (answer.getInt("exem") != 0) {
                                failed(param, "no video " + param.vid);
                                return;
                            }
                            JSONObject video = answer.getJSONObject("vl").getJSONArray("vi").getJSONObject(0);
                            String link = video.getJSONObject("ul").getJSONArray("ui").getJSONObject(0).getString("url")
                                    + video.getString("fn") + "?vkey=" + video.getString("fvkey");
                            prepare(param, link, answer.getJSONArray("defns"), answer.getString("defn"));
                        } catch (JSONException e) {
                            failed(param, String.valueOf(e));
                        }
                    }

                    public void failedCallback(String msg) {
                        failed(param, msg);
                    }
                });
            }
        });
    }

    private void prepare(final VideoParam asked, final String link, final JSONArray defns, final String defn) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (asked != param) {
                    return;
                }
                try {
                    definitions = new ArrayList<>();
                    for (int i = 0; i < defns.length(); i++) {
                        definitions.add(defns.getString(i));
                    }
                    playingDefinition = defn;
                    prepared = started = false;
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(link);
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                    onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        });
    }

    private void failed(final VideoParam asked, String msg) {
        SlugLog.e(TAG, "play " + asked.vid + " failed: " + msg);
        mainHandler.post(new Runnable() {
            public void run() {
                if (asked == param) {
                    onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        });
    }

    public void onPrepared(MediaPlayer player) {
        prepared = true;
        if (switchPositionMs > 0) {
            player.seekTo(switchPositionMs);
        }
        listener.onNetInfoUpdate(definitions, playingDefinition);
        listener.onPrepare();
    }

    public boolean onInfo(MediaPlayer player, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            listener.onPlayInfoUpdate(3);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            listener.onPlayInfoUpdate(1);
        }
        return false;
    }

    public void onSeekComplete(MediaPlayer player) {
        listener.onSeekComplete();
    }

    public void onCompletion(MediaPlayer player) {
        listener.onCompletion();
    }

    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        listener.onVideoSizeChanged(width, height);
    }

    public boolean onError(MediaPlayer player, int what, int extra) {
        prepared = started = false;
        listener.onError(what);
        return true;
    }

    /** While a link prepares, this waits: the listener's onPrepare starts it. */
    public void start() {
        if (prepared) {
            mediaPlayer.start();
            started = true;
        }
    }

    /** A prepared link that has not started is held as it is. */
    public void pause() {
        if (started) {
            mediaPlayer.pause();
        }
    }

    public void reset() {
        param = null;
        prepared = started = false;
        mediaPlayer.reset();
    }

    public void release() {
        param = null;
        prepared = started = false;
        mediaPlayer.release();
    }

    public boolean isPlaying() {
        return started && mediaPlayer.isPlaying();
    }

    /** While a link prepares, the position it will go on from. */
    public long getCurrentPositionMs() {
        return prepared ? mediaPlayer.getCurrentPosition() : switchPositionMs;
    }

    public long getDurationMs() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /** While a link prepares, the seek waits for onPrepared. */
    public void seekTo(int positionMs) {
        if (prepared) {
            mediaPlayer.seekTo(positionMs);
        } else {
            switchPositionMs = positionMs;
        }
    }

    public void seekTo(int headLen, int positionMs) {
        mediaPlayer.seekTo(headLen + positionMs);
    }

    /** Plays the vid's link at that definition, from where it is now. */
    public void switchDefinition(String definition) {
        VideoParam switched = new VideoParam();
        switched.vid = param.vid;
        switched.platform = param.platform;
        switched.videoDefine = definition;
        switched.loopback = param.loopback;
        int position = (int) getCurrentPositionMs();
        play(null, switched);
        switchPositionMs = position;
    }
}
