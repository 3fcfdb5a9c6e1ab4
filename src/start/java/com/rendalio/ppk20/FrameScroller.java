package com.rendalio.ppk20;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A Robolectric shadow, registered in robolectric.properties: Robolectric's clock stands still
 * while its main looper idles, so an animation that posts itself again until its Scroller is done
 * (ultra-ptr's scroll checker) would never end. Here each computeScrollOffset call is one frame.
 */
@Implements(Scroller.class)
public class FrameScroller {

    private static final long FRAME_MS = 16;

    @RealObject
    private Scroller scroller;

    @Implementation
    protected boolean computeScrollOffset() {
        ScrollerReflector real = reflector(ScrollerReflector.class, scroller);
        real.setStartTime(real.getStartTime() - FRAME_MS);
        return real.computeScrollOffset();
    }

    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        boolean computeScrollOffset();

        @Accessor("mStartTime")
        long getStartTime();

        @Accessor("mStartTime")
        void setStartTime(long startTime);
    }
}
