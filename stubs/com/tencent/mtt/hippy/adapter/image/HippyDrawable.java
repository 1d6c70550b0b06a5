// Stand-in for the maker's JS UI engine: a fetched image handed to the engine
// (com.tencent.mtt.hippy.adapter.image.HippyDrawable). Encoded bytes are decoded to a bitmap.
package com.tencent.mtt.hippy.adapter.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class HippyDrawable {
    private Bitmap bitmap;

    public void setData(byte[] data) {
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public void setData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
