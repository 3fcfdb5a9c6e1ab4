// Stand-in for the outside social share SDK: the handler for the WEIXIN platform, or for
// WEIXIN_CIRCLE once setToCircle(true) is called. The app id and secret are not used.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private boolean mToCircle = false;

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    /** true makes this handler serve WEIXIN_CIRCLE instead of WEIXIN. */
    public void setToCircle(boolean toCircle) {
        mToCircle = toCircle;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return mToCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
