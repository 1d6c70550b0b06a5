// Stand-in for the outside browser SDK's DownloadListener: told when the page starts a download;
// the WebView stand-in hands it on to android.webkit.DownloadListener.
package com.tencent.smtt.sdk;

public interface DownloadListener {

    void onDownloadStart(String url, String userAgent, String contentDisposition,
                         String mimetype, long contentLength);
}
