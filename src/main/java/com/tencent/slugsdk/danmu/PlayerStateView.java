/*
 * Shows chat messages as right-to-left scrolling danmaku on a surface drawn over playback.
 * newInstance inflates the layout and runs initView, which builds the DanmakuContext and an empty
 * parser and prepares the surface; the surface starts once the prepared callback fires.
 * updateDanma walks info.chatMsgList from danmaPosition on a pool thread, compares it with the
 * player's current position, and hands due messages to MyHandler with staggered delays; the
 * handler then calls addDanmaku on its own thread. danmaPosition is shared by that pool task and
 * clearDanma and is guarded by lock. danmaPause, danmaResume, danmaClear, setDanmuVisible and
 * addDanmaku do nothing once danmaDestroy has nulled the view.
 */
package com.tencent.slugsdk.danmu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.danmaku.controller.DrawHandler;
import com.tencent.slugsdk.danmaku.danmaku.loader.ILoader;
import com.tencent.slugsdk.danmaku.danmaku.loader.IllegalDataException;
import com.tencent.slugsdk.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import com.tencent.slugsdk.danmaku.danmaku.model.BaseDanmaku;
import com.tencent.slugsdk.danmaku.danmaku.model.DanmakuTimer;
import com.tencent.slugsdk.danmaku.danmaku.model.Duration;
import com.tencent.slugsdk.danmaku.danmaku.model.android.BaseCacheStuffer;
import com.tencent.slugsdk.danmaku.danmaku.model.android.DanmakuContext;
import com.tencent.slugsdk.danmaku.danmaku.model.android.Danmakus;
import com.tencent.slugsdk.danmaku.danmaku.parser.BaseDanmakuParser;
import com.tencent.slugsdk.danmaku.ui.widget.DanmakuSurfaceView;
import com.tencent.slugsdk.danmu.bean.ChatMsg;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.ThreadPoolManager;

import java.io.InputStream;
import java.util.HashMap;

public class PlayerStateView extends RelativeLayout {

    private final String TAG = "PlayerStateView";

    private DanmakuContext mDanmakuContext;
    private BaseDanmakuParser mParser;
    public DanmakuSurfaceView mDanmakuView;
    /**
     * Created in initView with the no-argument constructor, so it is bound to the Looper of the
     * thread that calls newInstance, and delayed messages sent from the pool thread are delivered
     * on that thread.
     */
    private MyHandler myHandler;
    /**
     * Guards danmaPosition between the pool task in updateDanma and clearDanma.
     */
    private Object lock = new Object();
    /**
     * Index into chatMsgList of the next message updateDanma checks; 0 means the start point is
     * searched again by findDanmaPosition.
     */
    private int danmaPosition;


    /**
     * The constructors do no danmaku setup; only newInstance calls initView, so an instance built
     * any other way has no danmaku view or handler wired.
     */
    public PlayerStateView(Context context) {
        super(context);
    }

    public PlayerStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 创建一个弹幕相关的试图
     * @param mContext
     * @return
     */
    public static PlayerStateView newInstance(Context mContext) {
        // The layout root must be a PlayerStateView or the cast throws; initView runs only after
        // inflation because it looks up the child surface by id.
        PlayerStateView view = (PlayerStateView) LayoutInflater.from(mContext).inflate(R.layout.slugsdk_svideo_play_status_view, null);
        view.initView();
        return view;
    }

    /**
     * 初始化试图，获取弹幕的mHandler，初始化弹幕
     */
    private void  initView() {
        SlugLog.d(TAG, "initView");
        mDanmakuView = findViewById(R.id.sv_danmaku);
        myHandler = new MyHandler();
        initDamu();
    }

