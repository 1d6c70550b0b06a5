// Stand-in for BaseReq of the messaging app's open SDK: the base type of a request sent with
// IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
