// Stand-in for the outside messenger login SDK (com.tencent.connect.auth): the session token,
// holding openid and access token.
package com.tencent.connect.auth;

public class QQToken {

    private String mOpenId;
    private String mAccessToken;
    /** Expiry time in ms, or 0 for none. */
    private long mExpiresAt;

    public QQToken(String appId) {
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /** expiresIn is in seconds; an unreadable value means no expiry. */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        mExpiresAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null
                && (mExpiresAt == 0 || System.currentTimeMillis() < mExpiresAt);
    }

    /** Forgets token and openid. */
    public void clear() {
        mAccessToken = null;
        mOpenId = null;
        mExpiresAt = 0;
    }
}
