package com.xiaomi.jr.account;

import android.app.Activity;

/**
 * UI-side account events.
 */
public class AccountUi {
    /** An account was already there when a page asked for one: tell the process as on login. */
    public static void onAccountReady(Activity activity) {
        // The same local broadcast as a fresh login.
        LoginNotifier.send(activity);
    }
}
