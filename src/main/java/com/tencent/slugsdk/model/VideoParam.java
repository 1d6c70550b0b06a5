package com.tencent.slugsdk.model;

/**
 * What to play: the video's id on its platform, the definition, and whether to loop.
 */
public class VideoParam {
    public String vid;
    public int platform;
    public String videoDefine;
    public boolean loopback;
}
