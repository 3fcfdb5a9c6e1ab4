// Stand-in for the outside social share SDK: common part of the per-platform share contents.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent implements UMediaObject {

    private String mShareContent;
    private String mTitle;
    private String mTargetUrl;
    private UMImage mShareImage;

    /** The platform this content is for. */
    public abstract SHARE_MEDIA getTargetPlatform();

    public void setShareContent(String text) {
        mShareContent = text;
    }

    public String getShareContent() {
        return mShareContent;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setShareMedia(UMImage image) {
        mShareImage = image;
    }

    public UMImage getShareImage() {
        return mShareImage;
    }
}
