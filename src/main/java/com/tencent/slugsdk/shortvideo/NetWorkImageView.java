/*
 * An ImageView that loads its bitmap from a URL off the main thread and reports failures as short
 * toasts. Worker code never touches the view directly: results are posted as messages to a Handler
 * created in the constructor, and its handleMessage either sets the bitmap or shows a toast,
 * depending on the message code. The one-argument setImageURL downloads with HttpURLConnection on
 * a ThreadPoolManager thread; the two-argument form hands the download to SlugUtil.setImageURL and
 * also reports the outcome to the caller's listener.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.slugsdk.util.ThreadPoolManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkImageView extends ImageView {

    private Handler handler;
    private Context ctx;
    private final  String TAG= "NetWorkImageView";

    public NetWorkImageView(Context context) {
        super(context);
        try {
            SlugLog.i(TAG,"start NetWorkImageView");
            ctx = context;
            // The no-argument Handler binds to the Looper of the thread that builds the view,
            // normally the main thread, so setImageBitmap and the toasts run there.
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    switch(msg.what){
                        case GET_DATA_SUCCESS:
                            Bitmap bm = (Bitmap) msg.obj;
                            setImageBitmap(bm);
                            // Clearing obj lets the recycled Message drop its reference to the
                            // bitmap.
                            msg.obj=null;
                            break;
                        case NETWORK_ERROR:
                            Toast.makeText(ctx, "网络连接失败", Toast.LENGTH_SHORT).show();
                            break;
                        case SERVER_ERROR:
                            Toast.makeText(ctx, "服务器发生错误", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }

            };
        }catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Message codes shared by both download paths and the handler; the handler ignores any other
     * code.
     */
    private static final int GET_DATA_SUCCESS = 1;
    private static final int NETWORK_ERROR = 2;
    private static final int SERVER_ERROR = 3;

    /*
     * 获取网络图片资源
     */
    public void setImageURL(final String path){
        try {
            SlugLog.i(TAG,"start ");
            ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    try {
                        URL url = new URL(path);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        // The 10 s limit covers connecting only; reading the body uses the
                        // connection's default read timeout.
                        conn.setConnectTimeout(10000);
                        int code = conn.getResponseCode();
                        // Only HTTP 200 counts as success; any other status, such as 404 or 204,
                        // posts SERVER_ERROR.
                        if (code == 200) {
                            is = conn.getInputStream();
                            // If the body is not a decodable image, decodeStream returns null, and
                            // the handler then clears the image instead of reporting an error.
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            //成功获取图片
                            Message msg = Message.obtain();
                            msg.obj = bitmap;
                            msg.what = GET_DATA_SUCCESS;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(SERVER_ERROR);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            });
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    public interface OnImageUrlListener{

        void onSuccess(Bitmap bitmap);

        void onFail(int code);

    }

    public void setImageURL(final String url, final NetWorkImageView.OnImageUrlListener listener) {

        try {
            SlugUtil.setImageURL(url,new SlugUtil.OnImageUrlListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    // The caller's listener is told first; the view itself is updated later
                    // through the handler.
                    if(listener!=null) {
                        listener.onSuccess(bitmap);
                    }

                    Message msg = Message.obtain();
                    msg.obj = bitmap;
                    msg.what = GET_DATA_SUCCESS;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFail(int code) {
                    if(listener!=null) {
                        listener.onFail(code);
                    }
                    // A code of -1 from SlugUtil is treated as a network failure, and every other
                    // code as a server error.
                    if(code == -1) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }else {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                }
            });
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    public void destroy() {
        // Only clears the shown bitmap; a download that is already running still posts its result
        // afterwards.
        setImageBitmap(null);
    }

}
