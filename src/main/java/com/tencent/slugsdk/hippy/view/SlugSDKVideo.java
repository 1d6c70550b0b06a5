/*
 * Native Hippy video view that hosts one of two VideoPlayerView implementations, the newest or the
 * stable one, picked once from SlugConfig in the constructor. Hippy props store vid and title, and
 * the player is built from them on the first attach to a window. Later changes go through
 * switchVid, which reloads the existing player. A local broadcast carrying an activity name and a
 * lifecycle event pauses, restarts, releases or destroys the player, but only for the activity
 * that hosts this view. requestLayout also queues an exact-size measure and layout of itself, and
 * touch events are passed on to Hippy's gesture dispatcher.
 */
package com.tencent.slugsdk.hippy.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.newest.webview.VideoPlayerView;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.ref.WeakReference;

/*
自定义slug视频播放器
* */
public class SlugSDKVideo extends RelativeLayout implements HippyViewBase {
    private final String TAG = "SlugSDKVideo";
    private Context context;
    private int requestedOrientation;
    private boolean isFullScreen;
    /**
     * Read from the view's size when the Runnable posted by the constructor runs; View.post holds
     * it until the view is attached, so both can still be 0 if no layout has happened yet.
     */
    private int requestWidth, requestHeight;
    private FrameLayout.LayoutParams requestedLayoutParams;

    private boolean curfullScreen = false;
    /**
     * Self-reference used by the posted Runnables and player callbacks to reach this view.
     */
    private SlugSDKVideo slugSDKVideo = this;

    private String vid, title, videoUrl;
    private Activity activity;
    private ViewGroup rootView;

    /**
     * Replaced from SlugConfig in the constructor and never changed afterwards, so only the player
     * field matching it is ever assigned and used.
     */
    private boolean newVersion = true;

    private com.tencent.slugsdk.stable.webview.VideoPlayerView stableVideoView;

    private VideoPlayerView newestVideoView;

    /**
     * Set in attachBroadCastReceiver; stays null if the constructor failed before that call.
     */
    private LocalBroadcastManager localBroadcastManager;

