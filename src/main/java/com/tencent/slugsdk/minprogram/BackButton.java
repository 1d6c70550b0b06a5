/*
 * A floating image button that the user can drag around the screen and tap, where a tap reaches
 * the supplied callback only if the finger moved no more than 5 pixels on each axis between press
 * and release. The constructor decodes the embedded PNG, scales it to the screen density, makes
 * the button its own touch and click listener, starts hidden and registers itself as the static
 * instance. The static show, showDelayed and hide methods act on that latest instance and share
 * isShow, so a hide before a pending delayed show lands stops that show. Touch handling casts the
 * context to Activity to read the display size.
 */
package com.tencent.slugsdk.minprogram;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.tencent.slugsdk.util.SlugLog;

public class BackButton extends ImageButton implements View.OnTouchListener,
        View.OnClickListener {
    /**
     * Receives only the taps that the movement check in onTouch accepts as clicks.
     */
    public interface Callback {
        void onClick(View v);
    }

    private static final String TAG = "BackButton";

    /**
     * Delay in milliseconds before showDelayed makes the button visible.
     */
    private static final int TIMEOUT = 3000;

    /**
     * Most recently constructed button; each static method acts on it and returns early while it
     * is null.
     */
    private static BackButton instance;

    private Callback callback;

    /**
     * True while the button is visible or a delayed show is pending; hide clears it.
     */
    private boolean isShow;

    /**
     * Created by showDelayed with the no-argument constructor, so it runs its task on the Looper
     * of the thread that called showDelayed.
     */
    public static Handler backButtonHandler;

    private Context ctx;

    private static final int WEBVIEW_ID = 1;

    public BackButton(Context context, Callback callback) {
        super(context);
        try {
            // Set first so that static calls still reach this button if the image setup below
            // throws and is caught.
            instance = this;
            ctx = context;
            isClick = true;
            this.callback = callback;

            // set background color to transparent
            getBackground().setAlpha(0);
            byte[] decodedString = android.util.Base64.decode(BASE64IMG, Base64.DEFAULT);

            final float FACTOR = 3f;
            float scale = context.getResources().getDisplayMetrics().density;
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
                    decodedString.length);

            // Pixel size is 100 times density over 3, rounded by adding 0.5 before truncation:
            // density 3.0 gives 100, density 2.0 gives (int)(66.67 + 0.5) = 67.
            int size = (int) (100 * (scale / FACTOR) + 0.5f);
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
            this.setImageBitmap(bitmap);

            setOnTouchListener(this);
            setOnClickListener(this);
            // The button starts invisible until show or showDelayed reveals it.
            hide();

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void show() {
        if (instance == null) {
            return;
        }
        instance.isShow = true;
        instance.setVisibility(VISIBLE);
    }

    /**
     * Returns early if the button is shown or a show is already pending, so repeated calls post
     * one task until hide runs.
     */
    public static void showDelayed() {
        try {
            if (instance == null || instance.isShow) {
                return;
            }
            instance.isShow = true;
            backButtonHandler = new Handler();
            backButtonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checks the flag again when the task runs: a hide within the 3000 ms sets
                    // isShow false, and the task then exits without showing.
                    if (instance == null || !instance.isShow) {
                        return;
                    }
                    show();
                }
            }, TIMEOUT);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void hide() {
        try {
            if (instance == null) {
                return;
            }
            // Clearing the flag also voids any pending delayed show.
            instance.isShow = false;
            instance.setVisibility(INVISIBLE);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * lastX and lastY hold the raw position of the previous event for per-move deltas; downX and
     * downY keep the press position for the click test.
     */
    private int lastX = 0;
    private int lastY = 0;
    private int downX = 0;
    private int downY = 0;
    private boolean isClick;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            int action = event.getAction();
            // Real metrics give the full display size in pixels, used as the bounds the button is
            // clamped to while dragged.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) ctx).getWindowManager().getDefaultDisplay()
                    .getRealMetrics(dm);
            int maxWidth = dm.widthPixels;
            int maxHeight = dm.heightPixels;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = lastX;
                    downY = lastY;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Raw coordinates are relative to the screen, so the delta is not disturbed by
                    // the view moving under the finger.
                    final int dx = (int) event.getRawX() - lastX;
                    final int dy = (int) event.getRawY() - lastY;
                    int l = v.getLeft() + dx;
                    int r = v.getRight() + dx;
                    int t = v.getTop() + dy;
                    int b = v.getBottom() + dy;

                    // Each clamp keeps the view's size: left -10 with width 67 becomes 0..67;
                    // right 1100 with maxWidth 1080 becomes 1013..1080.
                    if (l < 0) {
                        l = 0;
                        r = v.getWidth();
                    }

                    if (r > maxWidth) {
                        r = maxWidth;
                        l = r - v.getWidth();
                    }

                    if (t < 0) {
                        t = 0;
                        b = v.getHeight();
                    }

                    if (b > maxHeight) {
                        b = maxHeight;
                        t = b - v.getHeight();
                    }
                    // Places the view directly by its edges rather than through its layout
                    // parameters.
                    v.layout(l, t, r, b);

                    // Stored so the next move is measured from this event, not from the press.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    // Still a click only if the release is within 5 pixels of the press on both
                    // axes: press at (100,100) and release at (104,103) is a click, release at
                    // (107,100) is a drag.
                    isClick = Math.abs((int) (event.getRawX() - downX)) > 5 ||
                            Math.abs((int) (event.getRawY() - downY)) > 5 ? false : true;
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Leaving the event unconsumed lets the ImageButton's own touch handling run and fire
        // onClick after ACTION_UP, by which time isClick has been set above.
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            if (isClick && null != callback) {
                callback.onClick(v);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /*
     * Base64-encoded PNG icon of the button.
     */
    private static final String BASE64IMG = "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyFpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChXaW5kb3dzKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDoyODI2NjcyNUZFM0UxMUU2OTQ0Q0UyMjk2RDY3ODBDMSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDoyODI2NjcyNkZFM0UxMUU2OTQ0Q0UyMjk2RDY3ODBDMSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjI4MjY2NzIzRkUzRTExRTY5NDRDRTIyOTZENjc4MEMxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjI4MjY2NzI0RkUzRTExRTY5NDRDRTIyOTZENjc4MEMxIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+jCVhnAAABENJREFUeNrsndtLk2Ecx99tzhllamQGRe6m6ZVBk4QUNEHvqtGFoHfd1N8U3XS4GF1Z86IhoS9lwSAvRKJ0QdqFzIxU8sCabv1+9Wys2MHNHZ7D9wNfeDcdjN+H533e33vY47DKw0HxUroonZQOSivFQ2mwzOKAEqdsUdYpq5QlygolVU5hS6GNMkTpE9sgP5uUCMUW2xUVcpJyizJg4AioxAiao4Qou5UQ0ksZp5xCbY/FDiVIeV/on1wF/uakTFDuUBpRz2PDNfRTWigf8s0vrgIfvk+5hjpWHD4IukRZoBweRQiPjHuUK6hd1eCj0guU+f9HSi4hE+IoClSX85TTlMVCQnrFnAFqt/vi3mUte/eUfWg7jhrVHK55cy4hARza1oV0j/ePkDOUftSmbvQLBxkhg0V6ElBdXMLBHyEOHFVJATtwsBCvhROFMsAOvCykG7WQhi6naOOBJH2JU3SMQJLunYW0oA7S0MJCPKiDNHhYCK4AykODEzWQCwiBEAAhEAIgBEIAhJSB2+12hEKhgeXl5UBPT4/0V0T5WsgDnWWEw+HB4eFhH7+ORqPffD7fc4wQCWQIId+lb9U1ljFEMi6n37NtOxoIBN5iDpFExujoqJ1IJFIQAhlmCtFBhjZCdJGhhRCdZCgvRDcZSgvRUYayQnSVoaQQnWUoJ0R3GUoJMUGGMkJMkcE0qCBjenp6iNBehvQjxDQZUgsxUYa0QkyVIa0QU2UwUl5T39/fv9vU1OTm7Y2NjZ9er/fZ3t5e0jIAKUdIJBJZSW+3t7c3T01NDfJuDELqxMjICO2l7M/p19x/cB9ighQphfBcQXPGrIlSpD3sNVWK1I2hiVKkP5dlmhQlTi5mSYnqLkWZ0+9Ciq27FKUuUJkgRblLuLpLUfImB52lKHsbkK5SlL5RTkcpyt9KqpsULW621kmKNo8j6CJFqwd2dJCi3SNtqkvR8incfFImJyf7IaTOUmZmZjJSfD7fWdm/N/+i8k1dpSSTSSsYDK76/f4T9DI1Njb2KhaL/ZL5O2v9Sw5oDAGEQAiAEAgBEAIgBELA0YQcoAzScMBC4qiDNMRZyDbqIA3bLCSGOkhDjIV8RR2kYZWFLKEO0rDEQr5QNlGLusMOVlgIP2ocQT3qDjtIpRtDG/1IffsP4SDTqfNwmUNd6sa79LSRfeokRNlFbWoO1zyzQED2kt0Jyg/KVdSopjzlyTyXEGbN+rvyZyfqVBPeUF5mv5FrUfuPlIsW1sitNguUx5RkMSFJ8c+8ivQ51K0qLFIeimnCKiaEOaTMU5qx+6o4rymP8rUZrgIfTAmT6xRepaYRtTwWO5QnlLCobU6Oejc4L6Z1m3LdwmLG5TR93Ge8EFIKUurt+W2UG5Q+SitqXZAt6+/pkFmrhHOF5T4vwZ/zUrrF5N8hZHmK7AZ1hOfbuCg67975csYn0VuU/JOEvwUYAIuLUB1MJrntAAAAAElFTkSuQmCC";

}
