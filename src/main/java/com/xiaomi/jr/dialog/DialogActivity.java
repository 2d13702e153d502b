package com.xiaomi.jr.dialog;

import android.app.AlertDialog;
import android.os.Bundle;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/**
 * Shows a message dialog ("title", "message" extras) where there is no activity to show it in,
 * such as from a service; the activity closes with the dialog.
 */
public class DialogActivity extends android.app.Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        // A missing message is logged as "null".
        logMessage(this, "show dialog: " + message, new String[0], null);
        // Dismissing the dialog in any way, the OK button included, finishes the activity, so no
        // empty screen is left.
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }

    static final void logMessage(DialogActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
