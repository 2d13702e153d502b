package com.xiaomi.jr.account;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells the process that an account has logged in.
 */
public class LoginNotifier {
    public static final String ACTION_LOGIN = "com.xiaomi.jr.account.action.LOGIN";

    public static void send(Context context) {
        // A local broadcast stays in this process; the application context lets any context send
        // it.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(ACTION_LOGIN));
    }
}
