// Stand-in for the Facebook SDK's entry point, because Facebook sign-in is an outside sign-in
// service that can't run here. There is nothing to set up; the login itself is LoginManager's.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        // Nothing to initialise in the stand-in.
    }
}
