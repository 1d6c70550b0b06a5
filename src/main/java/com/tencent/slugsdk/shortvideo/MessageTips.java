/*
 * Overlays playback status on a RelativeLayout: a 152 dp centered button, a message text placed
 * below it, and a Loading spinner, all added when the object is constructed. updatePlayStatus
 * switches between these by status code, showing the pause or retry icon with text, the spinner
 * alone, or nothing. Button taps go to the TipsButtonCallback set through setButtonCallback.
 * destroy removes each piece from the parent and nulls it, so updatePlayStatus must not be called
 * afterwards.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

public class MessageTips {

    private final String TAG = "MessageTips";
    private RelativeLayout parentView;
    private TextView toast;
    private TextView messageView;
    private ImageView tipsButton;
    private Loading playerLoading;
    private Context context;
    private TipsButtonCallback callback;

    public interface TipsButtonCallback {
        public void okCallback();
    }


    public MessageTips(Context context,RelativeLayout parentView) {
        try {
            SlugLog.i(TAG,"start MessageTips");
            this.context = context;
            this.parentView = parentView;
            initMessageView();
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    private void initMessageView() {
        try {
            SlugLog.i(TAG,"start initMessageView");
            tipsButton = new ImageView(context);
            tipsButton.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams btnLayoutParams = SlugUtil.getRelativeWrapLayoutParams();
            btnLayoutParams.width = SlugUtil.densityPx(context,152);
            btnLayoutParams.height = SlugUtil.densityPx(context,152);
            btnLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tipsButton.setImageResource(R.drawable.slugsdk_svideo_btn_pause);
            // A generated id is needed so messageView can be placed BELOW the button by referring
            // to that id.
            tipsButton.setId(View.generateViewId());
            tipsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback!=null) {
                        callback.okCallback();
                    }
                }
            });
            parentView.addView(tipsButton,btnLayoutParams);


            messageView = new TextView (context);
            messageView.setVisibility(View.INVISIBLE);
            // Initial text only; updatePlayStatus replaces it for statuses 0 and 2.
            messageView.setText("当前非WiFi网络，继续观看将产生流量费用");
            messageView.setTextColor(SlugUtil.HextoColor("#ffffffff"));
            messageView.setTextSize(16);
            RelativeLayout.LayoutParams toastParams = SlugUtil.getRelativeWrapLayoutParams();
            toastParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            toastParams.addRule(RelativeLayout.BELOW,tipsButton.getId());
            // topMargin is raw pixels, unlike the button size, which is converted from dp.
            toastParams.topMargin = 10;
            parentView.addView(messageView,toastParams);
            // The spinner is started right away, so it spins from construction until a status
            // other than 3 hides it.
            playerLoading = addLoading(parentView);

        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Status 0 shows the pause icon with fixed text, 2 shows the retry icon with the caller's
     * message, 3 shows only the spinner, and 1 hides all three; any other value leaves the overlay
     * unchanged.
     */
    public void updatePlayStatus(int status,String message) {
        switch(status) {
            case 0:
                tipsButton.setVisibility(View.VISIBLE);
                tipsButton.setImageResource(R.drawable.slugsdk_svideo_btn_pause);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText("视频已暂停，点击开始");
                // hide takes effect here because addLoading already called show, which created the
                // spinner's animator.
                playerLoading.hide();
                break;
            case 2:
                tipsButton.setVisibility(View.VISIBLE);
                tipsButton.setImageResource(R.drawable.slugsdk_svideo_error_retry);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
                playerLoading.hide();
                break;
            case 3:
                tipsButton.setVisibility(View.INVISIBLE);
                messageView.setVisibility(View.INVISIBLE);
                playerLoading.show();
                break;
            case 1:
                tipsButton.setVisibility(View.INVISIBLE);
                messageView.setVisibility(View.INVISIBLE);
                playerLoading.hide();
                break;
            default:
                break;
        }
    }

    public void setButtonCallback(TipsButtonCallback cb){
        try {
            SlugLog.i(TAG,"start setCallback");
            callback  = cb;
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
    }



    private Loading addLoading(RelativeLayout parent) {
        Loading loading =null;
        try {
            SlugLog.i(TAG,"start addLoading");
            loading =new Loading(context, parent);
            loading.show();
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
        return loading;
    }

    public void destroy() {
        if(playerLoading != null) {
            // Loading.destroy ends its animator and removes its image from the same parent.
            playerLoading.destroy();
            playerLoading =null;
        }
        if(parentView != null) {
            if(toast != null) {
                parentView.removeView(toast);
                toast = null;
            }
            if(messageView != null) {
                parentView.removeView(messageView);
                messageView = null;
            }
            if(tipsButton != null) {
                // The drawable is cleared before removal so the view no longer holds the icon.
                tipsButton.setImageDrawable(null);
                parentView.removeView(tipsButton);
                tipsButton = null;
            }
            // Dropping the parent makes a second destroy skip all view removal.
            parentView = null;
        }
    }
}
