/*
 * A HippyImageView that adds only a start log line and keeps the Context it was built with; all
 * image loading and drawing come from the Hippy base view.
 */
package com.tencent.slugsdk.hippy.view;

import android.content.Context;

import com.tencent.mtt.hippy.views.image.HippyImageView;
import com.tencent.slugsdk.util.SlugLog;

public class SlugSDKImageView extends HippyImageView {
    private final String TAG = "SlugSDKImageView";
    private Context context;

    public SlugSDKImageView(Context context) {
        super(context);
        try {
            SlugLog.i(TAG, "start SlugSDKImageView");
            this.context = context;

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }
}
