// Stand-in for IWXAPI of the messaging app's open SDK: the handle through which an app sends
// requests to the messaging app.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Returns whether the request was handed to the messaging app. */
    boolean sendReq(BaseReq req);
}
