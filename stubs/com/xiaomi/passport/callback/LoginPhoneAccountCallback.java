package com.xiaomi.passport.callback;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public abstract class LoginPhoneAccountCallback {
    protected final Context context;

    protected LoginPhoneAccountCallback(Context context) {
        this.context = context;
    }

    public abstract void onLoginSuccess(AccountInfo accountInfo);

    public abstract void onLoginFailed(String reason);

    public abstract void onNeedNotification(String serviceId, String notificationUrl);

    public void onTicketOrTokenInvalid() {
    }

    public void onTzSignInvalid() {
    }
}
