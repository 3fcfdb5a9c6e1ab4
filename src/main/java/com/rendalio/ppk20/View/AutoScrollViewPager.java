/*
 * Pages forward on a timer: a runnable on a main-thread Handler advances one page and reposts
 * itself every interval while autoScroll is set, armed by startAutoScroll and cleared by
 * stopAutoScroll. dispatchTouchEvent pauses that chain on touch down and re-arms it on up or
 * cancel. In a border mode, a drag past the first or last page is handed to the parent or jumps to
 * the other end.
 */
package com.rendalio.ppk20.View;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * ViewPager that moves to the next page every interval while auto-scroll is on, wrapping from the
 * last page to the first. Auto-scroll pauses while the user touches the pager.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    private static final long DEFAULT_INTERVAL = 1500;

    /**
     * Delay in milliseconds before the first step and between steps; a change applies from the
     * next post.
     */
    private long interval = DEFAULT_INTERVAL;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean autoScroll;
    /**
     * Set only when a touch stopped a running auto-scroll, so up or cancel restarts just what the
     * touch paused.
     */
    private boolean pausedByTouch;
    private float downX;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll) {
                return;
            }
            scrollOnce();
            // Reposting keeps one chain alive until autoScroll is cleared or its callbacks are
            // removed.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long ms) {
        interval = ms;
    }

    public void setSlideBorderMode(int mode) {
        slideBorderMode = mode;
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first stops repeated starts from stacking chains that would page faster than
        // the interval.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        pausedByTouch = false;
        handler.removeCallbacks(scrollTask);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter or one page there is nothing to move to, yet the chain keeps running.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // From the last page, e.g. index 4 of 5, next is 5, which equals count, so it wraps to 0.
        setCurrentItem(next >= count ? 0 : next, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            if (autoScroll) {
                // Keep autoScroll set so the pager resumes once the finger is lifted.
                pausedByTouch = true;
                handler.removeCallbacks(scrollTask);
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && pausedByTouch) {
            pausedByTouch = false;
            if (autoScroll) {
                startAutoScroll();
            }
        }

        if (slideBorderMode != SLIDE_BORDER_MODE_NONE && getAdapter() != null) {
            int count = getAdapter().getCount();
            int current = getCurrentItem();
            float x = ev.getX();
            // Dragging right on the first page or left on the last one goes past the border.
            boolean pastStart = current == 0 && x > downX;
            boolean pastEnd = current == count - 1 && x < downX;
            // The count check skips an empty adapter, where the first-page test alone could still
            // be true.
            if (count > 0 && (pastStart || pastEnd)) {
                if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        // The parent may then intercept the rest of the gesture, for example to
                        // take the swipe itself.
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                } else if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE && count > 1
                        && action == MotionEvent.ACTION_UP
                        && Math.abs(x - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // The pager finishes its own handling of the up first, then jumps to the
                    // opposite end: a right drag on page 0 of 5 lands on page 4.
                    boolean handled = super.dispatchTouchEvent(ev);
                    setCurrentItem(pastStart ? count - 1 : 0, true);
                    return handled;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
