/*
 * Ties video handling to one activity: the constructor records the activity, finds its rendering
 * container by a fixed view ID, stores the window decor view and the display density, then
 * registers a local broadcast receiver. The receiver listens for lifecycle broadcasts tagged with
 * this activity's identity string and turns them into calls to finish, stop and reStart on this
 * manager. Errors during setup or receipt are logged and swallowed, so a manager whose fields
 * stayed unset can still be returned.
 */
package com.tencent.slugsdk.minprogram;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.slugsdk.util.SlugLog;

public class VideoManager {

    private static final String TAG = "VideoManager";
    private VideoPlayerView nativeVideoView = null;
    private int requestedOrientation;
    private boolean initFullScreen;
    private boolean curfullScreen;
    private RelativeLayout viewGroup;
    private Activity ctx;
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout.LayoutParams fullLayoutParams;
    private int margin;
    private ViewGroup decorView;
    /**
     * Self reference the inner receiver goes through to reach this manager's lifecycle methods.
     */
    private VideoManager videoManager = this;
    private float scale;
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;

    public VideoManager(Activity ctx) {
        try {
            SlugLog.i(TAG, "init VideoManager margin:" + margin);
            this.ctx = ctx;
            //Slug渲染层容器，顶层容器
            viewGroup = ctx.getWindow().getDecorView().findViewById(SlugMiniProgramActivity.MINIPROGRAM_WRAP_ID_NUM);

            margin = 0;
            decorView = (ViewGroup) ctx.getWindow().getDecorView();
            // Pixels per density-independent pixel; for example 2.0 means 1 dp spans 2 px.
            scale = ctx.getResources().getDisplayMetrics().density;
            // Registration runs last because it needs ctx, which is set above.
            attachBroadCastReceiver();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Each call builds a new instance, and each registers its own receiver.
     */
    public static VideoManager getVideManager(Activity activity) {
        return new VideoManager(activity);
    }

    public boolean resize(int x, int y, int width, int height) {
        return false;
    }

    public void stop() {
    }

    public void finish() {
    }

    public void orienChanged(int rotation) {
    }

    public void reStart() {
    }

    public boolean isSupport() {
        return false;
    }

    public boolean play(String url, String title, final int x, final int y, final int width, int height, final boolean isFullScreen) {
        return false;
    }

    private void attachBroadCastReceiver() {
        try {
            SlugLog.i(TAG, "start attachBroadCastReceiver");
            localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
            localReceiver = new LocalReceiver();
            // Must match the action string compared in onReceive.
            IntentFilter intentFilter = new IntentFilter("broadcast.local.action");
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
                String action = intent.getAction();
                // A broadcast without an action throws here and is only logged by the catch below.
                if (action.equals("broadcast.local.action")) {
                    String activityName = intent.getStringExtra("curActivityName");
                    SlugLog.i(TAG, "LocalReceiver curactivity:" + ctx.toString() + ";intent activity:" + activityName);
                    // Compares against the activity's toString, so broadcasts naming another
                    // activity instance are ignored; a missing extra throws and is logged.
                    if (activityName.equals(ctx.toString())) {
                        String lifeCycle = intent.getStringExtra("lifecycle");
                        SlugLog.i(TAG, "LocalReceiver lifecycle:" + lifeCycle);
                        // A null lifecycle value throws and is logged; values without a case do
                        // nothing.
                        switch (lifeCycle) {
                            case "onDestroy":
                                if (videoManager != null) {
                                    videoManager.finish();
                                }
                                // Only onDestroy unregisters, so no later broadcasts reach this
                                // receiver; onBackPressed finishes but stays registered.
                                localBroadcastManager.unregisterReceiver(localReceiver);
                                break;
                            case "onBackPressed":
                                if (videoManager != null) {
                                    videoManager.finish();
                                }
                                break;
                            case "onStop":
                                if (videoManager != null) {
                                    videoManager.stop();
                                }
                                break;
                            case "onRestart":
                                if (videoManager != null) {
                                    videoManager.reStart();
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

    final void onSwitchModeCallback(boolean isInFullScreen) {

    }

    final void onViewFinishCallback() {

    }
}
