// Stand-in for the outside social share SDK's callback screen that the messenger app opens
// after a share or sign-in. No messenger result ever arrives here: the intent is logged and
// the screen closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {

    private static final String TAG = "WXCallbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "callback intent ignored: " + getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.i(TAG, "callback intent ignored: " + intent);
        finish();
    }
}
