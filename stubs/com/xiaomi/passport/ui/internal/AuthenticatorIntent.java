package com.xiaomi.passport.ui.internal;

import android.content.Context;
import android.content.Intent;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public abstract class AuthenticatorIntent {
    public abstract Intent getAccountLoginActivityIntentImpl(Context context);
}
