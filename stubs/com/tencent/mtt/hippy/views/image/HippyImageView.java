// Stand-in for the maker's JS UI engine: the engine's image view
// (com.tencent.mtt.hippy.views.image.HippyImageView).
package com.tencent.mtt.hippy.views.image;

import android.content.Context;
import android.widget.ImageView;

public class HippyImageView extends ImageView {
    public HippyImageView(Context context) {
        super(context);
    }
}
