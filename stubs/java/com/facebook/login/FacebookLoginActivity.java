// Stand-in for the Facebook login screen, because Facebook sign-in is an outside sign-in service
// that can't run here. It shows nothing and finishes at once: with RESULT_OK and the token that
// LoginManager put in its intent, or RESULT_CANCELED when there is none.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookLoginActivity extends Activity {

    static final String EXTRA_TOKEN = "com.facebook.login.EXTRA_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = getIntent().getStringExtra(EXTRA_TOKEN);
        if (token != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
