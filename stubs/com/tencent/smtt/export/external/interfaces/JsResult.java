// Stand-in for the outside browser SDK's JsResult: the answer to a page's alert or confirm dialog;
// the WebView stand-in hands it on to android.webkit.JsResult.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {

    void confirm();

    void cancel();
}
