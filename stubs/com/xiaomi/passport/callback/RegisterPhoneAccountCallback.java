package com.xiaomi.passport.callback;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public abstract class RegisterPhoneAccountCallback {
    protected final Context context;

    protected RegisterPhoneAccountCallback(Context context) {
        this.context = context;
    }

    public abstract void onRegisterSuccess(AccountInfo accountInfo);

    public abstract void onRegisterFailed(String reason);

    public void onTokenExpired() {
    }
}
