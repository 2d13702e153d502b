package com.xiaomi.jr.verification;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one "verifying..." dialog shown while a verification is being set up; callable from any
 * thread.
 */
public class LoadingDialog {
    /**
     * Only one dialog is tracked at a time; show replaces any earlier one.
     */
    private static ProgressDialog dialog;

    public static void show(final Activity activity, final String message) {
        activity.runOnUiThread(() -> {
            // An earlier dialog is closed first, so it is never lost untracked.
            dismissNow();
            // A finishing activity cannot show a window, so no dialog is made.
            if (!activity.isFinishing()) {
                // Indeterminate, and the user cannot cancel it.
                dialog = ProgressDialog.show(activity, null, message, true, false);
            }
        });
    }

    public static void dismiss() {
        ProgressDialog current = dialog;
        if (current != null) {
            // Dismissal is posted to the dialog's own view, so it runs on the UI thread that made
            // it.
            current.getWindow().getDecorView().post(LoadingDialog::dismissNow);
        }
    }

    private static synchronized void dismissNow() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // its window is already gone
            }
            dialog = null;
        }
    }
}
