/*
 * Links a video helper to one activity by listening for in-process lifecycle broadcasts. The
 * constructor registers a local broadcast receiver for one action. Only broadcasts whose
 * "curActivityName" extra equals this activity's toString are acted on. Their "lifecycle" extra
 * picks reStart, stop or finish on this instance, and "onDestroy" also unregisters the receiver.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.slugsdk.util.SlugLog;

public class VideoManager {

    private boolean initFullScreen;
    private boolean curfullScreen;
    private static final String TAG = "VideoManager";
    private SlugLayout viewGroup;
    private Activity ctx;
    private int margin;
    private ViewGroup decorView;
    private float scale;
    private int requestedOrientation;
    private VideoPlayerView nativeVideoView = null;
    /**
     * Senders must use this action and add "curActivityName" and "lifecycle" string extras.
     */
    private final static String BROADCAST_ACTION = "broadcast.local.action";
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;

    public VideoManager(Activity ctx, SlugLayout viewgroup, int margin) {
        try {
            SlugLog.i(TAG, "init VideoManager margin:" + margin);
            this.ctx = ctx;
            this.viewGroup = viewgroup;
            this.margin = 0;
            decorView = (ViewGroup) ctx.getWindow().getDecorView();
            // Screen density, the ratio of pixels to density-independent pixels.
            scale = ctx.getResources().getDisplayMetrics().density;
            attachBroadCastReceiver();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Each call builds a new instance and registers a separate receiver, so two calls for one
     * activity give two listeners that both react.
     */
    public static VideoManager getVideManager(Activity ctx, SlugLayout viewGroup, int margin) {
        return new VideoManager(ctx, viewGroup, margin);
    }

    private void attachBroadCastReceiver() {
        try {
            SlugLog.i(TAG, "start attachBroadCastReceiver");
            // LocalBroadcastManager delivers only within this process, so outside apps cannot
            // reach the receiver.
            localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
            localReceiver = new LocalReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_ACTION);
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
                // A missing action, activity name or lifecycle value throws NullPointerException,
                // which is caught and logged.
                if (intent.getAction().equals(BROADCAST_ACTION)) {
                    String curActivityName = intent.getStringExtra("curActivityName");
                    SlugLog.i(TAG, "LocalReceiver curactivity:" + ctx.toString() + ";intent activity:" + curActivityName);
                    // Broadcasts for other activities are ignored, and senders must build the name
                    // with the same toString.
                    if (curActivityName.equals(ctx.toString())) {
                        String lifecycle = intent.getStringExtra("lifecycle");
                        SlugLog.i(TAG, "LocalReceiver lifecycle:" + lifecycle);
                        // Lifecycle values not listed here are ignored.
                        switch (lifecycle) {
                            case "onRestart":
                                if (null != videoManager) {videoManager.reStart();}
                                break;
                            case "onStop":
                                if (null != videoManager) {videoManager.stop();}
                                break;
                            case "onBackPressed":
                                if (null != videoManager) {videoManager.finish();}
                                break;
                            case "onDestroy":
                                if (null != videoManager) {videoManager.finish();}
                                // Unregisters after finishing, so this instance gets no further
                                // broadcasts.
                                localBroadcastManager.unregisterReceiver(localReceiver);
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    public boolean isSupport() {
        return false;
    }

    public void reStart() {
    }

    public void stop() {
    }

    public void finish() {
    }

    /**
     * Field initialisers run before the constructor body, so this already refers to the instance
     * when the receiver is registered.
     */
    private VideoManager videoManager = this;

    public boolean resize(int xPos, int yPos, int width, int height) {
        return false;
    }

    public boolean play(String url, String imgSrc, int xPos, int yPos, int width, int height, boolean isFullScreen) {
        return false;
    }

    public void orienChanged(int orientation) {
    }

    final void onViewFinishCallback() {
    }

    final void onSwitchModeCallback(boolean turnToFullScreen) {
    }

}
