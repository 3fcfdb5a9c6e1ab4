/*
 * Downloads an image from a URL and shows it, optionally cropped to a circle. loadImage posts the
 * download to TaskManager; it stores the decoded bitmap in urlImage and sends message 1 to
 * mHandler. mHandler applies the circle crop if enabled and sets the bitmap on the view.
 */
package com.rendalio.ppk20.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rendalio.ppk20.Util.BitmapUtil;
import com.rendalio.ppk20.Util.TaskManager;

import java.io.InputStream;
import java.net.URL;

public class NetImageView extends ImageView {

    private Bitmap urlImage;

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Read when the bitmap is displayed, not when loading starts, so setting it before the message
     * arrives still takes effect.
     */
    private boolean showCircle;

    public void setCirclable(boolean circle) {
        showCircle = circle;
    }

    public void loadImage(final String url) {
        // A null or empty URL returns without loading, and the current image stays.
        if ( TextUtils.isEmpty(url) ) {
            return;
        }
        TaskManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {

                    URL imgUrl = new URL(url);
                    InputStream is = imgUrl.openStream();
                    // decodeStream returns null for undecodable data; the handler then skips
                    // display.
                    urlImage = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even after an exception, so the handler always runs and relies on the null
                // check on urlImage.
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the view,
     * so setImageBitmap runs on that thread and not in the download task.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if ( urlImage != null ) {

                        if ( showCircle ) {
                            urlImage = BitmapUtil.createCircleImage(urlImage);
                        }

                        NetImageView.this.setImageBitmap(urlImage);
                    }
                    break;
            }

        }
    };


}
