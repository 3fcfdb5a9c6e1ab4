// Stand-in for the outside messenger open SDK (com.tencent.mm.sdk): makes the API object. No
// messenger app is ever present, so no intent carries a result: handleIntent logs and returns
// false without calling the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Log.d("WXAPI", "no messenger result in " + intent + " (app id " + appId + ")");
                return false;
            }
        };
    }
}
