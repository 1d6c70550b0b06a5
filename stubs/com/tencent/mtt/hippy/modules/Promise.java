// Stand-in for the maker's JS UI engine: the answer to a call from the page's script
// (com.tencent.mtt.hippy.modules.Promise). The caller implements it to receive the value.
package com.tencent.mtt.hippy.modules;

public interface Promise {
    void resolve(Object value);
}
