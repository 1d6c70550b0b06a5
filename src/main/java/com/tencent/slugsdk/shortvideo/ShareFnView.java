/*
 * Builds a full-size overlay that holds a black panel pinned to the right edge, with four share
 * targets stacked down it: WeChat chat, WeChat Moments, QQ and Qzone. Tapping the overlay outside
 * the panel hides it. Tapping a target first checks that its client app is installed, then
 * notifies the listener and builds a share JSON whose link carries the current video's fields. It
 * then asks the server for a stag and sends the share on either outcome, and it also sends a
 * separate user-action report. The click handlers read the videoInfo field at tap time, so show()
 * decides which video later taps share.
 */
package com.tencent.slugsdk.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.gameAdapter.GameAdapterManager;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.shortvideo.http.ShortVideoRequest;
import com.tencent.slugsdk.shortvideo.view.ShortVideoToast;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugShare;
import com.tencent.slugsdk.util.SlugUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ShareFnView extends RelativeLayout {
    private static final String TAG = "ShareFnView";
    private Context context;
    private Activity act;

    private OnShareListener listener;
    private VideoInfo videoInfo;
    private RelativeLayout shareViewWrap;
    private RelativeLayout shareInerWrap;
    /**
     * Both URLs come from the game adapter once, when the view is constructed, so later adapter
     * changes do not reach an existing view.
     */
    private final String shareUrl = GameAdapterManager.getInstance().getAdapter().getShareUrl();
    private final String shareIconUrl = GameAdapterManager.getInstance().getAdapter().getShareIconUrl();

    /**
     * Holds the most recently added tile, so that the next addShareItem call can place its tile
     * BELOW this one.
     */
    private RelativeLayout addedShareItem;

    public ShareFnView(Context context, Activity act, final VideoInfo videoInfo,
                       ViewGroup parentview, OnShareListener shareListener) {
        super(context);
        try {
            SlugLog.i(TAG, "start ShareFnView");
            this.context = context;
            this.act = act;
            this.videoInfo = videoInfo;
            this.listener = shareListener;
            bindOverLayEvent();
            shareViewWrap = new RelativeLayout(context);
            // Right padding starts at 12dp, matching the left. It grows by the notch height only
            // when the activity held by SlugWebActivity's weak reference is still alive and
            // reports a notch screen.
            int paddingRight = SlugUtil.dpToPx(context, 12);
            if (SlugWebActivity.weakReference.get() != null && SlugNotchScreen
                    .isNotchScreen(SlugWebActivity.weakReference.get())) {
                paddingRight += SlugNotchScreen.getNotchHeight(context);
            }
            shareViewWrap.setPadding(SlugUtil.dpToPx(context, 12), 0, paddingRight, 0);
            // The panel wraps its width, fills the full height and sits at the top-right corner of
            // the overlay.
            LayoutParams layoutParams = SlugUtil.getRelativeWrapLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            shareViewWrap.setBackgroundColor(SlugUtil.HextoColor("#FF000000"));
            addView(shareViewWrap, layoutParams);
            // Because the panel has its own click listener, taps on it are consumed here and never
            // reach the overlay's listener, which would hide the view.
            shareViewWrap.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {

                    SlugLog.i(TAG, "start shareViewWrap click ");
                }
            });

            shareInerWrap = new RelativeLayout(context);
            LayoutParams shareParams = SlugUtil.getRelativeWrapLayoutParams();
            // The inner column is 588 densityPx units tall and centered vertically, and the tiles
            // are stacked inside it.
            shareParams.height = SlugUtil.densityPx(context, 588);
            shareParams.addRule(RelativeLayout.CENTER_VERTICAL);
            shareViewWrap.addView(shareInerWrap, shareParams);

            // Call order sets the top-to-bottom order. Each itemType string must match a case in
            // shareToQQWX and getReportItemType, or a tap sends nothing and is reported as "-1".
            addShareItem(new ShareItemInfo("微信", R.drawable.slugsdk_svideo_share_wechat, "", "wx"));
            addShareItem(new ShareItemInfo("朋友圈", R.drawable.slugsdk_svideo_share_friends, "", "wxFriend"));
            addShareItem(new ShareItemInfo("QQ", R.drawable.slugsdk_svideo_share_qq, "", "qq"));
            addShareItem(new ShareItemInfo("QQ空间", R.drawable.slugsdk_svideo_share_qzone, "", "qzone"));
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
    }

    /**
     * Describes one tile: its label, its drawable resource and the itemType key that later selects
     * the share channel and the report code.
     */
    private class ShareItemInfo {
        public String title;
        public int res;
        public String shareUrl;
        public String itemType;

        public ShareItemInfo(String title, int res, String shareUrl, String itemType) {
            this.title = title;
            this.res = res;
            this.shareUrl = shareUrl;
            this.itemType = itemType;
        }
    }

    /**
     * Adds a "scene" value to json in place and passes it to the matching sender. "wx" and "qq"
     * use scene 2, while "wxFriend" and "qzone" use scene 1. Any other type sends nothing.
     */
    private void shareToQQWX(JSONObject json, String type) {
        try {
            SlugLog.i(TAG, "start shareToQQWX，json：" + json.toString());
            switch (type) {
                case "wx":
                    json.put("scene", 2);
                    SlugShare.sendToWeixin(json, act);
                    break;
                case "wxFriend":
                    json.put("scene", 1);
                    SlugShare.sendToWeixin(json, act);
                    break;
                case "qq":
                    json.put("scene", 2);
                    SlugShare.sendToQQ(json, act);
                    break;
                case "qzone":
                    json.put("scene", 1);
                    SlugShare.sendToQQ(json, act);
                    break;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Builds one 130x136 tile, an icon with its label underneath, and appends it to the inner
     * column below the previously added tile.
     */
    private void addShareItem(final ShareItemInfo itemInfo) {
        try {
            SlugLog.i(TAG, "start addShareItem");
            RelativeLayout shareItem = new RelativeLayout(context);
            LayoutParams itemParams = SlugUtil.getRelativeWrapLayoutParams();
            itemParams.width = SlugUtil.densityPx(context, 130);
            itemParams.height = SlugUtil.densityPx(context, 136);
            itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // The first tile has no anchor, so it sits at the top. Each later tile goes BELOW the
            // previous one, with a 20-pixel top margin in raw pixels.
            if (addedShareItem != null) {
                itemParams.addRule(RelativeLayout.BELOW, addedShareItem.getId());
                itemParams.topMargin = 20;
            }
            addedShareItem = shareItem;
            // The tile needs an id because the next call's BELOW rule refers to it.
            shareItem.setId(generateViewId());

            shareItem.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    try {
                        SlugLog.i(TAG, "start share icon click，" + " count:" + videoInfo.shareCount);
                        // Install checks use the package name and return before the listener is
                        // called, so a missing app produces only a toast.
                        if (("wxFriend".equals(itemInfo.itemType) || "wx".equals(itemInfo.itemType)) && !SlugUtil
                                .appInstalled(context, "com.tencent.mm")) {
                            ShortVideoToast.getInstance().show("未安装微信，请安装最新版微信");
                            return;
                        }
                        if (("qq".equals(itemInfo.itemType) || "qzone".equals(itemInfo.itemType)) && !SlugUtil
                                .appInstalled(context, "com.tencent.mobileqq")) {
                            ShortVideoToast.getInstance().show("未安装QQ，请安装最新版QQ");
                            return;
                        }
                        // onSuccess fires before the link is built or anything is sent, so it does
                        // not confirm that the share went out.
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        final JSONObject json = new JSONObject();
                        // type is 1 only when mode is 1; any other mode, for example 2, gives
                        // type=11. Title, cover and author are URL-encoded, but videoId and vid
                        // are appended raw.
                        final String targetUrl = shareUrl + "?content_id=" + videoInfo.videoId + "&vid=" + videoInfo.vid + "&type=" +
                                (videoInfo.mode != 1 ? 11 : 1) + "&" + "title=" + URLEncoder
                                .encode(videoInfo.title) + "&cover=" + URLEncoder.encode(videoInfo.coverUrl) +
                                "&author=" + URLEncoder.encode(videoInfo.userName);
                        json.put("title", videoInfo.title);
                        json.put("desc", "");
                        json.put("url", targetUrl);
                        // The share image is the adapter's fixed icon URL, not the video's cover.
                        json.put("imgUrl", shareIconUrl);
                        SlugLog.i(TAG, itemInfo.title + ", shareCount:" + videoInfo.shareCount + " videoid:" + videoInfo.videoId);
                        // json is captured by both callbacks, so the share is sent whether the
                        // stag request succeeds or fails.
                        ShortVideoRequest.shareSTAGGet(videoInfo.videoId, new ShortVideoRequest.RequestCallback() {
                            @Override
                            public void successCallback(JSONObject data) {
                                try {
                                    SlugLog.i(TAG, "report share success，data:" + data);
                                    // The share goes out with stag appended only when the reply
                                    // holds one. Without it, the url goes out without stag.
                                    if (data != null && data.has("stag")) {
                                        String stag = data.getString("stag");
                                        json.put("url", targetUrl + "&stag=" + stag);
                                    }
                                    shareToQQWX(json, itemInfo.itemType);
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                }
                            }

                            @Override
                            public void failedCallback(String errorStr) {
                                try {
                                    SlugLog.e(TAG, "report share failed");
                                    shareToQQWX(json, itemInfo.itemType);
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                }
                            }
                        });

                        // The report is sent right after the stag request starts, without waiting
                        // for it, and it passes no callback.
                        ShortVideoRequest.userReportGet("share", getReportItemType(itemInfo.itemType), videoInfo.videoId, "",
                                "", null);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            shareInerWrap.addView(shareItem, itemParams);
            ImageView itemIcon = new ImageView(context);
            LayoutParams iconParams = SlugUtil.getRelativeWrapLayoutParams();
            iconParams.width = SlugUtil.densityPx(context, 76);
            iconParams.height = SlugUtil.densityPx(context, 76);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            itemIcon.setImageResource(itemInfo.res);
            // The icon needs an id so the title's BELOW rule can place the label under it.
            itemIcon.setId(generateViewId());
            shareItem.addView(itemIcon, iconParams);

            TextView itemTitle = new TextView(context);
            LayoutParams titleParams = SlugUtil.getRelativeWrapLayoutParams();
            titleParams.width = LayoutParams.MATCH_PARENT;
            // This 8 is in raw pixels, unlike the densityPx sizes used for the tile and icon.
            titleParams.topMargin = 8;
            titleParams.addRule(RelativeLayout.BELOW, itemIcon.getId());
            itemTitle.setText(itemInfo.title);
            itemTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            itemTitle.setTextSize(12);
            itemTitle.setTextColor(SlugUtil.HextoColor("#FF8C9094"));
            shareItem.addView(itemTitle, titleParams);
        } catch (Exception e) {
            SlugLog.i(TAG, "addShareItem error" + e.getMessage());
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Maps a share key to its report code: "wx" to "1", "wxFriend" to "2", "qq" to "3" and "qzone"
     * to "4". Unknown keys give "-1", and a null key makes the String switch throw
     * NullPointerException.
     */
    private String getReportItemType(String itemType) {
        switch (itemType) {
            case "wx":
                return "1";
            case "wxFriend":
                return "2";
            case "qq":
                return "3";
            case "qzone":
                return "4";
        }
        return "-1";
    }

    /**
     * Called once per tap that passes the install check, before the share is sent.
     */
    interface OnShareListener {
        void onSuccess();
    }

    /**
     * Only swaps the video and makes the overlay visible; the tiles are not rebuilt, because they
     * read videoInfo at tap time.
     */
    public void show(VideoInfo video) {
        this.videoInfo = video;
        setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the view's layout space while hiding it.
     */
    public void hide() {
        try {
            SlugLog.i(TAG, "start SlugSVideoShare hide ");
            setVisibility(INVISIBLE);
        } catch (Exception exception) {
            SlugLog.e(TAG, exception);
        }
    }

    /**
     * Makes any tap on the overlay that the panel does not consume hide the overlay.
     */
    private void bindOverLayEvent() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }
}
