/*
 * Shows a draggable image button decoded from an embedded Base64 image and placed at the
 * bottom-right of the view with ID 1 inside a SlugLayout. Each constructor stores itself in the
 * static instance, so the static show, hide and showDelayed act on the most recently built button.
 * The touch listener drags the button within its parent and marks whether the gesture moved more
 * than 5 px; onClick forwards to the callback only when it did not. The button starts hidden.
 */
package com.tencent.slugsdk.newest.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.util.SlugLog;

public class BackButton extends ImageButton implements View.OnTouchListener, View.OnClickListener {

    public interface  Callback{
        public void onClick(View view);
    }

    private static final String TAG="BackButton";
    private boolean isShow;
    /**
     * Last button constructed; the static methods do nothing while it is null.
     */
    private static BackButton instance;
    private int lastX = 0;
    private int lastY = 0;
    private int downX = 0;
    private int downY = 0;
    private boolean isClick;
    private Context ctx;

    private static final String BASE64IMG="iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyFpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChXaW5kb3dzKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDoyODI2NjcyNUZFM0UxMUU2OTQ0Q0UyMjk2RDY3ODBDMSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDoyODI2NjcyNkZFM0UxMUU2OTQ0Q0UyMjk2RDY3ODBDMSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjI4MjY2NzIzRkUzRTExRTY5NDRDRTIyOTZENjc4MEMxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjI4MjY2NzI0RkUzRTExRTY5NDRDRTIyOTZENjc4MEMxIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+jCVhnAAABENJREFUeNrsndtLk2Ecx99tzhllamQGRe6m6ZVBk4QUNEHvqtGFoHfd1N8U3XS4GF1Z86IhoS9lwSAvRKJ0QdqFzIxU8sCabv1+9Wys2MHNHZ7D9wNfeDcdjN+H533e33vY47DKw0HxUroonZQOSivFQ2mwzOKAEqdsUdYpq5QlygolVU5hS6GNMkTpE9sgP5uUCMUW2xUVcpJyizJg4AioxAiao4Qou5UQ0ksZp5xCbY/FDiVIeV/on1wF/uakTFDuUBpRz2PDNfRTWigf8s0vrgIfvk+5hjpWHD4IukRZoBweRQiPjHuUK6hd1eCj0guU+f9HSi4hE+IoClSX85TTlMVCQnrFnAFqt/vi3mUte/eUfWg7jhrVHK55cy4hARza1oV0j/ePkDOUftSmbvQLBxkhg0V6ElBdXMLBHyEOHFVJATtwsBCvhROFMsAOvCykG7WQhi6naOOBJH2JU3SMQJLunYW0oA7S0MJCPKiDNHhYCK4AykODEzWQCwiBEAAhEAIgBEIAhJSB2+12hEKhgeXl5UBPT4/0V0T5WsgDnWWEw+HB4eFhH7+ORqPffD7fc4wQCWQIId+lb9U1ljFEMi6n37NtOxoIBN5iDpFExujoqJ1IJFIQAhlmCtFBhjZCdJGhhRCdZCgvRDcZSgvRUYayQnSVoaQQnWUoJ0R3GUoJMUGGMkJMkcE0qCBjenp6iNBehvQjxDQZUgsxUYa0QkyVIa0QU2UwUl5T39/fv9vU1OTm7Y2NjZ9er/fZ3t5e0jIAKUdIJBJZSW+3t7c3T01NDfJuDELqxMjICO2l7M/p19x/cB9ighQphfBcQXPGrIlSpD3sNVWK1I2hiVKkP5dlmhQlTi5mSYnqLkWZ0+9Ciq27FKUuUJkgRblLuLpLUfImB52lKHsbkK5SlL5RTkcpyt9KqpsULW621kmKNo8j6CJFqwd2dJCi3SNtqkvR8incfFImJyf7IaTOUmZmZjJSfD7fWdm/N/+i8k1dpSSTSSsYDK76/f4T9DI1Njb2KhaL/ZL5O2v9Sw5oDAGEQAiAEAgBEAIgBELA0YQcoAzScMBC4qiDNMRZyDbqIA3bLCSGOkhDjIV8RR2kYZWFLKEO0rDEQr5QNlGLusMOVlgIP2ocQT3qDjtIpRtDG/1IffsP4SDTqfNwmUNd6sa79LSRfeokRNlFbWoO1zyzQED2kt0Jyg/KVdSopjzlyTyXEGbN+rvyZyfqVBPeUF5mv5FrUfuPlIsW1sitNguUx5RkMSFJ8c+8ivQ51K0qLFIeimnCKiaEOaTMU5qx+6o4rymP8rUZrgIfTAmT6xRepaYRtTwWO5QnlLCobU6Oejc4L6Z1m3LdwmLG5TR93Ge8EFIKUurt+W2UG5Q+SitqXZAt6+/pkFmrhHOF5T4vwZ/zUrrF5N8hZHmK7AZ1hOfbuCg67975csYn0VuU/JOEvwUYAIuLUB1MJrntAAAAAElFTkSuQmCC";

