package gng.fenvenor.pt.gng.login.login;

import gng.fenvenor.pt.gng.database.UserModel;

/**
 * A session as the sessions endpoints return it, and as it is stored under "session_v2". The user
 * is null for an anonymous session; expires reads "yyyy-MM-dd HH:mm:ss".
 */
public class LoginResponseModel {

    private String access_token;
    private UserModel user;
    private String expires;

    /**
     * Callers check this for null before any cart or push token request.
     */
    public String getAccess_token() {
        return access_token;
    }

    public UserModel getUser() {
        return user;
    }

    /**
     * Replaces only the user; the access token and expiry stay unchanged.
     */
    public void setUser(UserModel user) {
        this.user = user;
    }

    public String getExpires() {
        return expires;
    }
}
