// Stand-in for the outside social share SDK: base of the per-platform handlers. A handler only
// keeps its default title and target url; addToSocialSDK registers it for its platform.
package com.umeng.socialize.sso;

import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    private String mTitle;
    private String mTargetUrl;

    /** The platform this handler serves. */
    public abstract SHARE_MEDIA getPlatform();

    /** Default title for shares to this platform whose content sets none. */
    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Default target url for shares to this platform whose content sets none. */
    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void addToSocialSDK() {
        SocializeConfig.registerHandler(this);
        Log.d("SocialService", "handler added for " + getPlatform());
    }
}