    private void  initDamu() {
        // Both maps use key 1: at most 20 lines, and overlap prevention on for that key.
        HashMap<Integer,Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1,20);
        HashMap<Integer,Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1,true);
        // 设置最大显示行数
        mDanmakuContext = DanmakuContext.create();
        mDanmakuContext.alignBottom(true);
        // Duplicate merging is off, so repeated identical messages each appear; text is scaled by
        // 1.2 on top of the textSize set in addDanmaku.
        mDanmakuContext.setDanmakuStyle(2, 5.0f).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.0f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new BackgroundCacheStuffer(), mCacheStufferAdapter) // 绘制背景使用BackgroundCacheStuffer
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        if (mDanmakuView != null) {
            // With a null stream createParser returns a parser over an empty Danmakus, so nothing
            // is preloaded and every message arrives through addDanmaku.
            mParser = createParser(null);
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                    SlugLog.d(TAG, "updateTimer");
                }

                @Override
                public void drawingFinished() {
                    SlugLog.d(TAG, "drawingFinished");
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                    SlugLog.d(TAG, "danmakuShown");
                }

                @Override
                public void prepared() {
                    SlugLog.d(TAG, "prepared");
                    // prepare completes asynchronously, so start waits for this callback instead
                    // of following prepare directly.
                    mDanmakuView.start();
                }
            });
            mDanmakuView.prepare(mParser, mDanmakuContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
            // 设置显示区域
            mDanmakuView.post(new Runnable() {
                @Override
                public void run() {
                    HashMap<Integer,Integer> maxLinesPair = new HashMap<>();
                    maxLinesPair.put(1,20);
                    mDanmakuContext.setMaximumLines(maxLinesPair);
                    mDanmakuContext.alignBottom(false);
                }
            });
            // Draws the surface above the window with a translucent format, so only the danmaku
            // text covers the content beneath.
            mDanmakuView.setZOrderOnTop(true);
            mDanmakuView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

    }

    /**
     * 弹幕绘制缓存的回调
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
            if (danmaku.text instanceof Spanned) {
            } else {
            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
        }
    };

    /**
     * 处理延迟添加的弹幕
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is always a ChatMsg, because addDanmaku(ChatMsg, long) is the only sender to
            // this handler.
            ChatMsg chatMsg = (ChatMsg) msg.obj;
            addDanmaku(chatMsg);
        }
    }

    /**
     * 延迟添加弹幕
     * @param chatMsg
     * @param delay
     */
    public void addDanmaku(ChatMsg chatMsg, long delay) {
        // delay is in milliseconds; updateDanma passes multiples of 200.
        Message msg = Message.obtain();
        msg.obj = chatMsg;

        myHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * 添加一条弹幕
     * @param chatMsg
     */
    public void  addDanmaku(ChatMsg chatMsg) {
        // The factory is read before the view check, so a destroyed view still creates the object
        // but returns before anything is added.
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        // Each danmaku stays for 9.5 seconds.
        danmaku.duration = new Duration(9500);
        danmaku.priority = 1;  // 可能会被各种过滤器过滤并隐藏显示，所以提高等级
        danmaku.text = chatMsg.message.trim();
        danmaku.textColor = Color.WHITE;
        // Type 1 messages get a border color; other types are plain white text.
        if (chatMsg.type == 1) {
            danmaku.borderColor = 0xfffcff00;
        }

        // Placed 100 ms after the view's current timer so it starts just ahead of the present
        // rather than in the past.
        danmaku.time = mDanmakuView.getCurrentTime() + 100;
        danmaku.textSize = 42;
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * 暂停当前弹幕
     */
    public void danmaPause() {
        SlugLog.d(TAG, "danmaPause,,,,");

        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    /**
     * 清空当前弹幕
     */
    public void danmaClear() {
        SlugLog.d(TAG, "danmaClear,,,,");
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.clear();
        }
    }

    /**
     * 恢复当前弹幕
     */
    public void danmaResume() {
        SlugLog.d(TAG, "danmaResume,,,,");
        setDanmuVisible(View.VISIBLE);
        // Visibility is restored first; resume is called only when the view is prepared and
        // paused, so a running view is left alone.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }

    /**
     * 清除弹幕资源
     */

    public void danmaDestroy() {
        try {
            SlugLog.d(TAG, "danmaDestroy,,,,");

            if (mDanmakuView != null) {
                // Nulling the field makes the null-checked methods no-ops afterwards; any
                // exception from release is only printed.
                mDanmakuView.release();
                mDanmakuView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置弹幕的显示状态
     *
     * @param visibility
     */
    public void setDanmuVisible(int visibility) {
        if (mDanmakuView == null) return;
        if (visibility == View.VISIBLE) {
            mDanmakuView.show();
        } else {
            mDanmakuView.hide();
        }
    }

    /**
     * 清除所有的弹幕
     */
    public void clearDanma() {
        // Zero makes the next updateDanma search the list again from the playback position. Set
        // under the lock, so a running updateDanma can't overwrite it.
        synchronized (lock) {
            danmaPosition = 0;
        }
        mDanmakuView.removeAllDanmakus(true);
    }

    /**
     * 根据当前的播放时间，展示弹幕
     * @param info
     */
    public void updateDanma(final VideoInfo info) {
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {

            @Override
            public void run() {
                synchronized (lock) {
                    // The position is read once, so every comparison in this run uses the same
                    // time.
                    final int pos = info.shortVideoPlayer.getCurrentPosition();
                    // A first run, or one after clearDanma, locates the start point with
                    // findDanmaPosition.
                    if (danmaPosition == 0) {
                        findDanmaPosition(info, pos);
                    }

                    // At most five messages earlier than pos are taken per call, queued i*200 ms
                    // apart; each advances danmaPosition but is shown only if it lags by under
                    // 2000 ms, and meeting a message at or after pos ends the run.
                    for (int i = 0; i < 5; i++) {
                        if (info.chatMsgList.size() <= danmaPosition) break;
                        ChatMsg chatMsg = info.chatMsgList.get(danmaPosition);
                        if (chatMsg.time < pos) {
                            danmaPosition++;
                            SlugLog.i(TAG, "findDanmaPosition  time: " + (pos - chatMsg.time));

                            // 落后超过 2 秒的弹幕不再显示
                            if (pos - chatMsg.time < 2000L) {
                                addDanmaku(chatMsg, i * 200);
                            }
                        } else {
                            return;
                        }
                    }

                    // Reached only after five messages were taken: every further message older
                    // than pos is skipped and counted as lost. Example: pos 10000 with times 9000,
                    // 9500, 9800, 9900, 9950, 9990, 12000 queues the first five with delays 0 to
                    // 800, loses 9990, and stops at 12000.
                    int startpos = danmaPosition;

                    while (info.chatMsgList.size() > danmaPosition) {
                        ChatMsg chatMsg = info.chatMsgList.get(danmaPosition);
                        if (chatMsg.time < pos){
                            danmaPosition++;
                        }else {
                            break;
                        }
                    }
                    SlugLog.i(TAG, "lost danmu : " + (danmaPosition - startpos));
                }
            }
        });
    }


    /**
     * 根据播放时间，找出弹幕的位置
     * @param info
     * @param pos
     */
    private void findDanmaPosition(VideoInfo info, int pos){
        if (info.chatMsgList.size() == 0)
            return;

        // Counts the leading messages whose time is before pos, then steps back one to the last of
        // them. Example: times 1000, 3000, 5000 with pos 4000 count 2, giving index 1; pos 500
        // gives 0, which keeps the search marker so the next updateDanma searches again.
        int i = 0;
        for (ChatMsg chatMsg : info.chatMsgList){
            if (chatMsg.time >= pos)
                break;
            i++;
        }

        if (i > 0) {
            i--;
            danmaPosition = i;
        } else {
            danmaPosition = 0;
        }
        SlugLog.i(TAG, "findDanmaPosition : " + danmaPosition);
    }


    private BaseDanmakuParser createParser(InputStream stream) {

        // Otherwise the stream goes through the Bili loader into a BiliDanmukuParser; a load error
        // is only printed, and the parser is still loaded from loader.getDataSource().
        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        if (loader != null) {
            try {
                loader.load(stream);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        if (loader != null) {
            parser.load(loader.getDataSource());
        }
        return parser;

    }
}
