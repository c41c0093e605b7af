// Stand-in for the Facebook SDK's login manager, because Facebook sign-in is an outside sign-in
// service that can't run here. A login starts FacebookLoginActivity for a result, which the host
// hands to its CallbackManager. The login ends cancelled, unless a test first supplied a token
// with setNextLoginToken: then it succeeds with that token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 0xFB10;
    private static LoginManager sInstance;
    private static String sNextLoginToken;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> mCallbacks = new WeakHashMap<>();

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Test hook: the next login succeeds with this token (used once); without it a login is
     * cancelled.
     */
    public static synchronized void setNextLoginToken(String token) {
        sNextLoginToken = token;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookLoginActivity.class);
        synchronized (LoginManager.class) {
            if (sNextLoginToken != null) {
                intent.putExtra(FacebookLoginActivity.EXTRA_TOKEN, sNextLoginToken);
                sNextLoginToken = null;
            }
        }
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** The stand-in keeps no signed-in token, so there is nothing to forget. */
    public void logOut() {
    }

    /**
     * Called by a CallbackManager with each activity result its host receives; only the result of
     * a login started here goes to that manager's callback.
     */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback = mCallbacks.get(callbackManager);
        if (callback == null) {
            return false;
        }
        String token = data != null ? data.getStringExtra(FacebookLoginActivity.EXTRA_TOKEN) : null;
        if (resultCode == Activity.RESULT_OK && token != null) {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
