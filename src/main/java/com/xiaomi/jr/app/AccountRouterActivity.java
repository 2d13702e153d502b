package com.xiaomi.jr.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/**
 * Opens the system's account settings from within the app's task (tablets) and closes.
 */
public class AccountRouterActivity extends android.app.Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pinned to the account package, so only that package can answer the action; if it is
        // absent, only the error is logged.
        try {
            Intent intent = new Intent("android.settings.XIAOMI_ACCOUNT_SYNC_SETTINGS");
            intent.setPackage("com.xiaomi.account");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logError(this, "account settings not found", new String[0], null);
        }
        // Finishes in every case, so this screen never stays open.
        finish();
    }

    static final void logError(AccountRouterActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }
}
