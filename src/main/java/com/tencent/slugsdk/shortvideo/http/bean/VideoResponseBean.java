/*
 * Turns the data object of one feed answer into VideoInfo entries in the list's order, each with
 * its bullet comments sorted by time. data must not be null. A missing or non-array "list" yields
 * an empty list, and absent fields keep the opt defaults: "" for text, 0 for numbers, false for
 * liked.
 */
package com.tencent.slugsdk.shortvideo.http.bean;

import com.tencent.slugsdk.danmu.bean.ChatMsg;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The videos of one page of the feed: data.list[{content_id, vid, mode, title, author, avatar,
 * cover, width, height, like_count, share_count, liked, danmu[{text, time, type}]}].
 */
public class VideoResponseBean {
    public List<VideoInfo> videoInfoList = new ArrayList<>();

    public VideoResponseBean(JSONObject data) {
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            VideoInfo info = new VideoInfo();
            // optString returns "" when the key is absent, so every text field stays non-null.
            info.videoId = item.optString("content_id");
            info.vid = item.optString("vid");
            info.mode = item.optInt("mode");
            info.title = item.optString("title");
            info.userName = item.optString("author");
            info.userAvatar = item.optString("avatar");
            info.coverUrl = item.optString("cover");
            info.width = item.optInt("width");
            info.height = item.optInt("height");
            info.likeCount = item.optInt("like_count");
            info.shareCount = item.optInt("share_count");
            info.liked = item.optBoolean("liked");
            JSONArray danmu = item.optJSONArray("danmu");
            // A video without a "danmu" array keeps an empty comment list.
            for (int j = 0; danmu != null && j < danmu.length(); j++) {
                ChatMsg msg = new ChatMsg(danmu.optJSONObject(j).optString("text"));
                msg.time = danmu.optJSONObject(j).optLong("time");
                msg.type = danmu.optJSONObject(j).optInt("type");
                info.chatMsgList.add(msg);
            }
            // Long.compare avoids the overflow a subtraction of two longs could hit, and the
            // stable sort keeps comments with equal times in the server's order.
            Collections.sort(info.chatMsgList, new Comparator<ChatMsg>() {
                @Override
                public int compare(ChatMsg a, ChatMsg b) {
                    return Long.compare(a.time, b.time);
                }
            });
            videoInfoList.add(info);
        }
    }
}
