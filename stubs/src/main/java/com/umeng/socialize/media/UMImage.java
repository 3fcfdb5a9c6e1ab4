// Stand-in for the outside social share SDK: an image to share, named by url/path or by
// resource id. Nothing is loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

    private final String mImageUrl;
    private final int mResId;

    public UMImage(Context context, String urlOrPath) {
        mImageUrl = urlOrPath;
        mResId = 0;
    }

    public UMImage(Context context, int resId) {
        mImageUrl = null;
        mResId = resId;
    }

    /** The resource id, or 0 for a url/path image. */
    public int getResId() {
        return mResId;
    }

    /** The url/path, or "res:" and the resource id. */
    @Override
    public String toString() {
        return mImageUrl != null ? mImageUrl : "res:" + mResId;
    }
}
