// Stand-in for the outside social share SDK's service. Nothing is sent anywhere: a share is
// logged and kept in lastShare, and sign-in answers with the identity given by the system
// properties signin.openid, signin.nickname and signin.headurl (read at call time).
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

    private static final String TAG = "SocialService";

    /** What one directShare call shared. */
    public static class ShareRecord {
        public final SHARE_MEDIA platform;
        public final String text;
        public final String title;
        public final String targetUrl;
        /** The image's url/path, "res:" and its resource id, or null when there is none. */
        public final String image;
        /** The image's resource id, or 0. */
        public final int imageResId;

        public ShareRecord(SHARE_MEDIA platform, String text, String title, String targetUrl, UMImage image) {
            this.platform = platform;
            this.text = text;
            this.title = title;
            this.targetUrl = targetUrl;
            this.image = image != null ? image.toString() : null;
            this.imageResId = image != null ? image.getResId() : 0;
        }

        @Override
        public String toString() {
            return "share to " + platform + ": text=" + text + ", title=" + title
                    + ", targetUrl=" + targetUrl + ", image=" + image;
        }
    }

    /** The last share made through any service, or null. */
    public static volatile ShareRecord lastShare = null;

    private final SocializeEntity mEntity;
    private final SocializeConfig mConfig = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> mContents =
            new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private String mShareText;
    private UMImage mShareImage;
    /** True when a plain UMImage was set after the last share content: the newest image wins. */
    private boolean mImageIsNewest;

    UMSocialService(String descriptor) {
        mEntity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public SocializeEntity getEntity() {
        return mEntity;
    }

    /** Text for platforms that have no share content of their own. */
    public void setShareContent(String text) {
        mShareText = text;
    }

    /**
     * A share content replaces the earlier one for its platform; a UMImage is the image for
     * every platform until a share content with its own image is set again.
     */
    public void setShareMedia(UMediaObject media) {
        if (media instanceof BaseShareContent) {
            BaseShareContent content = (BaseShareContent) media;
            mContents.put(content.getTargetPlatform(), content);
            mImageIsNewest = false;
        } else if (media instanceof UMImage) {
            mShareImage = (UMImage) media;
            mImageIsNewest = true;
        }
    }

    /**
     * Shares at once to the platform: fields come from that platform's share content, then the
     * platform handler's title and target url, then the plain text and the newest image.
     */
    public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        BaseShareContent content = mContents.get(platform);
        UMSsoHandler handler = SocializeConfig.getHandler(platform);
        String text = mShareText;
        String title = handler != null ? handler.getTitle() : null;
        String targetUrl = handler != null ? handler.getTargetUrl() : null;
        UMImage image = mShareImage;
        if (content != null) {
            if (content.getShareContent() != null) {
                text = content.getShareContent();
            }
            if (content.getTitle() != null) {
                title = content.getTitle();
            }
            if (content.getTargetUrl() != null) {
                targetUrl = content.getTargetUrl();
            }
            if (content.getShareImage() != null && !mImageIsNewest) {
                image = content.getShareImage();
            }
        }
        ShareRecord record = new ShareRecord(platform, text, title, targetUrl, image);
        lastShare = record;
        Log.i(TAG, record.toString());
        if (listener != null) {
            listener.onComplete(platform, 200, mEntity);
        }
    }

    /** Signs in: completes with uid/openid when signin.openid is set, else is cancelled. */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        String openid = property("signin.openid");
        if (openid == null) {
            Log.i(TAG, "sign-in to " + platform + " cancelled: no signin.openid");
            listener.onCancel(platform);
            return;
        }
        Bundle value = new Bundle();
        value.putString("uid", openid);
        value.putString("openid", openid);
        Log.i(TAG, "sign-in to " + platform + " as " + openid);
        listener.onComplete(value, platform);
    }

    /** Answers 200 with openid, nickname and headimgurl when signin.openid is set, else -1 and null. */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        String openid = property("signin.openid");
        if (openid == null) {
            listener.onComplete(-1, null);
            return;
        }
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("openid", openid);
        info.put("nickname", orEmpty(property("signin.nickname")));
        info.put("headimgurl", orEmpty(property("signin.headurl")));
        listener.onComplete(200, info);
    }

    private static String property(String name) {
        String value = System.getProperty(name);
        return value == null || value.length() == 0 ? null : value;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
