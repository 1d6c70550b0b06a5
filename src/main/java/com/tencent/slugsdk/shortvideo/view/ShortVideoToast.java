/*
 * Shows short messages in one black, centered TextView that init adds to a given parent, and hides
 * it again after 3000 ms. The shared object comes from getInstance; init must run before
 * show(String), which does nothing while no view exists, and each further init adds another view
 * and forgets the old one. Every show cancels any pending hide and starts a new timer, and destroy
 * cancels the timer and detaches the view.
 */
package com.tencent.slugsdk.shortvideo.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

public class ShortVideoToast {

    private int duration = 3000;
    private final  String TAG ="Toast";

    private Handler handler;
    private TextView toast;

    private static ShortVideoToast instance;

    private ShortVideoToast() {

    }


    public void init(ViewGroup parentView) {
        Context context = parentView.getContext();

        toast = new TextView(context);

        // Padding is 28 dp left and right and 6 dp top and bottom.
        toast.setPadding(SlugUtil.dpToPx(context,28), SlugUtil.dpToPx(context,6), SlugUtil.dpToPx(context,28), SlugUtil.dpToPx(context,6));
        toast.setBackgroundColor(SlugUtil.HextoColor("#ff000000"));
        toast.setVisibility(View.INVISIBLE);
            //前景色
        toast.setTextColor(SlugUtil.HextoColor("#ffffffff"));
            //字号
        toast.setTextSize(12);

        RelativeLayout.LayoutParams layoutParams = SlugUtil.getRelativeWrapLayoutParams();

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        parentView.addView(toast, layoutParams);
    }

    public static class ShortVideoToastHolder {
        private static ShortVideoToast instance = new ShortVideoToast();
    }

    /**
     * The holder class is only loaded on the first call here, so the instance is created lazily
     * and only once.
     */
    public static ShortVideoToast getInstance() {
        return ShortVideoToastHolder.instance;
    }


    private void show() {
        try {

            SlugLog.i(TAG, "start messageTips show");

            // Raises the view above siblings added to the parent after init, so the message is not
            // hidden behind them.
            toast.bringToFront();

            toast.setVisibility(View.VISIBLE);

            // Cancelling the earlier hide gives each message the full duration; a show at 0 ms
            // followed by one at 2000 ms hides at 5000 ms, not 3000 ms.
            if (handler != null) {
                removeHandler();
            }

            // A Handler built this way uses the calling thread's looper, so show must run on a
            // thread that has one, normally the UI thread.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, duration);
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }

    }


    public void show(String message) {
        try {

            SlugLog.i(TAG, "start messageTips show message");
            if (toast != null) {

                toast.setText(message);

                this.show();
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }

    }

    public void destroy() {
        removeHandler();

        if (toast != null && toast.getParent() != null) {
            ((ViewGroup) toast.getParent()).removeView(toast);
        }

    }

    private void hide() {
        try {

            SlugLog.i(TAG, "start messageTips hide");
            // Clearing the handler first means a later show builds a new one instead of cancelling
            // a finished timer.
            removeHandler();
            if (toast != null) {
                toast.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }

    }

    private void removeHandler() {
        try {

            SlugLog.i(TAG, "start messageTips removeHandler");
            if (handler != null) {
                // A null token removes every pending callback and message on this handler,
                // including the queued hide.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }

    }
}
