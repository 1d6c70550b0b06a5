/*
 * Spinning loading indicator controlled through static methods. The constructor registers the
 * newest view as the shared instance, and start, cancel, isLoading, showErrorDialog and destroy
 * all act on that instance and return without effect when it is null. start builds one rotation
 * animator on first use and reuses it afterwards; cancel stops it and hides the view.
 * showErrorDialog acts only while loading: it stops the spinner and shows a non-cancelable alert
 * whose button finishes the activity. destroy clears the instance, after which isLoading returns
 * false and the other static calls do nothing.
 */
package com.tencent.slugsdk.minprogram;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

public class LoadingView extends ImageView {
    private static final String TAG = "LoadingView";

    private Activity ctx;
    /**
     * Holds only the most recently constructed LoadingView; an earlier one can no longer be
     * reached through the static methods.
     */
    private static LoadingView instance;
    private ObjectAnimator animator;
    /**
     * True between start and cancel; it gates animator.cancel and the error dialog.
     */
    private boolean loading;

    private static final String TITLE = "提示";
    private static final String MESSAGE = "页面加载失败，请尝试重新打开 ";
    private static final String OK = "确定";

    public LoadingView(Activity ctx) {
        super(ctx);
        try {
            this.ctx = ctx;
            LoadingView.instance = this;
            this.setImageDrawable(SlugUtil.getDrawableResource(ctx, "slugsdk_loading"));
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }

    }

    public static void start() {
        if (LoadingView.instance != null) {
            try {
                SlugLog.i(TAG, "start loading start");
                // Built once per view: one turn from 0 to 360 degrees every 900 ms, linear,
                // repeating without end. Later calls to start restart the same animator.
                if (null == instance.animator) {
                    ObjectAnimator animator = new ObjectAnimator();
                    animator.setPropertyName("rotation");
                    animator.setTarget(LoadingView.instance);
                    animator.setFloatValues(0, 360);
                    animator.setDuration(900);
                    animator.setRepeatMode(ObjectAnimator.RESTART);
                    animator.setRepeatCount(ObjectAnimator.INFINITE);
                    animator.setInterpolator(new LinearInterpolator());
                    instance.animator = animator;
                }
                instance.animator.start();
                instance.loading = true;
                instance.setVisibility(View.VISIBLE);
            } catch (Exception err) {
                SlugLog.e(TAG, err);
            }
        }
    }

    public static void cancel() {
        try {
            if (instance == null) {
                return;
            }
            // No animator means start never ran for this instance, so nothing is stopped and the
            // visibility is left as it is.
            if (instance.animator == null) {
                return;
            }
        } catch (Exception err) {
            SlugLog.e(TAG, err);
            return;
        }
        try {
            if (instance.loading)
                instance.animator.cancel();
            instance.loading = false;
            // INVISIBLE keeps the view's layout space, unlike GONE.
            instance.setVisibility(View.INVISIBLE);
        } catch (Exception err) {
            // 取消动画时的异常不做处理
        }
    }

    public static void showErrorDialog(String msg) {
        try {
            if (instance != null)
                instance.showError(msg);
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }

    }


    public static boolean isLoading() {
        return instance != null && instance.loading;
    }


    public static void destroy() {
        try {
            // cancel runs first, while instance is still set, because cancel reads it.
            cancel();
            instance = null;
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }

    private void showError(final String msg) {
        try {
            // Errors reported while not loading are dropped and no dialog is shown.
            if (loading) {
                cancel();
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
                    // The fixed message is followed by msg. The dialog is not cancelable, so it
                    // cannot be dismissed without its OK button.
                    dialog.setTitle(TITLE)
                            .setMessage(MESSAGE + msg)
                            .setPositiveButton(OK, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the dialog closes the hosting activity.
                                    ctx.finish();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return true;
                        }
                    });
                } catch (Exception err) {
                    SlugLog.e(TAG, err);
                    // If the dialog cannot be built, the activity is finished directly, with the
                    // same end result as pressing OK.
                    ctx.finish();
                }
            }
        } catch (Exception err) {
            SlugLog.e(TAG, err);
        }
    }
}
