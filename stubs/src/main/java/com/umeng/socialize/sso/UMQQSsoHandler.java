// Stand-in for the outside social share SDK: the handler for the QQ platform. The app id and
// key are only kept.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {

    private final String mAppId;
    private final String mAppKey;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.QQ;
    }
}
