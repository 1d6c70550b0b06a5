/*
 * Hosts the short-video screen inside a caller's ViewGroup. The constructor starts the image
 * loader, adds a full-size ShortVideoTabView and a back button, reports entry, and attaches itself
 * to layoutView. destroy undoes this: it reports the time spent, resets ShortVideoConfig state,
 * and finishes the activity when the tab view set needExit. sVideoPaused and sVideoStart pass the
 * host's pause and resume on to the tab's current player. A static field holds the latest
 * instance, set by getShortVideoView.
 */
package com.tencent.slugsdk.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.shortvideo.http.ShortVideoRequest;
import com.tencent.slugsdk.util.ImageLoaderUitl;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

public class ShortVideoView extends RelativeLayout {
	public static ShortVideoView shortVideoView;
	private static final String TAG = "ShortVideoView";
	private ShortVideoTabView tabCommonView;
	private Context context;
	private ViewGroup layoutView;
	private long shortVideoBeginTime;
	private Activity act;

	public ShortVideoView(Context context, ViewGroup layoutView, Activity act) {
		super(context);
		SlugLog.i(TAG, "start SlugShortVideoView");

		try {
			this.context = context;
			this.layoutView = layoutView;
			this.act = act;

			// Start mark for the leave report; destroy subtracts it and divides by 1000, so 65,400
			// ms reports "65".
			shortVideoBeginTime = SystemClock.uptimeMillis();
			
			ImageLoaderUitl.getmInstance().init(context);
			tabCommonView = new ShortVideoTabView(context, this, 0);
			RelativeLayout.LayoutParams layoutParameter = SlugUtil
					.getRelativeMatchLayoutParams();
			this.addView(tabCommonView, layoutParameter);
			
			initBackBtton();
			// A click listener makes this view clickable, so it consumes taps instead of letting
			// them reach views behind it.
			setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SlugLog.i(TAG, "ShortVideoView click");
				}
			});
			
			// 进入统计
			ShortVideoRequest.userReportGet("enter",
					ShortVideoConfig.getInstance().getShareTag(), "", "", "",
					null);
			layoutView.addView(this, SlugUtil.getRelativeMatchLayoutParams());
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	public static ShortVideoView getShortVideoView(Context context,
			ViewGroup layoutView, Activity act) {
		// Each call replaces the static reference. destroy removes its own instance, and clears the
		// reference only when it still points to that instance.
		shortVideoView = new ShortVideoView(context, layoutView, act);
		return shortVideoView;
	}

	private void initBackBtton() {
		// 展示返回按钮
		try {
			SlugLog.i(TAG, "start initBackBtton");
			// A 15x19 dp button placed 25 dp from the left and 11 dp from the top; a tap runs
			// destroy.
			Button backButton = new Button(context);
			backButton.setText("");
			backButton
					.setBackgroundResource(R.drawable.slugsdk_svideo_btn_back);
			RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			backButtonLayoutParams.leftMargin = SlugUtil.dpToPx(context, 25);
			backButtonLayoutParams.topMargin = SlugUtil.dpToPx(context, 11);
			backButtonLayoutParams.width = SlugUtil.dpToPx(context, 15);
			backButtonLayoutParams.height = SlugUtil.dpToPx(context, 19);
			backButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					destroy();
				}
			});
			this.addView(backButton, backButtonLayoutParams);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}


	public void destroy() {
		try {
			SlugLog.i(TAG, "start destroy");
			// Without layoutView, nothing is torn down.
			if (layoutView != null) {
				boolean needExit = false;
				if (tabCommonView != null) {
					tabCommonView.itemVideoDestroy();
					this.removeView(tabCommonView);

					// needExit must be read before tabCommonView is nulled; it decides whether the
					// activity finishes at the end.
					needExit = tabCommonView.needExit;
					tabCommonView = null;
				}
				layoutView.removeView(this);
				if (shortVideoView == this) {
					shortVideoView = null;
				}
				// 离开统计
				ShortVideoRequest.userReportGet("leave", "", "", Integer
						.toString((int) ((SystemClock
								.uptimeMillis() - shortVideoBeginTime) / 1000)),
						"", null);
				ShortVideoConfig.getInstance().firstEntry = 1;
				ShortVideoConfig.getInstance().state = 0;
				// Releases the image loader that the constructor initialised.
				ImageLoaderUitl.getmInstance().unInit();
				
				if (needExit && act != null) {
					act.finish();
				}
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	public void sVideoPaused() {
		try {
			SlugLog.i(TAG, "start sVideoPaused");
			// isStop is set before pausing. Any exception, including tabCommonView being null
			// after destroy, is only logged.
			tabCommonView.isStop = true;
			if (tabCommonView.curShortPlayVideo != null) {
				tabCommonView.curShortPlayVideo.pause();
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	public void sVideoStart() {
		try {
			SlugLog.i(TAG, "start sVideoStart");
			tabCommonView.isStop = false;
			// isStop is cleared even when nothing resumes; playback restarts only when
			// isClickPlaying returns true.
			if (tabCommonView.curShortPlayVideo != null
					&& tabCommonView.curShortPlayVideo.isClickPlaying()) {
				tabCommonView.curShortPlayVideo.start(false);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}
}
