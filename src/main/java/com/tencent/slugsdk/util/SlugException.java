package com.tencent.slugsdk.util;

/**
 * A failure inside the SDK's own helpers.
 */
public class SlugException extends Exception {
    public SlugException(String message) {
        super(message);
    }

    public SlugException(Throwable cause) {
        super(cause);
    }
}
