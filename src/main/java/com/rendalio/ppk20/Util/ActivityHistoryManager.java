/*
 * Keeps a static list of soft references to activities in the order they were last created.
 * onCreate moves an activity to the end, and onDestroy drops it, so both must be called from each
 * activity's lifecycle. Soft references let the collector reclaim an activity under memory
 * pressure, which leaves its entry in the list with a null referent.
 */
package com.rendalio.ppk20.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityHistoryManager {
    private static List<SoftReference<Activity>> mActivityList = new ArrayList<>();

    public static void startActivityWithClearTop(Context c, Class<?> cls, Bundle data) {
        Intent intent = new Intent(c, cls);
        if (data != null) {
            intent.putExtras(data);
        }
        // setFlags replaces any flags already set on the intent, and if cls is already in the
        // task, the activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(intent);
    }

    public static void onCreate(Activity activity) {
        if (activity != null) {

            // Breaking right after remove means the for-each iterator is never advanced on the
            // changed list, and the same activity is never listed twice.
            for (SoftReference<Activity> ref : mActivityList) {
                Activity a = ref.get();
                if (activity == a) {
                    mActivityList.remove(ref);
                    break;
                }
            }

            mActivityList.add(new SoftReference<Activity>(activity));
        }
    }

    public static void onDestroy(Activity activity) {
        if (activity != null) {
            // Returning right after remove ends the loop before the modified list is iterated
            // again.
            for (SoftReference<Activity> ref : mActivityList) {
                Activity a = ref.get();
                if (activity == a) {
                    mActivityList.remove(ref);
                    return;
                }
            }
        }
    }

    public List<SoftReference<Activity>> getHistoryActivityList() {
        return mActivityList;
    }

    public static void printHistoryActivities() {
        for (SoftReference<Activity> ref : mActivityList) {
            Activity a = ref.get();
        }
    }
}
