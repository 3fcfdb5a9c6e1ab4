/*
 * Shows a bottom-anchored share dialog and sends text, a link and an image, or an image alone, to
 * one social target through the Umeng social SDK. showSharePop and showImageSharePop inflate the
 * same layout and call initConfig first. Each target button passes a string tag ("0" to "3") to
 * openShareBoard or openImageShareBoard, which fill the shared mController and call directShare.
 * mController, mPlatform and mUMImgBitmap are static, so every call reuses and overwrites them.
 * The open methods dereference mController, so initConfig must already have run.
 */
package com.rendalio.ppk20.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UmengShareUtil {

    /**
     * Key passed to UMServiceFactory.getUMSocialService in initConfig.
     */
    public static final String DESCRIPTOR = "com.umeng.share";

    /**
     * Target for the next directShare; only a recognised tag changes it, so an unknown tag reuses
     * the last target, or SINA before any.
     */
    private static SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;

    /**
     * Assigned only in initConfig; until that runs it is null and both open methods would throw on
     * it.
     */
    public static UMSocialService mController = null;

    /**
     * Rebuilt on every open call, then attached to every content object and to the controller
     * itself.
     */
    private static UMImage mUMImgBitmap = null;

    /**
     * The context is cast to Activity for the inflater, so a non-Activity context throws
     * ClassCastException. The buttons map wx_ll to tag "3", pyq_ll to "2", xlwb_ll to "1" and
     * qq_ll to "0".
     */
    public static void showSharePop(final Context context, final String contexnt, final String title, final String url, final String img) {
        initConfig(context);
        View shareView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_share, null);
        LinearLayout dialog_share_wx_ll = (LinearLayout) shareView.findViewById(R.id.dialog_share_wx_ll);
        LinearLayout dialog_share_pyq_ll = (LinearLayout) shareView.findViewById(R.id.dialog_share_pyq_ll);
        LinearLayout dialog_share_xlwb_ll = (LinearLayout) shareView.findViewById(R.id.dialog_share_xlwb_ll);
        LinearLayout dialog_share_qq_ll = (LinearLayout) shareView.findViewById(R.id.dialog_share_qq_ll);
        Button dialog_share_close_bt = (Button) shareView.findViewById(R.id.dialog_share_close_bt);
        // The window's attributes are changed only after show(), so the dialog is already on
        // screen when the width and gravity are applied.
        final AlertDialog show = new AlertDialog.Builder(context).setView(shareView).show();
        Window dialogWindow = show.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // MyApplication.sWidthPix sets the width, and BOTTOM gravity pins the dialog to the lower
        // edge.
        lp.width = MyApplication.sWidthPix;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        // Back and touches outside both close the dialog without sharing.
        show.setCancelable(true);
        show.setCanceledOnTouchOutside(true);
        dialog_share_wx_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengShareUtil.openShareBoard("3", contexnt, context, title, url, img);
                show.dismiss();
            }
        });

        dialog_share_pyq_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengShareUtil.openShareBoard("2", contexnt, context, title, url, img);
                show.dismiss();
            }
        });

        dialog_share_xlwb_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengShareUtil.openShareBoard("1", contexnt, context, title, url, img);
                show.dismiss();
            }
        });

        dialog_share_qq_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show.dismiss();
                UmengShareUtil.openShareBoard("0", contexnt, context, title, url, img);
            }
        });

        dialog_share_close_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show.dismiss();
            }
        });
    }

    /**
     * Runs on every dialog opening: fetches the service for DESCRIPTOR and re-registers the Sina,
     * QQ/QZone and both WeChat handlers. Passing "" gives the handlers an empty target URL; the
     * real link goes on the content objects built in openShareBoard.
     */
    public static void initConfig(Context context) {
        mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
        //新浪
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        //QQ或者QZone
        addQQQZonePlatform(context, "");
        //微信或者朋友圈
        addWXPlatform(context, "");
    }

    /**
     * 添加QQ和QZone平台支持
     */
    public static void addQQQZonePlatform(Context context, String url) {
        // The QQ and QZone handlers share one app id and key from string resources; the cast means
        // the context must be an Activity.
        String appId = ((Activity) context).getResources().getString(R.string.qq_app_id);
        String appKey = ((Activity) context).getResources().getString(R.string.qq_app_key);
        //添加QQ支持, 并且设置QQ分享内容的target url
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, appId, appKey);
        qqSsoHandler.setTargetUrl(url);
        // This fixed title is set on the QQ handler only, not on the QZone handler.
        qqSsoHandler.setTitle("好站点  手机开店，如此方便 !");
        qqSsoHandler.addToSocialSDK();

        //添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context, appId, appKey);
        qZoneSsoHandler.setTargetUrl(url);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 微信
     */
    public static void addWXPlatform(Context context, String url) {
        // The same app id and secret resources serve both WeChat handlers.
        String appid = ((Activity) context).getString(R.string.weixin_app_id);
        String appsecret = ((Activity) context).getString(R.string.weixin_app_secrt);
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(context, appid, appsecret);
        wxHandler.setTargetUrl(url);
        wxHandler.setTitle("优选会");
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context, appid, appsecret);
        wxCircleHandler.setTargetUrl(url);
        wxCircleHandler.setTitle("优选会!");
        // setToCircle(true) is the only setting that makes this second handler differ from the
        // first, apart from its title.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * Builds a content object for each of the five targets with the same text, URL and image,
     * registers them all on mController, then shares to the one target picked by tag. name becomes
     * the share text; title is the heading for every target except the circle one.
     */
    public static void openShareBoard(String tag, String name, Context context, String title, String url, String img) {

        String tvTitle;
        // A null or empty name falls back to a fixed default text, so the share text is never
        // empty.
        if ( name != null && !name.equals("") ) {
            tvTitle = name;
        } else {
            tvTitle = "要分享的默认内容";
        }
        mController.setShareContent(tvTitle);
        // A non-empty img is passed as a string to UMImage; a null or empty one falls back to the
        // app launcher icon.
        if ( img != null && !img.equals("") ) {
            mUMImgBitmap = new UMImage(context, img);
        } else {
            mUMImgBitmap = new UMImage(context, R.mipmap.ic_launcher);
        }
        //微信

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(tvTitle);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareMedia(mUMImgBitmap);
        mController.setShareMedia(weixinContent);
        //朋友圈
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(tvTitle);
        // The circle content takes tvTitle as its title, while the other targets take the title
        // argument.
        circleMedia.setTitle(tvTitle);
        circleMedia.setTargetUrl(url);
        circleMedia.setShareMedia(mUMImgBitmap);
        mController.setShareMedia(circleMedia);
        //QQ
        QQShareContent QQContent = new QQShareContent();
        QQContent.setShareContent(tvTitle);
        QQContent.setTitle(title);
        QQContent.setTargetUrl(url);
        QQContent.setShareMedia(mUMImgBitmap);
        mController.setShareMedia(QQContent);
        //QZone
        QZoneShareContent qzoneContent = new QZoneShareContent();
        qzoneContent.setShareContent(tvTitle);
        qzoneContent.setTitle(title);
        qzoneContent.setTargetUrl(url);
        qzoneContent.setShareMedia(mUMImgBitmap);
        mController.setShareMedia(qzoneContent);

        //设置sina微博平台分享内容
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(tvTitle);
        sinaShareContent.setTitle(title);
        sinaShareContent.setTargetUrl(url);
        sinaShareContent.setShareMedia(mUMImgBitmap);
        mController.setShareMedia(sinaShareContent);

        // 设置分享图片，参数2为图片的url地址
        mController.setShareMedia(mUMImgBitmap);
        //选择平台并直接分享
        if ( tag.equals("0") ) {
            mPlatform = SHARE_MEDIA.QZONE;
        } else if ( tag.equals("1") ) {
            mPlatform = SHARE_MEDIA.SINA;
        } else if ( tag.equals("2") ) {
            mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if ( tag.equals("3") ) {
            mPlatform = SHARE_MEDIA.WEIXIN;
        }
        // Both callbacks are empty, so the result of the share is not reported back to the caller.
        mController.directShare(context, mPlatform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {

            }
        });
    }


    /**
     * Same dialog and tag mapping as showSharePop, but every button calls openImageShareBoard with
     * only the image.
     */
    public static void showImageSharePop(final Context context, final String img) {
        initConfig(context);
        View shareView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_share, null);
        LinearLayout dialog_share_wx_ll = (LinearLayout) shareView.findViewById(R.id.dialog_share_wx_ll);
        LinearLayout dialog_share_pyq_ll = (LinearLayout) shareView.findViewById(R.id.dialog_share_pyq_ll);
        LinearLayout dialog_share_xlwb_ll = (LinearLayout) shareView.findViewById(R.id.dialog_share_xlwb_ll);
        LinearLayout dialog_share_qq_ll = (LinearLayout) shareView.findViewById(R.id.dialog_share_qq_ll);
        Button dialog_share_close_bt = (Button) shareView.findViewById(R.id.dialog_share_close_bt);
        final AlertDialog show = new AlertDialog.Builder(context).setView(shareView).show();
        Window dialogWindow = show.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = MyApplication.sWidthPix;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        show.setCancelable(true);
        show.setCanceledOnTouchOutside(true);
        dialog_share_wx_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengShareUtil.openImageShareBoard("3", context, img);
                show.dismiss();
            }
        });

        dialog_share_pyq_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengShareUtil.openImageShareBoard("2", context, img);
                show.dismiss();
            }
        });

        dialog_share_xlwb_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengShareUtil.openImageShareBoard("1", context, img);
                show.dismiss();
            }
        });

        dialog_share_qq_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengShareUtil.openImageShareBoard("0", context, img);
                show.dismiss();
            }
        });

        dialog_share_close_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show.dismiss();
            }
        });
    }

    /**
     * Sets only the image on mController and builds no per-target text or URL before calling
     * directShare. As in openShareBoard, an unknown tag keeps the previous mPlatform.
     */
    public static void openImageShareBoard(String tag, Context context, String img) {


        if ( img != null && !img.equals("") ) {
            mUMImgBitmap = new UMImage(context, img);
        } else {
            mUMImgBitmap = new UMImage(context, R.mipmap.ic_launcher);
        }
        // 设置分享图片，参数2为图片的url地址
        mController.setShareMedia(mUMImgBitmap);
        //选择平台并直接分享
        if ( tag.equals("0") ) {
            // Here "0" selects QQ, not QZONE as in openShareBoard.
            mPlatform = SHARE_MEDIA.QQ;
        } else if ( tag.equals("1") ) {
            mPlatform = SHARE_MEDIA.SINA;
        } else if ( tag.equals("2") ) {
            mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if ( tag.equals("3") ) {
            mPlatform = SHARE_MEDIA.WEIXIN;
        }
        mController.directShare(context, mPlatform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {

            }
        });
    }


}
