/*
 * Holds the page settings in one instance per process, which only newSlugConfig creates;
 * getInstance returns null before that. Callers fill the fields through setters and read them back
 * later. initMsdkInfo has to run before isWxInstalled and isQqInstalled can report anything but
 * false. The video getters return fixed values and read no field.
 */
package com.tencent.slugsdk.config;

import android.content.Context;
import android.graphics.Color;

import com.tencent.slugsdk.BuildConfig;
import com.tencent.slugsdk.util.SlugUtil;

/**
 * The settings of the page being opened, one instance for the process. newSlugConfig keeps an
 * existing instance, so a second screen does not lose what the first one set.
 */
public class SlugConfig {
    public static boolean isTest = false;

    /**
     * Written only by newSlugConfig under the class lock. getInstance reads it without the lock.
     */
    private static SlugConfig instance;

    private final Context context;
    private String qqAppId;
    private String wxAppId;
    private boolean initedService;
    private String openId;
    // 1 微信, 2 QQ, 0 其他
    private int loginPlatformType;
    // 2 竖屏, 3 跟随传感器, 其他为横屏
    private int defaultOrientation = 3;
    private String jumpClassName;
    private boolean finishShouldSendMsgToGame;
    private String unityGameObjectName;
    private String unityMethodName;
    /**
     * Starts at white, the same value getDefaultBackgroundColor returns, so a caller can reset to
     * it.
     */
    private int backgroundColor = Color.WHITE;
    /**
     * Starts true, so pages use the newest web view until setNewVersionSDK(false) is called.
     */
    private boolean newVersionSDK = true;
    private boolean wxInstalled;
    private boolean qqInstalled;

    /**
     * Stores the application context rather than the one passed in, so the process-wide instance
     * does not keep a short-lived activity alive.
     */
    private SlugConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call creates the instance. A later call, even with another context, leaves
     * the existing instance and its settings unchanged.
     */
    public static synchronized void newSlugConfig(Context context) {
        if (instance == null) {
            instance = new SlugConfig(context);
        }
    }

    public static SlugConfig getInstance() {
        return instance;
    }

    /**
     * Reads which of the login platforms' apps are installed on this device.
     */
    public void initMsdkInfo() {
        // These two flags are set only here and only once per call. They are a snapshot and do not
        // notice an app installed or removed afterwards until this method runs again.
        wxInstalled = SlugUtil.appInstalled(context, "com.tencent.mm");
        qqInstalled = SlugUtil.appInstalled(context, "com.tencent.mobileqq");
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public void setInitedService(boolean initedService) {
        this.initedService = initedService;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getLoginPlatformType() {
        return loginPlatformType;
    }

    public void setLoginPlatformType(int loginPlatformType) {
        this.loginPlatformType = loginPlatformType;
    }

    public int getDefaultOrientation() {
        return defaultOrientation;
    }

    public void setDefaultOrientation(int defaultOrientation) {
        this.defaultOrientation = defaultOrientation;
    }

    public String getJumpClassName() {
        return jumpClassName;
    }

    public void setJumpClassName(String jumpClassName) {
        this.jumpClassName = jumpClassName;
    }

    public boolean getFinishShouldSendMsgToGame() {
        return finishShouldSendMsgToGame;
    }

    public void setFinishShouldSendMsgToGame(boolean finishShouldSendMsgToGame) {
        this.finishShouldSendMsgToGame = finishShouldSendMsgToGame;
    }

    public String getUnityGameObjectName() {
        return unityGameObjectName;
    }

    public void setUnityGameObjectName(String unityGameObjectName) {
        this.unityGameObjectName = unityGameObjectName;
    }

    public String getUnityMethodName() {
        return unityMethodName;
    }

    public void setUnityMethodName(String unityMethodName) {
        this.unityMethodName = unityMethodName;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Always returns white, whatever setBackgroundColor has stored.
     */
    public int getDefaultBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * Comes from the build configuration, not from any setter.
     */
    public String getSdkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public boolean isNewVersionSDK() {
        return newVersionSDK;
    }

    /**
     * false opens pages with the stable web view instead of the newest one.
     */
    public void setNewVersionSDK(boolean newVersionSDK) {
        this.newVersionSDK = newVersionSDK;
    }

    public boolean isWxInstalled() {
        return wxInstalled;
    }

    public boolean isQqInstalled() {
        return qqInstalled;
    }

    // This build leaves the video SDK out (BuildConfig.USE_VIDEO_SDK), so it has no key.
    public String getVideoKey() {
        return null;
    }

    /**
     * Always 0, like the other video getters, which return fixed values.
     */
    public int getVideoPlatForm() {
        return 0;
    }

    public String getVideoStdForm() {
        return null;
    }
}
