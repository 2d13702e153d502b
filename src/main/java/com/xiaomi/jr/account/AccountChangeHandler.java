package com.xiaomi.jr.account;

import android.content.Context;

/**
 * Runs when the system account changed under the app: the old session is dropped.
 */
public class AccountChangeHandler {
    public static void onAccountChanged(Context context) {
        AccountManager2.getCallbacks().clearSession(context);
    }
}
