/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk): WeChat itself is a host program that
 * cannot be had here. Written for this project with only the members the app calls: a request
 * is handed to the WeChat app (package com.tencent.mm) as an intent when it is installed, and
 * its answer comes back through handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
                resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                Intent intent = new Intent().setComponent(new ComponentName(WECHAT_PACKAGE, ENTRY));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("_wxapi_appid", appId);
                intent.putExtra("_wxapi_basereq_transaction", req.transaction);
                if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                    intent.putExtra("_wxapi_sendmessagetowx_req_scene", send.scene);
                    if (send.message != null) {
                        intent.putExtra("_wxobject_title", send.message.title);
                        intent.putExtra("_wxobject_description", send.message.description);
                        intent.putExtra("_wxobject_thumbdata", send.message.thumbData);
                        if (send.message.mediaObject != null) {
                            intent.putExtra("_wximageobject_imagePath", send.message.mediaObject.imagePath);
                        }
                    }
                }
                context.startActivity(intent);
                return true;
            }
        };
    }
}
