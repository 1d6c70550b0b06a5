/*
 * Manages a 72 dp spinner image centered in a parent ViewGroup; the image is added invisible at
 * construction and rotated by an animator that is created lazily and repeats without end. show
 * starts the spin and makes the image visible; hide ends the animator and hides the image but
 * keeps both for the next show. remove and destroy both take the image out of the parent and null
 * it; remove also drops the animator, while destroy instead clears the drawable and the parent
 * reference. After either one, hide does nothing because the image is null.
 */
package com.tencent.slugsdk.shortvideo;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

public class Loading {
    private final String TAG = "ShortVideoLoading";
    private ImageView loadingImg;
    private Context context;
    private ViewGroup parentView;
    private ObjectAnimator animator;

    public Loading(Context context, ViewGroup parentView) {
        try {
            SlugLog.i(TAG,"start ShortVideoLoading");
            this.context =context;
            this.parentView = parentView;
            initLoadingView();
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    private void initLoadingView() {
        try {
            SlugLog.i(TAG,"start initLoadingView");
            loadingImg= new ImageView(context);
            loadingImg.setImageResource(R.drawable.slugsdk_svideo_loading);
            RelativeLayout.LayoutParams params = SlugUtil.getRelativeWrapLayoutParams();
            // 72 dp is converted to pixels for both width and height, so the spinner stays square
            // on any screen density.
            params.width = SlugUtil.densityPx(context,72);
            params.height = SlugUtil.densityPx(context,72);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Starts invisible; only show makes it visible, so constructing a Loading displays
            // nothing.
            loadingImg.setVisibility(View.INVISIBLE);
            parentView.addView(loadingImg,params);
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    public void show() {
        try {
            SlugLog.i(TAG,"start loading show");
            // The animator is built once and reused by later calls; hide ends it but keeps it, so
            // the next show restarts the same object.
            if(animator == null){
                animator = new ObjectAnimator();
                animator.setPropertyName("rotation");
                animator.setTarget(loadingImg);
                // One full turn from 0 to 360 degrees every 900 ms; RESTART with INFINITE repeats
                // and a linear interpolator give a steady spin with no slowdown where one turn
                // meets the next.
                animator.setFloatValues(0,360);
                animator.setDuration(900);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
            }
            animator.start();
            loadingImg.setVisibility(View.VISIBLE);
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    public void hide() {
        try {
            SlugLog.i(TAG,"start loading hide");
            // Needs show to have run at least once, because the animator exists only after that;
            // before then hide leaves the image as it is.
            if (loadingImg!=null && animator!=null) {
                animator.end();
                loadingImg.setVisibility(View.INVISIBLE);
            }
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    public void remove() {
        try {
            SlugLog.i(TAG,"start loading remove");
            // Acts only when the image and its parent exist; afterwards hide and remove do nothing.
            if (loadingImg!=null && parentView!=null) {
                SlugLog.i(TAG,"start loading removeView");
                if (animator!=null) {
                    animator.end();
                }
                parentView.removeView(loadingImg);
                loadingImg=null;
                animator =null;
            }
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * parentView is cleared only together with the image, so a second destroy does nothing. A
     * spinning animator is ended first.
     */
    public void destroy() {
        if(parentView != null) {
            if(loadingImg != null) {
                if(animator != null) {
                    animator.end();
                }
                parentView.removeView(loadingImg);
                // Clearing the drawable drops the image's reference to the spinner drawable before
                // the view is discarded.
                loadingImg.setImageDrawable(null);
                loadingImg = null;
                parentView = null;
            }
        }

    }
}
