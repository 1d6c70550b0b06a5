// Stand-in for the outside browser SDK's ValueCallback: receives a value, such as a script's result
// or the files picked in a file chooser.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {

    void onReceiveValue(T value);
}
