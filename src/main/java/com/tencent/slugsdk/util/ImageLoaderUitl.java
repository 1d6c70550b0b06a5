/*
 * Wraps the shared Universal Image Loader instance: init configures it once with an age-limited
 * disk cache under the app's cache directory, the static load methods display urls into views, and
 * unInit tears the loader down.
 */
package com.tencent.slugsdk.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.slugsdk.imageloader.cache.disc.impl.LimitedAgeDiskCache;

/**
 * Loads network images into ImageViews through Universal Image Loader, with a disk cache whose
 * files expire after a week.
 */
public class ImageLoaderUitl {
    private static final String TAG = "ImageLoaderUitl";
    /**
     * 7 * 24 * 3600 = 604800, the number of seconds in a week.
     */
    private static final long DISK_CACHE_MAX_AGE = 7 * 24 * 3600;
    private static ImageLoaderUitl mInstance;

    public static synchronized ImageLoaderUitl getmInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoaderUitl();
        }
        return mInstance;
    }

    public void init(Context context) {
        // Only the first init takes effect; a later call with another context is ignored until
        // unInit.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                    .diskCache(new LimitedAgeDiskCache(StorageUtils.getCacheDirectory(context), DISK_CACHE_MAX_AGE))
                    .build());
        }
    }

    /**
     * Destroys the shared loader; a later init can configure it again.
     */
    public void unInit() {
        ImageLoader.getInstance().destroy();
    }

    public static void loadimage(String url, ImageView imageView) {
        try {
            // Errors, such as loading before init, are logged instead of reaching the caller.
            ImageLoader.getInstance().displayImage(url, imageView);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Shows the image cut to a circle, as for a user's avatar.
     */
    public static void loadRoundImageForImageView(String url, ImageView imageView) {
        try {
            ImageLoader.getInstance().displayImage(url, imageView,
                    new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer()).build());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
