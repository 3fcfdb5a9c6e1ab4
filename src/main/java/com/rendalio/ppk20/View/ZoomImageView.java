/*
 * Adds nothing to PhotoView: its three constructors pass their arguments to the matching PhotoView
 * ones, so it can be created from code or an XML layout.
 */
package com.rendalio.ppk20.View;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * Image view with pinch and double-tap zoom, provided by PhotoView.
 */
public class ZoomImageView extends PhotoView {

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
