package com.tencent.slugsdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Hands a share (title, text, link and image) to the WeChat or QQ app with Android's share intent.
 * For WeChat, scene 1 goes to Moments and any other scene to a chat; a QQ share, to a chat or to
 * Qzone, goes to the QQ app.
 */
public class SlugShare {
    private static final String TAG = "SlugShare";

    public static void sendToWeixin(JSONObject data, Activity activity) {
        Intent intent = shareIntent(data);
        intent.setComponent(new ComponentName("com.tencent.mm", data.optInt("scene") == 1
                ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        send(intent, activity);
    }

    public static void sendToQQ(JSONObject data, Activity activity) {
        Intent intent = shareIntent(data);
        intent.setPackage("com.tencent.mobileqq");
        send(intent, activity);
    }

    private static Intent shareIntent(JSONObject data) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, data.optString("title"));
        intent.putExtra(Intent.EXTRA_TEXT, data.optString("desc") + "\n" + data.optString("url"));
        String imgUrl = data.optString("imgUrl");
        if (SlugUtil.strNotEmpty(imgUrl)) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imgUrl));
        }
        return intent;
    }

    private static void send(Intent intent, Activity activity) {
        try {
            SlugLog.i(TAG, "share " + intent);
            activity.startActivity(intent);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
