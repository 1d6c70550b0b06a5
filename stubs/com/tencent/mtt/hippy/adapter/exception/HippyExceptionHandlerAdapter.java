// Stand-in for the maker's JS UI engine: the host's handler of script and native errors
// (com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter).
package com.tencent.mtt.hippy.adapter.exception;

import com.tencent.mtt.hippy.common.HippyJsException;

public interface HippyExceptionHandlerAdapter {
    void handleJsException(HippyJsException exception);

    void handleNativeException(Exception exception, boolean isDump);

    void handleBackgroundTracing(String details);
}
