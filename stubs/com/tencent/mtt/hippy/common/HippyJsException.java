// Stand-in for the maker's JS UI engine: an error thrown by the page's script, with its stack
// (com.tencent.mtt.hippy.common.HippyJsException).
package com.tencent.mtt.hippy.common;

public class HippyJsException extends RuntimeException {
    private final String stack;

    public HippyJsException(String message, String stack) {
        super(message);
        this.stack = stack;
    }

    public String getStack() {
        return stack;
    }
}
