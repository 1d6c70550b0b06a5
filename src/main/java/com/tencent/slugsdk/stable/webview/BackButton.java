/*
 * A floating image button whose picture is decoded from an embedded base64 PNG, scaled to the
 * screen density, and which starts hidden. It can be dragged around inside its parent, and only a
 * tap that moved 5 px or less on each axis is passed on to the Callback. The static show,
 * showDelayed and hide methods act on the last constructed button through the shared instance
 * field and the isShow flag. showDelayed makes the button visible TIMEOUT ms later unless hide
 * runs first. addViewToGroup puts the button in a SlugLayout's RelativeLayout, anchored to the
 * bottom-right of the view with id 1.
 */
package com.tencent.slugsdk.stable.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.util.SlugLog;

/**
 * 返回主页按钮
 */
public class BackButton extends ImageButton implements View.OnTouchListener,View.OnClickListener {

    private static final String TAG = "BackButton";
    // base64图片字符串 这是原图
    private static final String BASE64IMG = "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyFpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChXaW5kb3dzKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDoyODI2NjcyNUZFM0UxMUU2OTQ0Q0UyMjk2RDY3ODBDMSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDoyODI2NjcyNkZFM0UxMUU2OTQ0Q0UyMjk2RDY3ODBDMSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjI4MjY2NzIzRkUzRTExRTY5NDRDRTIyOTZENjc4MEMxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjI4MjY2NzI0RkUzRTExRTY5NDRDRTIyOTZENjc4MEMxIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+jCVhnAAABENJREFUeNrsndtLk2Ecx99tzhllamQGRe6m6ZVBk4QUNEHvqtGFoHfd1N8U3XS4GF1Z86IhoS9lwSAvRKJ0QdqFzIxU8sCabv1+9Wys2MHNHZ7D9wNfeDcdjN+H533e33vY47DKw0HxUroonZQOSivFQ2mwzOKAEqdsUdYpq5QlygolVU5hS6GNMkTpE9sgP5uUCMUW2xUVcpJyizJg4AioxAiao4Qou5UQ0ksZp5xCbY/FDiVIeV/on1wF/uakTFDuUBpRz2PDNfRTWigf8s0vrgIfvk+5hjpWHD4IukRZoBweRQiPjHuUK6hd1eCj0guU+f9HSi4hE+IoClSX85TTlMVCQnrFnAFqt/vi3mUte/eUfWg7jhrVHK55cy4hARza1oV0j/ePkDOUftSmbvQLBxkhg0V6ElBdXMLBHyEOHFVJATtwsBCvhROFMsAOvCykG7WQhi6naOOBJH2JU3SMQJLunYW0oA7S0MJCPKiDNHhYCK4AykODEzWQCwiBEAAhEAIgBEIAhJSB2+12hEKhgeXl5UBPT4/0V0T5WsgDnWWEw+HB4eFhH7+ORqPffD7fc4wQCWQIId+lb9U1ljFEMi6n37NtOxoIBN5iDpFExujoqJ1IJFIQAhlmCtFBhjZCdJGhhRCdZCgvRDcZSgvRUYayQnSVoaQQnWUoJ0R3GUoJMUGGMkJMkcE0qCBjenp6iNBehvQjxDQZUgsxUYa0QkyVIa0QU2UwUl5T39/fv9vU1OTm7Y2NjZ9er/fZ3t5e0jIAKUdIJBJZSW+3t7c3T01NDfJuDELqxMjICO2l7M/p19x/cB9ighQphfBcQXPGrIlSpD3sNVWK1I2hiVKkP5dlmhQlTi5mSYnqLkWZ0+9Ciq27FKUuUJkgRblLuLpLUfImB52lKHsbkK5SlL5RTkcpyt9KqpsULW621kmKNo8j6CJFqwd2dJCi3SNtqkvR8incfFImJyf7IaTOUmZmZjJSfD7fWdm/N/+i8k1dpSSTSSsYDK76/f4T9DI1Njb2KhaL/ZL5O2v9Sw5oDAGEQAiAEAgBEAIgBELA0YQcoAzScMBC4qiDNMRZyDbqIA3bLCSGOkhDjIV8RR2kYZWFLKEO0rDEQr5QNlGLusMOVlgIP2ocQT3qDjtIpRtDG/1IffsP4SDTqfNwmUNd6sa79LSRfeokRNlFbWoO1zyzQED2kt0Jyg/KVdSopjzlyTyXEGbN+rvyZyfqVBPeUF5mv5FrUfuPlIsW1sitNguUx5RkMSFJ8c+8ivQ51K0qLFIeimnCKiaEOaTMU5qx+6o4rymP8rUZrgIfTAmT6xRepaYRtTwWO5QnlLCobU6Oejc4L6Z1m3LdwmLG5TR93Ge8EFIKUurt+W2UG5Q+SitqXZAt6+/pkFmrhHOF5T4vwZ/zUrrF5N8hZHmK7AZ1hOfbuCg67975csYn0VuU/JOEvwUYAIuLUB1MJrntAAAAAElFTkSuQmCC";
    // 延迟显示的时间
    private static final int TIMEOUT = 3000;

