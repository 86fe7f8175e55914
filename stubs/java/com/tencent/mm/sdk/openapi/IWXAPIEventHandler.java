/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk): WeChat itself is a host program that
 * cannot be had here. Written for this project with only the members the app calls: a request
 * is handed to the WeChat app (package com.tencent.mm) as an intent when it is installed, and
 * its answer comes back through handleIntent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
