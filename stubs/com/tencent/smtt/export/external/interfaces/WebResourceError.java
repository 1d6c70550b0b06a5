// Stand-in for the outside browser SDK's WebResourceError: a load error handed to WebViewClient;
// the WebView stand-in builds it from android.webkit's.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {

    int getErrorCode();

    CharSequence getDescription();
}
