// Stand-in for the bullet-comment (danmaku) renderer library, which no registry serves: the view
// draws nothing; it keeps the danmakus it is given, its prepared, started, paused and shown state
// and a clock, so that its owner's code runs and a test can see what was done.
package com.tencent.slugsdk.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.tencent.slugsdk.danmaku.controller.DrawHandler;
import com.tencent.slugsdk.danmaku.danmaku.model.BaseDanmaku;
import com.tencent.slugsdk.danmaku.danmaku.model.android.DanmakuContext;
import com.tencent.slugsdk.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DanmakuSurfaceView extends SurfaceView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private DrawHandler.Callback callback;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean shown = true;
    /** Clock time reached when it last stopped running, and the uptime at which it last ran on. */
    private long elapsed;
    private long runningSince;

    private final Runnable onPrepared = new Runnable() {
        @Override
        public void run() {
            prepared = true;
            if (callback != null) {
                callback.prepared();
            }
        }
    };

    public DanmakuSurfaceView(Context context) {
        super(context);
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Ready at once (nothing is parsed or laid out); the callback hears it on the main thread. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        mainHandler.post(onPrepared);
    }

    public void showFPS(boolean show) {
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    /** Starts the clock from 0. */
    public void start() {
        started = true;
        paused = false;
        elapsed = 0;
        runningSince = SystemClock.uptimeMillis();
    }

    public void pause() {
        elapsed = getCurrentTime();
        paused = true;
    }

    public void resume() {
        if (paused) {
            runningSince = SystemClock.uptimeMillis();
            paused = false;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Milliseconds since start, not counting the time spent paused. */
    public long getCurrentTime() {
        if (!started || paused) {
            return elapsed;
        }
        return elapsed + SystemClock.uptimeMillis() - runningSince;
    }

    /** Clears the screen: the danmakus already due go, those still to come stay. */
    public void clear() {
        long now = getCurrentTime();
        for (Iterator<BaseDanmaku> it = danmakus.iterator(); it.hasNext(); ) {
            if (it.next().time <= now) {
                it.remove();
            }
        }
    }

    public void release() {
        mainHandler.removeCallbacks(onPrepared);
        callback = null;
        danmakus.clear();
        prepared = false;
        started = false;
        paused = false;
        elapsed = 0;
    }

    public void show() {
        shown = true;
    }

    public void hide() {
        shown = false;
    }

    /** Whether danmakus are shown (show) or hidden (hide); the view's visibility is left alone. */
    public boolean isDanmakuShown() {
        return shown;
    }

    /** Removes every danmaku; nothing is drawn, so there is no screen to clear beside them. */
    public void removeAllDanmakus(boolean clearScreen) {
        danmakus.clear();
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.add(danmaku);
    }

    /** The danmakus added and not yet removed, in the order they came. */
    public List<BaseDanmaku> getDanmakus() {
        return Collections.unmodifiableList(danmakus);
    }
}
