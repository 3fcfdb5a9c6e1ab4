// Stand-in for the outside social SDK's app update agent. It never contacts a server: the
// update check always finds no update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static final String TAG = "UpdateAgent";

    private UmengUpdateAgent() {
    }

    /** Checks for an update: under this stand-in there never is one. */
    public static void update(Context context) {
        Log.i(TAG, "update check: no update available");
    }
}
