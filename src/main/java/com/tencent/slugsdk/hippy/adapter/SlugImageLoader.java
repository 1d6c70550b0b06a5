/*
 * Serves images to Hippy, using a local cache directory first and the network second. fetchImage
 * builds a file name from the url with SlugFile.getMd5FileName and looks for it under
 * SlugConfigService.getLocalCacheConfigPath. If a regular file exists there, Glide loads that
 * path; otherwise it loads the url. When Glide delivers a GIF or bitmap drawable, its data is
 * copied into a HippyDrawable on the shared daemon mTimer thread. The success callback is then
 * posted to the main looper through mHandler. appContext must be set through the one-argument
 * constructor before fetchImage runs.
 */
package com.tencent.slugsdk.hippy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mtt.hippy.adapter.image.HippyDrawable;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hippy图片下载、缓存逻辑重写
 */
public class SlugImageLoader extends HippyImageLoader {

    private final String TAG = "SlugImageLoader";
    private Context appContext;
    /**
     * Created as a daemon (true), so it does not keep the process alive. One timer thread serves
     * every request, so the data-copy tasks of concurrent loads run one after another.
     */
    private Timer mTimer = new Timer("SlugImageLoader", true);
    /**
     * Bound to the main looper, so requestCallback.onRequestSuccess runs on the UI thread whatever
     * thread the timer task ran on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Leaves appContext null, so fetchImage would pass null both to the cache path lookup and to
     * Glide.with.
     */
    public SlugImageLoader() {
    }

    /**
     * appContext is passed to Glide.with and to the cache path lookup. It must be set before
     * fetchImage runs.
     */
    public SlugImageLoader(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void fetchImage(String url, final Callback requestCallback, Object imageLoaderExtra) {
        try {
            SlugLog.i(TAG, "start fetchImage");
            // The same url always maps to the same name, so a file cached for a url is found again
            // on later calls. The second argument is passed as null.
            String localFileName = SlugFile.getMd5FileName(url, null);
            String parentPath = SlugConfigService.getLocalCacheConfigPath(appContext);
            String filePath = parentPath + File.separator + localFileName;
            File localFile = new File(filePath);
            SlugLog.i(TAG, "localFile filePath:" + filePath);
            // Only a regular file counts as a cache hit; a directory with the same name falls
            // through to the network branch.
            if (localFile.isFile() && localFile.exists()) {
                SlugLog.i(TAG, "fetchImage from local, localFile:" + url);
                // Replaces the url with the absolute cache path, so the Glide load below reads
                // from disk instead of downloading.
                url = filePath;
            } else {
                SlugLog.i(TAG, "fetchImage from network, url:" + url);
            }

            // SimpleTarget is used as a raw type, so the resource arrives as Object and is told
            // apart by instanceof checks.
            Glide.with(appContext)
                    .load(url)
                    .into(new SimpleTarget() {
                        /**
                         * Called when the resource has been loaded.
                         *
                         * @param data  The loaded resource.
                         * @param glideAnimation The animation to run on the view.
                         */
                        @Override
                        public void onResourceReady(final Object data, GlideAnimation glideAnimation) {
                            try {
                                SlugLog.i(TAG, "start onResourceReady");
                                final HippyDrawable hippyTarget = new HippyDrawable();
                                // Only GifDrawable and GlideBitmapDrawable are handled; for any
                                // other resource type no callback is made.
                                if (data instanceof GifDrawable) {
                                    // A delay of 0 runs the task as soon as the timer thread is
                                    // free, which keeps the data copy off Glide's callback thread.
                                    mTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // A GIF hands over its encoded bytes from getData,
                                            // while the bitmap branch hands over the decoded
                                            // Bitmap.
                                            hippyTarget.setData(((GifDrawable) data).getData());
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    requestCallback.onRequestSuccess(hippyTarget);
                                                }
                                            });

                                        }
                                    }, 0);
                                } else if (data instanceof GlideBitmapDrawable) {
                                    mTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            hippyTarget.setData(((GlideBitmapDrawable) data).getBitmap());
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    requestCallback.onRequestSuccess(hippyTarget);
                                                }
                                            });
                                        }
                                    }, 0);
                                }
                            } catch (Exception ex) {
                                // An exception while building the drawable is only logged, and
                                // requestCallback receives neither success nor failure.
                                SlugLog.e(TAG, ex);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // The error drawable is ignored; Hippy receives only Glide's
                            // exception.
                            requestCallback.onRequestFail(e, null);
                        }
                    });
        } catch (Exception e) {
            // A failure before the Glide request is made is reported as a failed request.
            SlugLog.e(TAG, e);
            // A failure before the Glide request is made, such as the cache path lookup throwing,
            // is reported through the same fail callback that Glide uses.
            requestCallback.onRequestFail(e, null);
        }
    }
}
