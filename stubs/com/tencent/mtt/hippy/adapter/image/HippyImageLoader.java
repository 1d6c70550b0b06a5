// Stand-in for the maker's JS UI engine: the host's image fetcher
// (com.tencent.mtt.hippy.adapter.image.HippyImageLoader).
package com.tencent.mtt.hippy.adapter.image;

public abstract class HippyImageLoader {
    public abstract void fetchImage(String url, Callback requestCallback, Object imageLoaderExtra);

    public interface Callback {
        void onRequestSuccess(HippyDrawable drawable);

        void onRequestFail(Throwable error, String msg);
    }
}
