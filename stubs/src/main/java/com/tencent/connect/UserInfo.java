// Stand-in for the outside messenger login SDK's user info call (com.tencent.connect). No
// network is used: the profile comes from the system properties signin.nickname and
// signin.headurl, read at call time.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /** Completes at once with {nickname, figureurl_qq_2, gender}, or errors without a session. */
    public void getUserInfo(IUiListener listener) {
        if (mToken == null || !mToken.isSessionValid()) {
            listener.onError(new UiError(-1, "no valid session", "not signed in"));
            return;
        }
        JSONObject info = new JSONObject();
        try {
            info.put("nickname", orEmpty(System.getProperty("signin.nickname")));
            info.put("figureurl_qq_2", orEmpty(System.getProperty("signin.headurl")));
            info.put("gender", "男");
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return;
        }
        listener.onComplete(info);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
