// Stand-in for the game's sign-in SDK (MSDK 3), a sign-in service that is not rebuilt: it holds the
// player that the game signed in (only the example and the tests sign one in) and hands that login
// to the SDK's open call.
package com.tencent.msdk.api;

import android.net.Uri;

public class WGPlatform {
    private static LoginRet login;

    /** The game's sign-in: the player with this open id on this platform (1 WeChat, 2 QQ). */
    public static synchronized void signIn(String openId, int platform) {
        login = new LoginRet();
        login.open_id = openId;
        login.platform = platform;
    }

    /** Fills record with the signed-in player's login; with nobody signed in it stays empty. */
    public static synchronized void WGGetLoginRecord(LoginRet record) {
        if (login != null) {
            record.open_id = login.open_id;
            record.platform = login.platform;
        }
    }

    /** The url with the player's login added to its query, or as it is with nobody signed in. */
    public static synchronized String WGGetEncodeUrl(String url) {
        if (login == null) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("openid", login.open_id)
                .appendQueryParameter("login_platform", String.valueOf(login.platform)).build().toString();
    }
}
