// Stand-in for the outside browser SDK's ConsoleMessage: a console line from the page, handed to
// WebChromeClient.onConsoleMessage; the WebView stand-in builds it from android.webkit's.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {

    /** Same names as android.webkit.ConsoleMessage.MessageLevel, so a level maps by name. */
    enum MessageLevel { TIP, LOG, WARNING, ERROR, DEBUG }

    MessageLevel messageLevel();

    String message();

    String sourceId();

    int lineNumber();
}
