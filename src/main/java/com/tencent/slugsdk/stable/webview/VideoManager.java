/*
 * Links a video player to its host Activity's lifecycle through a local broadcast. The constructor
 * stores the activity and layout, reads the window's decor view and the screen density, then
 * registers LocalReceiver for the action "broadcast.local.action". The receiver acts only on
 * broadcasts whose curActivityName extra equals the stored activity's toString(). It maps the
 * lifecycle extra onto finish, stop or reStart, and on onDestroy it also unregisters itself.
 */
package com.tencent.slugsdk.stable.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.slugsdk.util.SlugLog;

/** 视频播放管理器 */
public class VideoManager {
	private static final String TAG = "VideoManager";
	private Activity ctx;
	private SlugLayout viewGroup;
	private int margin;
	private VideoPlayerView nativeVideoView = null;
	/**
	 * Reference to this instance, which the inner receiver uses to reach the manager.
	 */
	private VideoManager videoManager = this;

	/**
	 * Display density in pixels per dp. For example, 3.0 on an xxhdpi screen, where 100 dp is 300
	 * px.
	 */
	private float scale;
	// 用于在webview全屏与普通模式之间切换的控制变量
	private int requestedOrientation;
	private FrameLayout.LayoutParams layoutParams;
	private FrameLayout.LayoutParams fullLayoutParams;
	private LocalBroadcastManager localBroadcastManager;
	private LocalReceiver localReceiver;
	private ViewGroup decorView;
	private boolean initFullScreen;
	private boolean curfullScreen;

	/**
	 * @param activity
	 *            activity实例
	 * @param layout
	 *            当前布局实例
	 * @param margin
	 *            仅用于日志输出，实际边距固定为0
	 */
	public VideoManager(Activity activity, SlugLayout layout, int margin) {
		// Setup runs in order inside one try. If reading the window or the density throws, the
		// broadcast receiver is never registered.
		try{
			SlugLog.i(TAG, "init VideoManager margin:"+margin);
			this.ctx = activity;
			this.viewGroup = layout;
			this.margin = 0;

			Window window = ctx.getWindow();
			decorView = (ViewGroup) window.getDecorView();

			scale = activity.getResources().getDisplayMetrics().density;

			attachBroadCastReceiver();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

	}

	/** 创建VideoManager实例 */
	public static VideoManager getVideManager(Activity activity,
                                              SlugLayout layout, int margin) {
		// Each call builds a new instance with its own registered receiver, and nothing is cached.
		// Each receiver stays registered until an onDestroy broadcast for its activity arrives.
		return new VideoManager(activity, layout, margin);
	}

	private void attachBroadCastReceiver() {
		try{
			SlugLog.i(TAG, "start attachBroadCastReceiver");
			// LocalBroadcastManager delivers only broadcasts sent through it inside this process,
			// not system-wide ones.
			localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
			localReceiver = new LocalReceiver();
			IntentFilter intentFilter = new IntentFilter("broadcast.local.action");
			localBroadcastManager.registerReceiver(localReceiver, intentFilter);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

	}

	/** 销毁 */
	public void finish() {
	}

	/**
	 * @param videoSrc
	 *            播放地址
	 * @param viewTag
	 *            传递视频地址所在的标签id，用于js和页面交互
	 * @param videoX
	 *            视频横坐标
	 * @param videoY
	 *            视频纵坐标
	 * @param videoWidth
	 *            视频宽度
	 * @param videoHeight
	 *            视频高度
	 * @param fullScreen
	 *            是否全屏
	 * @return boolean true 成功 false 失败
	 */
	public boolean play(String videoSrc, String viewTag, int videoX,
                        int videoY, int videoWidth, int videoHeight, boolean fullScreen) {
		return false;
	}

	/** 停止播放 */
	public void stop() {
	}

	/** Activity重新启动时，需要手动拉起播放器 */
	public void reStart() {
	}

	// 画布大小变化时需要调整播放器的位置
	public boolean resize(int videoX, int videoY, int videoWidth,
                          int videoHeight) {

		return false;
	}

	// 横竖屏幕切换后需要调用一下该函数，以更新播放器状态
	public void orienChanged(int changeTo) {
	}

	// 强制回调停止播放器
	final void onViewFinishCallback() {

	}

	// 切换全屏与普通模式之前回调
	final void onSwitchModeCallback(boolean isFullScreen) {

	}

	/**
	 * 本地广播接收器，根据Activity生命周期控制播放器
	 */
	private class LocalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				SlugLog.i(TAG, "start LocalReceiver onReceive");
				// A missing curActivityName or lifecycle extra makes equals or switch throw a
				// NullPointerException. The catch logs it, so such broadcasts are dropped.
				if (intent.getAction().equals("broadcast.local.action")) {
					String curActivity = intent.getStringExtra("curActivityName");
					SlugLog.i(TAG, "LocalReceiver curactivity:"+ctx.toString() + ";intent activity:" +curActivity);
					// Matching uses the activity's toString, by default its class name plus hash
					// code, so only broadcasts naming this exact instance are handled.
					if(curActivity.equals(ctx.toString())){//Activity一致才处理
						String lifecycle = intent.getStringExtra("lifecycle");
						SlugLog.i(TAG, "LocalReceiver lifecycle:"+lifecycle);
						// Lifecycle values other than the four listed match no case and do
						// nothing.
						switch (lifecycle) {
						case "onBackPressed":
							if(videoManager!=null)
								videoManager.finish();
							break;
						case "onStop":
							if(videoManager!=null)
								videoManager.stop();
							break;
						case "onRestart":
							if(videoManager!=null)
								videoManager.reStart();
							break;
						case "onDestroy":
							if(videoManager!=null)
								videoManager.finish();
							// After this, no further broadcasts reach this receiver, even if more
							// arrive for the same activity.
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

}