    /**
     * Shared by all callers of showDelayed; replaced on each delayed show.
     */
    public static Handler backButtonHandler;

    /**
     * Delay before a delayed show, in milliseconds.
     */
    private static final int TIMEOUT=3*1000;
    private Callback callback;

    /**
     * ID of the sibling view whose bottom and right edges the button aligns to.
     */
    private static final int WEBVIEW_ID = 1;

    public BackButton(Context context, Callback callback){
        super(context);
        try{
            instance=this;
            ctx=context;
            // Starts true so a click with no preceding touch sequence still reaches the callback.
            this.isClick=true;
            this.callback=callback;
            // A zero-alpha background leaves only the bitmap visible.
            this.getBackground().setAlpha(0);
            byte[] bytes=Base64.decode(BASE64IMG,Base64.DEFAULT);
            // The image is sized for density 3: at density 2.0, scale is 0.667 and scalePix
            // becomes (int)(66.7 + 0.5) = 67 px per side.
            float scale=ctx.getResources().getDisplayMetrics().density/3.0f;
            Bitmap bitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Adding 0.5 before the int cast rounds to the nearest pixel.
            int scalePix=(int)(scale*100+0.5f);
            bitmap=Bitmap.createScaledBitmap(bitmap,scalePix,scalePix,true);
            this.setImageBitmap(bitmap);
            this.setOnTouchListener(this);
            this.setOnClickListener(this);
            // Acts on this button, because instance was set to this above.
            this.hide();
        }catch(Exception e){
            SlugLog.e(TAG,e);
        }
    }

    public static void show(){
        if(instance==null)return;
        instance.isShow=true;
        instance.setVisibility(View.VISIBLE);
    }

    public static void showDelayed(){
        try{
            if(instance==null||instance.isShow)return;
            // Set before the delay, so repeated calls during the wait return early, and a hide
            // during the wait clears it so the runnable skips the show.
            instance.isShow=true;
            // A show still pending from an earlier call is dropped, so the button waits the full
            // delay from this call.
            if(backButtonHandler!=null)backButtonHandler.removeCallbacksAndMessages(null);
            // A handler built this way posts to the calling thread's Looper, so this must run on a
            // thread that has one.
            backButtonHandler=new Handler();
            backButtonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the show if hide ran or instance was cleared during the delay.
                    if(instance==null||!instance.isShow)return;
                    show();
                }
            },TIMEOUT);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    public static void hide(){
        try{
            if(instance==null)return;
            instance.isShow=false;
            instance.setVisibility(View.INVISIBLE);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    public void addViewToGroup(SlugLayout layout) {
        try{
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_BOTTOM,WEBVIEW_ID);
            params.addRule(RelativeLayout.ALIGN_RIGHT,WEBVIEW_ID);
            layout.getView().addView(this,params);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try{
            int maxX=0,maxY=0;
            // The button is kept inside its parent, whose coordinates layout() takes.
            maxX=((View)view.getParent()).getWidth();
            maxY=((View)view.getParent()).getHeight();
            switch (event.getAction()) {
                //获取控件距离上下左右的初始距离
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates keep deltas correct while the view itself moves under
                    // the finger.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    // The press position is kept separately for the click test on release.
                    downX=lastX;
                    downY=lastY;
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Movement since the previous event, not since the press.
                    int dx =(int) event.getRawX() - lastX;
                    int dy =(int) event.getRawY() - lastY;

                    int left = view.getLeft() + dx;
                    int top = view.getTop() + dy;
                    int right = view.getRight() + dx;
                    int bottom = view.getBottom() + dy;

                    //设置不能出界
                    if (left < 0) {
                        left = 0;
                        right = left + view.getWidth();
                    }

                    if (right > maxX) {
                        right = maxX;
                        left = right - view.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + view.getHeight();
                    }

                    if (bottom > maxY) {
                        bottom = maxY;
                        top = bottom - view.getHeight();
                    }
                    // Moves the view by setting its bounds directly, without changing its layout
                    // params.
                    view.layout(left, top, right, bottom);
                    //将当前坐标设置为移动后的起始坐标
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    // More than 5 px of movement on either axis counts as a drag; a press at
                    // (200,300) released at (203,304) is still a click.
                    if(Math.abs((int)(event.getRawX()-downX))>5||Math.abs((int)(event.getRawY()-downY))>5){
                        isClick=false;
                    }else{
                        isClick=true;
                    }
                    break;
            }
        }catch(Exception e){
            SlugLog.e(TAG,e);
        }
        // Returning false lets the button's own touch handling run, which is what leads to onClick
        // after release.
        return false;
    }

    @Override
    public void onClick(View view) {
        try{
            // isClick was set on the preceding ACTION_UP, so a drag suppresses the callback.
            if(isClick){
                if(callback!=null){
                    callback.onClick(view);
                }
            }
        }catch(Exception e){
            SlugLog.e(TAG,e);
        }
    }
}
