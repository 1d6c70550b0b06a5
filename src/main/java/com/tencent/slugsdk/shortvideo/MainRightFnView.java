/*
 * Shows a vote button and a share button with their counts for one video. newInstance inflates the
 * layout and is the only path that looks up the child views; a view built by a constructor alone
 * has null children, so setData would throw on it. Share clicks go to the callback, and
 * shareSuccess raises the shown share count. Vote clicks toggle the local like state, update the
 * icon and count at once, and then send a vote request and a like or unlike report through
 * ShortVideoRequest without reading any response.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.shortvideo.http.ShortVideoRequest;
import com.tencent.slugsdk.util.SlugLog;

public class MainRightFnView extends RelativeLayout implements View.OnClickListener{

    private static final String TAG = "MainRightFnView";
    private RelativeLayout rlVote;
    private RelativeLayout rlShare;
    private TextView tvVote;
    private TextView tvShare;
    private ImageView ivVote;

    private boolean isLike;
    private String videoId;
    /**
     * Minimum gap in milliseconds between two vote clicks for the second one to count.
     */
    private final long  MAX_CLICK_DURATION = 300;
    private long lastClickTime;
    private int likeCount;
    private int shareCount;

    private mainFunctionClick callback;

    public interface mainFunctionClick {
        void shareButtonClick();
        void showVoteAnimation(View v, int action);
    }

    public MainRightFnView(Context context) {
        super(context);
    }

    public MainRightFnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainRightFnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    static public MainRightFnView newInstance(Context context,String videoId,boolean isLike, int likeCount,int shareCount) {
        // The layout's root has to be a MainRightFnView or this cast fails; with a null parent no
        // layout params come from a container, so the caller supplies them when adding the view.
        MainRightFnView view = (MainRightFnView) LayoutInflater.from(context).inflate(R.layout.slugsdk_svideo_play_right_view,null);
        view.initView(videoId,isLike,likeCount,shareCount);
        return view;
    }


    private void initView(String videoId,boolean isLike, int likeCount,int shareCount) {
        try {
            SlugLog.i(TAG,"start MainRightFnView");
            rlVote = this.findViewById(R.id.sVideoVote);
            rlShare = this.findViewById(R.id.sVideoShare);
            tvVote = this.findViewById(R.id.sVideoVoteText);
            tvShare = this.findViewById(R.id.sVideoShareText);
            ivVote = this.findViewById(R.id.sVideoVoteImg);
            setData(videoId,isLike,likeCount,shareCount);
            rlShare.setOnClickListener(this);
            rlVote.setOnClickListener(this);
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
    }


    public void  setCallback(mainFunctionClick callback) {
        this.callback = callback;
    }

    public void setData(String videoId,boolean isLike,int likeCount,int shareCount) {
        this.videoId = videoId;
        this.isLike = isLike;
        this.likeCount = likeCount;
        this.shareCount = shareCount;
        // The vote icon shows isLike; both counts go through ShortVideoUtil.countFormat for
        // display.
        int resId = isLike?R.drawable.slugsdk_svideo_vote_select:R.drawable.slugsdk_svideo_vote_unselect;
        ivVote.setBackgroundResource(resId);
        tvVote.setText(ShortVideoUtil.countFormat(likeCount));
        tvShare.setText(ShortVideoUtil.countFormat(shareCount));
    }

    public void shareSuccess() {
        // Only the local count grows; this method sends no request.
        this.shareCount++;
        tvShare.setText(ShortVideoUtil.countFormat(shareCount));


    }

    @Override
    public void onClick(View v) {
        try {
            SlugLog.i(TAG,"start MainRightFnView button click");
            if(v.getId()==R.id.sVideoShare && callback != null) {

                    callback.shareButtonClick();

            }

            if(v.getId()==R.id.sVideoVote) {
                // uptimeMillis does not follow changes to the wall clock, so setting the clock
                // cannot make the measured gap negative or huge.
                long  currentTime = SystemClock.uptimeMillis();
                long duration = currentTime - lastClickTime;
                // lastClickTime is updated even for clicks that are then ignored, so a steady run
                // of taps under 300 ms apart keeps being ignored; the first click passes because
                // lastClickTime starts at 0 and uptime is normally far past 300 ms.
                lastClickTime = currentTime;
                // ignore rapid repeated clicks
                if(duration < MAX_CLICK_DURATION) {
                    return;
                }

                isLike = !isLike;

                // The animation callback runs only when turning the vote on; removing a vote shows
                // no animation.
                if(isLike && callback != null) {
                    callback.showVoteAnimation(v,1);
                }

                int resId = isLike?R.drawable.slugsdk_svideo_vote_select:R.drawable.slugsdk_svideo_vote_unselect;
                ivVote.setBackgroundResource(resId);
                if(isLike) {
                    ++likeCount;
                }else {
                    --likeCount;
                }
                // Clamps at zero: starting from likeCount 0 with isLike true, removing the vote
                // would give -1 and shows 0 instead.
                if(likeCount < 0) {
                    likeCount = 0;
                }
                tvVote.setText(ShortVideoUtil.countFormat(likeCount));
                // Sent with the new isLike after the view has already changed; nothing here reads
                // a response, so the icon and count keep their new values whatever the server
                // returns.
                ShortVideoRequest.videoVoteGet(videoId,isLike,null);

                if(!isLike) {
                    ShortVideoRequest.userReportGet("unlike","",videoId,"","",null);
                }else {
                    ShortVideoRequest.userReportGet("like","",videoId,"","",null);
                }
            }
        }catch(Exception e) {
            SlugLog.e(TAG,e);
        }
    }


}
