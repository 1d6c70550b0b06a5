package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.R;

/**
 * Layer over a player that plays the like animation over the like button. It takes no touches,
 * so the buttons under it still get theirs.
 */
public class VoteAnimationView extends RelativeLayout {
    private static final int[] FRAMES = {R.drawable.slugsdk_svideo_animation_0, R.drawable.slugsdk_svideo_animation_1,
            R.drawable.slugsdk_svideo_animation_2, R.drawable.slugsdk_svideo_animation_3,
            R.drawable.slugsdk_svideo_animation_4, R.drawable.slugsdk_svideo_animation_5,
            R.drawable.slugsdk_svideo_animation_6};
    private static final int FRAME_MS = 80;

    public VoteAnimationView(Context context) {
        super(context);
    }

    /**
     * Plays the frames once over anchor, then removes them. likes is the panel's action (1: a
     * like).
     */
    public void addAnimationEl(View anchor, int likes) {
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(true);
        for (int frame : FRAMES) {
            animation.addFrame(getResources().getDrawable(frame), FRAME_MS);
        }
        final ImageView image = new ImageView(getContext());
        image.setImageDrawable(animation);
        int[] anchorAt = new int[2];
        int[] selfAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        getLocationInWindow(selfAt);
        LayoutParams params = new LayoutParams(anchor.getWidth() * 2, anchor.getHeight() * 2);
        params.leftMargin = anchorAt[0] - selfAt[0] - anchor.getWidth() / 2;
        params.topMargin = anchorAt[1] - selfAt[1] - anchor.getHeight();
        addView(image, params);
        animation.start();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView(image);
            }
        }, FRAME_MS * FRAMES.length);
    }
}
