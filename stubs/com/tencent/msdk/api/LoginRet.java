// Stand-in for the game's sign-in SDK (MSDK 3), a sign-in service that is not rebuilt: the login
// record that WGPlatform.WGGetLoginRecord fills, with the fields that SlugWebAdapter reads.
package com.tencent.msdk.api;

public class LoginRet {
    public String open_id = "";
    /** 1 WeChat, 2 QQ, 0 nobody signed in. */
    public int platform;
}
