// Stand-in for the Facebook SDK's callback manager, because Facebook sign-in is an outside
// sign-in service that can't run here. The host activity hands it every activity result; it
// answers only the login request that LoginManager started and passes that result on to the
// callback registered with LoginManager.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {

    /**
     * Returns true when the result belonged to a Facebook login and was handed to its callback.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
                }
            };
        }
    }
}
