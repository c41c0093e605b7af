// Stand-in for Braintree Drop-in's payment screen, because Braintree is an outside billing service
// that can't run here. It shows nothing and finishes at once: RESULT_CANCELED (unpaid), unless a
// test supplied a result with setNextResult, which is then returned once with RESULT_OK.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DropInActivity extends Activity {

    private static DropInResult sNextResult;

    /**
     * Test hook: the next payment screen returns this result (used once).
     */
    public static synchronized void setNextResult(DropInResult result) {
        sNextResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DropInResult result;
        synchronized (DropInActivity.class) {
            result = sNextResult;
            sNextResult = null;
        }
        if (result != null) {
            setResult(RESULT_OK, new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, result));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
