// Stand-in for the outside browser SDK's JsPromptResult: the answer to a page's prompt dialog;
// the WebView stand-in hands it on to android.webkit.JsPromptResult.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {

    void confirm(String result);
}
