// Stand-in for the outside messenger login SDK's entry class (com.tencent.tauth). No messenger
// app or network is used: login answers with the identity in the system properties
// signin.openid (and a made-up token), read at call time, or is cancelled when it is unset.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    private static final String TAG = "Tencent";
    private static final String EXPIRES_IN = "7776000";

    private static final Map<String, Tencent> sInstances = new HashMap<String, Tencent>();

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    /** One instance per app id, as the session lives with it. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent instance = sInstances.get(appId);
        if (instance == null) {
            instance = new Tencent(appId);
            sInstances.put(appId, instance);
        }
        return instance;
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    /**
     * Completes at once with {access_token, expires_in, openid} and keeps the session, or calls
     * onCancel when signin.openid is not set.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        String openid = System.getProperty("signin.openid");
        if (openid == null || openid.length() == 0) {
            Log.i(TAG, "login cancelled: no signin.openid");
            listener.onCancel();
            return 0;
        }
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        JSONObject response = new JSONObject();
        try {
            response.put("access_token", token);
            response.put("expires_in", EXPIRES_IN);
            response.put("openid", openid);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return 0;
        }
        mToken.setAccessToken(token, EXPIRES_IN);
        mToken.setOpenId(openid);
        Log.i(TAG, "login as " + openid);
        listener.onComplete(response);
        return 0;
    }

    public void logout(Context context) {
        mToken.clear();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
