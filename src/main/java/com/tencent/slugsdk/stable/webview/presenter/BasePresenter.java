package com.tencent.slugsdk.stable.webview.presenter;

/**
 * A presenter bound to the view it drives.
 */
public abstract class BasePresenter<V> {
    private final V view;

    protected BasePresenter(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
