package com.rendalio.ppk20;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Runs the main looper of a Robolectric run in small steps of its clock, and lets real time pass
 * between steps for the stand-ins' answers, which arrive from other threads.
 */
public class MainLooper {

    private static final long STEP = 20;

    public interface Condition {
        boolean met();
    }

    /** Runs about ms of the app's time. */
    public static void run(long ms) {
        runUntil(null, ms);
    }

    /** Runs until the condition holds, at most about ms of the app's time; says whether it held. */
    public static boolean runUntil(Condition condition, long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += STEP) {
            for (int i = 0; i < 200 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            if (condition != null && condition.met()) {
                return true;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(STEP));
            try {
                Thread.sleep(STEP / 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition == null;
    }
}
