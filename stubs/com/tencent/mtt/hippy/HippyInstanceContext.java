// Stand-in for the maker's JS UI engine: the context of one page, wrapping the host Activity
// (com.tencent.mtt.hippy.HippyInstanceContext).
package com.tencent.mtt.hippy;

import android.content.Context;
import android.content.ContextWrapper;

public class HippyInstanceContext extends ContextWrapper {
    public HippyInstanceContext(Context base) {
        super(base);
    }
}
