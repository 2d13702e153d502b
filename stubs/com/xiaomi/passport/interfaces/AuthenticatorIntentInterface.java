package com.xiaomi.passport.interfaces;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.passport.ui.internal.AuthenticatorIntent;
import com.xiaomi.passport.ui.page.AccountLoginActivity;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class AuthenticatorIntentInterface {
    private static volatile AuthenticatorIntent sImpl;

    public static void set(AuthenticatorIntent impl) {
        sImpl = impl;
    }

    /** The app's login page, or the stand-in login page when the app set none. */
    public static Intent getAccountLoginActivityIntent(Context context) {
        AuthenticatorIntent impl = sImpl;
        Intent intent = impl != null ? impl.getAccountLoginActivityIntentImpl(context) : null;
        return intent != null ? intent : new Intent(context, AccountLoginActivity.class);
    }
}
