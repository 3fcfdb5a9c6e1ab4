package com.rendalio.ppk20.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves mostly horizontal drags to its children (such as a banner pager) and
 * only intercepts moves that are more vertical than horizontal.
 */
public class ScrollViewExtend extends ScrollView {

    private float lastX;
    private float lastY;
    private float distanceX;
    private float distanceY;

    public ScrollViewExtend(Context context) {
        super(context);
    }

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                distanceX = 0f;
                distanceY = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                distanceX += Math.abs(x - lastX);
                distanceY += Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                if (distanceX > distanceY) {
                    return false;
                }
                break;
            default:
                break;
        }
        // ScrollView still sees DOWN (and vertical moves) so it can start its own drag.
        return super.onInterceptTouchEvent(ev);
    }
}
