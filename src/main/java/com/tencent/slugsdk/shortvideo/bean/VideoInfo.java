package com.tencent.slugsdk.shortvideo.bean;

import com.tencent.slugsdk.danmu.bean.ChatMsg;
import com.tencent.slugsdk.shortvideo.ShortVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * One video of the feed, as the backend lists it, plus the player that shows it.
 */
public class VideoInfo {
    /** The player's video id. */
    public String vid = "";
    public String title = "";
    /** The backend's content id, used by like, share and the reports. */
    public String videoId = "";
    public String userName = "";
    public String userAvatar = "";
    public String coverUrl = "";
    /** 1: the game's own video pool; any other value: the partner site (2 shows its source line). */
    public int mode;
    public int width;
    public int height;
    public int likeCount;
    public int shareCount;
    public boolean liked;
    public ShortVideoPlayer shortVideoPlayer;
    /** The video's bullet comments, sorted by time. */
    public List<ChatMsg> chatMsgList = new ArrayList<>();
}
