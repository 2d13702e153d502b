package com.xiaomi.jr.app;

import android.os.Bundle;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.deeplink.CustomDeeplinkHandler;

import org.aspectj.lang.JoinPoint;

/**
 * An entry from outside the app: it routes the link it was opened with and closes. The app lock
 * and the login lookups skip it.
 */
public class BaseEntryActivity extends android.app.Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug(this, "entry: " + getIntent(), new String[0], null);
        // Routes with this activity as the context, then closes; the entry never shows content of
        // its own.
        CustomDeeplinkHandler.handleIntent(this, getIntent());
        finish();
    }

    static final void logDebug(BaseEntryActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
