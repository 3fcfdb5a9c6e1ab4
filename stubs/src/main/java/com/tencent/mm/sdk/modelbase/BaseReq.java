// Stand-in for the outside messenger open SDK (com.tencent.mm.sdk): a request from the
// messenger app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
