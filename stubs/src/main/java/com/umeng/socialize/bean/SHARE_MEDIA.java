// Stand-in for the outside social share SDK: the platforms a share or sign-in can target.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    QZONE,
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE
}
