package com.xiaomi.jr.app;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Shows the message of an applied hot patch ("com.xiaomi.jr.notify_msg") and closes.
 */
public class HostActivity extends android.app.Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra("com.xiaomi.jr.notify_msg");
        // Without a message there is nothing to show, so it closes at once.
        if (TextUtils.isEmpty(message)) {
            finish();
            return;
        }
        // Both OK and cancel close the activity, so it never lingers after the dialog.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}
