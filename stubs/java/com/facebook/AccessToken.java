// Stand-in for the Facebook SDK's access token, because Facebook sign-in is an outside sign-in
// service that can't run here. The token string is the one a test supplied to
// LoginManager.setNextLoginToken.
package com.facebook;

public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;

    public AccessToken(String token) {
        this.mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * The token of the last successful login, or null when none happened or after a logout.
     */
    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }
}
