// Stand-in for the outside browser SDK's WebResourceRequest: the request handed to WebViewClient;
// the WebView stand-in builds it from android.webkit's.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {

    Uri getUrl();

    boolean isForMainFrame();
}
