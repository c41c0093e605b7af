// Stand-in for the Facebook SDK's access token, because Facebook sign-in is an outside sign-in
// service that can't run here. The token string is the one a test supplied to
// LoginManager.setNextLoginToken.
package com.facebook;

public final class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        this.mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