    /**
     * Same id value that SlugLayout uses, so both anchor to the sibling view whose id is 1.
     */
    private static final int WEBVIEW_ID = 1;

    private Context ctx;
    // 上一个touch点X轴
    private int lastX = 0;
    // 上一个touch点Y轴
    private int lastY = 0;
    // 按下屏幕时的X轴position
    private int downX = 0;
    // 按下屏幕时的Y轴position
    private int downY = 0;

    // 鉴别点击事件还是拖动事件
    private boolean isClick;

    /**
     * Static slot that each constructor overwrites, so the static methods always act on the most
     * recently built button and keep it reachable.
     */
    private static BackButton instance;
    // 回调函数
    private Callback callback;

    /**
     * Set true as soon as a show is requested, even while it is still pending, so repeated
     * showDelayed calls are ignored until hide clears it.
     */
    private boolean isShow;

    /**
     * Replaced on every effective showDelayed call; the no-argument Handler binds to the Looper of
     * the calling thread.
     */
    public static Handler backButtonHandler;

    public BackButton(Context context, Callback cb) {
        super(context);
        try {
            // Assigned first so the hide() call at the end of this constructor acts on this
            // button.
            instance = this;
            ctx = context;
            isClick = true;
            callback = cb;
            // Makes the default button background fully transparent, so only the bitmap is seen.
            getBackground().setAlpha(0);
            byte[] decode = Base64.decode(BASE64IMG, Base64.DEFAULT);
            // 获取像素密度
            float scale = ctx.getResources().getDisplayMetrics().density / 3;
            Bitmap bmp = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            int pix = (int) (100 * scale + 0.5f);
            setImageBitmap(Bitmap.createScaledBitmap(bmp, pix, pix, true));
            // Both listeners are needed: onTouch moves the view and decides isClick, and onClick
            // acts on that decision.
            setOnTouchListener(this);
            this.setOnClickListener(this);
            hide();
        } catch (Exception e) {
            // Any failure here is only logged, so the button may exist without an image or
            // listeners.
            SlugLog.e(TAG, e);
        }

    }

    /**
     * Shows the button at once and cancels nothing, so a show already posted by showDelayed still
     * runs later and does no harm.
     */
    public static void show() {
        if (instance == null) return;
        instance.isShow = true;
        instance.setVisibility(View.VISIBLE);
    }

    public static void showDelayed() {
        try {
            if (instance == null || instance.isShow) return;
            instance.isShow = true;
            // A show still pending from an earlier call is dropped, so the button waits the full
            // delay from this call.
            if (backButtonHandler != null) backButtonHandler.removeCallbacksAndMessages(null);
            backButtonHandler = new Handler();
            backButtonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checking isShow again means a hide() during the delay makes this posted show
                    // do nothing.
                    if(instance != null && instance.isShow) {
                        show();
                    }
                }
            }, TIMEOUT);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Clearing isShow here lets a later showDelayed schedule again and voids any show still
     * pending.
     */
    public static void hide() {
        try {
            if (instance == null) return;
            instance.isShow = false;
            instance.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    public void addViewToGroup(SlugLayout layout) {
        try {
            // Wrap-content size with the button's bottom and right edges aligned to the id-1 view,
            // which places it in that view's bottom-right corner.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, WEBVIEW_ID);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, WEBVIEW_ID);
            layout.getView().addView(this, layoutParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // The button is kept inside its parent, whose coordinates layout() takes.
            final int widthPixels = ((View) v.getParent()).getWidth();
            final int heightPixels = ((View) v.getParent()).getHeight();

            switch (event.getAction()) {
                // 按下
                case MotionEvent.ACTION_DOWN:
                    // lastX and lastY track the previous event for the move deltas, while downX
                    // and downY keep the press point for the click test on release.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;

                    // 移动view
                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;
                    // 左边界突破
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }
                    // 右边界突破
                    if (right > widthPixels) {
                        right = widthPixels;
                        left = right - v.getWidth();
                    }
                    // 上边界突破
                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }
                    // 下边界突破
                    if (bottom > heightPixels) {
                        bottom = heightPixels;
                        top = bottom - v.getHeight();
                    }

                    // Sets the position directly, without changing the layout params.
                    v.layout(left, top, right, bottom);

                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                // 移动后松开
                case MotionEvent.ACTION_UP:
                    // A release within 5 px of the press point on both axes counts as a click: a
                    // move of 3 px in X and 4 px in Y gives true, while 6 px in either axis gives
                    // false.
                    isClick = !(Math.abs((int) (event.getRawX() - downX)) > 5 || Math.abs((int) (event.getRawY() - downY)) > 5);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
        // Returning false lets the view's own touch handling go on, so pressed state and the click
        // that triggers onClick still happen after the isClick update on release.
        return false;
    }

    // 点击事件回调
    @Override
    public void onClick(View v) {
        try {
            // Drags that end on the button also produce a platform click, and this isClick check
            // is what filters them out.
            if (isClick && callback != null) {
                callback.onClick(v);
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    // 回调接口
    public interface Callback {
        public void onClick(View v);
    }

}
