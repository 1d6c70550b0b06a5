/*
 * Loads the video panel's slide-in and slide-out animations from resources and attaches the given
 * listener before returning them.
 */
package com.tencent.slugsdk.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tencent.slugsdk.R;

public class AnimationUtil {
    public static Animation bottomIn(Context context, Animation.AnimationListener listener) {
        return load(context, R.anim.tga_video_bottom_in, listener);
    }

    public static Animation bottomOut(Context context, Animation.AnimationListener listener) {
        return load(context, R.anim.tga_video_bottom_out, listener);
    }

    private static Animation load(Context context, int id, Animation.AnimationListener listener) {
        // Each call inflates a new Animation, so listeners never pile up on a shared instance.
        Animation animation = AnimationUtils.loadAnimation(context, id);
        animation.setAnimationListener(listener);
        return animation;
    }
}
