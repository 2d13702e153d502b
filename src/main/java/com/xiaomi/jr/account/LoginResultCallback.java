package com.xiaomi.jr.account;

import android.app.Activity;

/**
 * A LoginCallback that turns the result code into success (RESULT_OK) or failure.
 */
public abstract class LoginResultCallback implements AccountCallbacks.LoginCallback {
    @Override
    public void onResult(int code) {
        // Any code other than RESULT_OK, LOGIN_FAILED or a cancel included, is a failure.
        onLoginResult(code == Activity.RESULT_OK);
    }

    /**
     * By default failure calls nothing; override this to hear it.
     */
    public void onLoginResult(boolean result) {
        if (result) {
            onLoginResult();
        }
    }

    public void onLoginResult() {
    }
}
