// Stand-in for the outside browser SDK's CookieSyncManager: sync() writes the cookies of the system
// web view to storage through android.webkit.CookieManager.flush().
package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.CookieManager;

public final class CookieSyncManager {

    private static CookieSyncManager instance;

    private CookieSyncManager() {
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("createInstance() must be called before getInstance()");
        }
        return instance;
    }

    public void sync() {
        CookieManager.getInstance().flush();
    }
}
