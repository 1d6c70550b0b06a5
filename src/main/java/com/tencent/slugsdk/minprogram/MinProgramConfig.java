package com.tencent.slugsdk.minprogram;

/**
 * What the opening call handed on, kept for the mini program's pages in this process.
 */
public class MinProgramConfig {
    // <外部文件目录>/Download/miniprogramZip，未设置时为null
    public static String localminiprogramDir;
    public static String msdkLoginInfo;
    public static String openPageInitParams;
}