    public SlugSDKVideo(Context context, Activity activity) {
        super(context);
        try {
            SlugLog.i(TAG, "start ShortVideoPlayer");
            this.context = context;
            this.activity = activity;
            // A null activity throws here, so newVersion keeps its default and no broadcast
            // receiver is registered; the view is still created.
            rootView = (ViewGroup) activity.getWindow().getDecorView();
            requestedOrientation = activity.getRequestedOrientation();
            newVersion = SlugConfig.getInstance().isNewVersionSDK();
            // The size is read later because the view has not been laid out during construction.
            post(new Runnable() {
                @Override
                public void run() {
                    requestWidth = slugSDKVideo.getWidth();
                    requestHeight = slugSDKVideo.getHeight();
                    SlugLog.i(TAG, "requestWidth:" + requestWidth + ";requestHeight:" + requestHeight);
                }
            });
            attachBroadCastReceiver();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 强制测量
     */
    @Override
    public void requestLayout() {
        try {
            SlugLog.i(TAG, "start requestLayout");
            // Every call queues another forced measure, which runs after the current message, on
            // top of the normal super.requestLayout request.
            post(new Runnable() {
                @Override
                public void run() {
                    SlugLog.i(TAG, "start MeasureSpec");
                    forceViewMeasure();
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        super.requestLayout();
    }

    /**
     * RelativeLayout强制测量的绘制
     */
    private void forceViewMeasure() {
        try {
            SlugLog.i(TAG, "start forceViewMeasure");
            if(slugSDKVideo==null){
                SlugLog.i(TAG, "start MeasureSpec slugSDKVideo is null");
                return;
            }
            // Re-measures at the current size with EXACTLY, so a 1080x608 view stays 1080x608 and
            // its children, such as the player, are measured against it; before the first layout
            // both sizes are 0.
            slugSDKVideo.measure(
                    MeasureSpec.makeMeasureSpec(slugSDKVideo.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(slugSDKVideo.getHeight(), MeasureSpec.EXACTLY));
            // Lays out again at the same bounds, so the position is unchanged but the children get
            // placed.
            slugSDKVideo.layout(slugSDKVideo.getLeft(), slugSDKVideo.getTop(), slugSDKVideo.getRight(),
                    slugSDKVideo.getBottom());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            SlugLog.i(TAG, "start onAttachedToWindow");
            // Keeps an existing player across detach and re-attach. After onBackPressed clears the
            // field, the next attach builds a new player, whereas destroy keeps the field, so no
            // rebuild happens.
            if (newestVideoView != null || stableVideoView != null) {
                return;
            }
            // The player fills this view.
            requestedLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (newVersion) {
                //新版本sdk调用
                SlugLog.i(TAG,"newVersion");
                // setResourceFn is called only while the static playDrawable is null, a state
                // shared by all instances.
                if (VideoPlayerView.VideoInfo.playDrawable == null) {
                    VideoPlayerView.VideoInfo.setResourceFn(activity);
                }
                // The player is created on attach, not in the constructor, so vid and title must
                // be set before attach. Later changes go through switchVid. A later attach keeps
                // the player built here.
                newestVideoView = new VideoPlayerView(new WeakReference<Activity>(activity), vid, title, false,new VideoPlayerView.VideoPlayerCallback() {
                    @Override
                    public void onSwitchMode(boolean fullscreenflag) {
                        onSwitchModeCallback(fullscreenflag);
                    }

                    @Override
                    public void onViewFinish() {
                        onViewFinishCallback();
                    }
                });
                // addView requests a layout on this view, which in turn queues a forced measure
                // through requestLayout above.
                slugSDKVideo.addView(newestVideoView, requestedLayoutParams);
            } else {
                //稳定版本sdk调用
                SlugLog.i(TAG,"stableVersion");
                // Same flow as the newest branch, on the stable classes.
                if (com.tencent.slugsdk.stable.webview.VideoPlayerView.VideoInfo.playDrawable == null) {
                    com.tencent.slugsdk.stable.webview.VideoPlayerView.VideoInfo.setResourceFn(activity);
                }
                stableVideoView = new com.tencent.slugsdk.stable.webview.VideoPlayerView(new WeakReference<Activity>(activity), vid, title, false,new com.tencent.slugsdk.stable.webview.VideoPlayerView.VideoPlayerCallback() {
                    @Override
                    public void onSwitchMode(boolean fullscreenflag) {
                        onSwitchModeCallback(fullscreenflag);
                    }

                    @Override
                    public void onViewFinish() {
                        onViewFinishCallback();
                    }
                });
                slugSDKVideo.addView(stableVideoView, requestedLayoutParams);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 检测生命周期广播
     */
    private LocalReceiver localReceiver;

    //注册本地广播接收器
    private void attachBroadCastReceiver() {
        try {
            SlugLog.i(TAG, "start attachBroadCastReceiver");
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localReceiver = new LocalReceiver();
            IntentFilter intentFilter = new IntentFilter("broadcast.local.action");
            // The receiver lives from the constructor until destroy, so a view that is never
            // destroyed stays registered.
            localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SlugLog.i(TAG, "start LocalReceiver onReceive");
                // 获取发过来的Action
                String action = intent.getAction();
                // A broadcast without an action throws here and is caught below.
                if (action.equals("broadcast.local.action")) {
                    String activityInfo = intent.getStringExtra("curActivityName");
                    SlugLog.i(TAG, "LocalReceiver curactivity:" + activity.toString() + ";intent activity:" + activityInfo);

                    // Only broadcasts naming this view's activity, compared by Activity.toString,
                    // are handled; a missing curActivityName extra throws and is caught.
                    if (activityInfo.equals(activity.toString())) {
                        String lifecycle = intent.getStringExtra("lifecycle");
                        String params = intent.getStringExtra("params");
                        SlugLog.i(TAG, "LocalReceiver lifecycle:" + lifecycle);

                        //需要当前的生命周期判断
                        switch (lifecycle) {
                            // onStop pauses and onRestart starts the player, doing nothing when
                            // none exists yet.
                            case "onStop":
                                if (newVersion) {
                                    if (newestVideoView != null) {
                                        newestVideoView.pause();
                                    }
                                } else {
                                    if (stableVideoView != null) {
                                        stableVideoView.pause();
                                    }
                                }
                                break;
                            case "onRestart":
                                if (newVersion) {
                                    if (newestVideoView != null) {
                                        newestVideoView.start();
                                    }
                                } else {
                                    if (stableVideoView != null) {
                                        stableVideoView.start();
                                    }
                                }
                                break;
                            // Releases the player and unregisters this receiver, so later
                            // broadcasts are not delivered.
                            case "onDestroy":
                                destroy();
                                break;
                            // Unlike destroy, this releases and clears the player but leaves the
                            // receiver registered, and the next attach creates a fresh player from
                            // the stored vid and title.
                            case "onBackPressed":
                                if (newVersion) {
                                    if (newestVideoView != null) {
                                        newestVideoView.release();
                                        newestVideoView = null;
                                    }
                                } else {
                                    if (stableVideoView != null) {
                                        stableVideoView.release();
                                        stableVideoView = null;
                                    }
                                }
                                break;
                            case "onOrientationChanged":
                                // Only "1" and "0" are mapped, to 1 and 0; any other value, or a
                                // null params, is ignored.
                                if (params != null) {
                                    if (params.equals("1")) {
                                        orienChanged(1);
                                    } else if (params.equals("0")) {
                                        orienChanged(0);
                                    }
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * Only stores the id; it takes effect when the player is built on attach or through switchVid.
     */
    public void setVid(String vid) {//视频id
        try {
            SlugLog.i(TAG, "start setVid vid:" + vid);
            this.vid = vid;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void setTitle(String title) {//视频title
        try {
            // The title is stored after SlugUtil.unicodeToString decoding, while switchVid stores
            // its title as given.
            String decode = SlugUtil.unicodeToString(title);
            SlugLog.i(TAG, "start setTitle title:" + title+";decode:" + decode);
            this.title = decode;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void setSrc(String src) {//视频Url
        try {
            SlugLog.i(TAG, "start setSrc src:" + src);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void onSwitchModeCallback(boolean fullscreenflag) {//是否全屏

    }

    private void onViewFinishCallback() {//是否播完

    }

    private void orienChanged(int newOrientation) {
    }

    /**
     * Before attach, or after onBackPressed has cleared the player, reload throws on the null
     * field and is caught, but vid and title stay updated for the next attach.
     */
    public void switchVid(String vid, String title) {//切换视频id
        try {
            SlugLog.i(TAG, "start switchVid, vid: " + vid + ";title:" + title);
            this.setVid(vid);
            this.title = title;
            if (newVersion) {
                newestVideoView.reload(this.vid, this.title);
            } else {
                stableVideoView.reload(this.vid, this.title);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * Releases the active player without clearing its field, then unregisters the receiver; a null
     * localBroadcastManager from a failed constructor throws there and is caught.
     */
    public void destroy() {
        try {
            SlugLog.i(TAG, "start Destroy");
            if (newVersion) {
                if (newestVideoView != null ) {
                    newestVideoView.release();
                }
            } else {
                if (stableVideoView != null ) {
                    stableVideoView.release();
                }
            }
            localBroadcastManager.unregisterReceiver(localReceiver);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }


    /**
     * Set by Hippy through setGestureDispatcher.
     */
    private NativeGestureDispatcher mGestureDispatcher;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The base handling runs first and the dispatcher's result is ORed in, so the event counts
        // as handled if either side takes it.
        boolean result = super.onTouchEvent(ev);
        NativeGestureDispatcher gestureDispatcher = mGestureDispatcher;
        if (gestureDispatcher != null) {
            result |= gestureDispatcher.handleTouchEvent(ev);
        }
        return result;
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return mGestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher dispatcher) {
        this.mGestureDispatcher = dispatcher;
    }
}
