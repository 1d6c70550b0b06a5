package com.tencent.slugsdk.danmu.bean;

/**
 * One bullet comment.
 */
public class ChatMsg {
    public String message;
    /** When it shows, in ms into the video. */
    public long time;
    /** 1 draws it with a yellow border. */
    public int type;

    public ChatMsg(String message) {
        this.message = message;
    }
}
