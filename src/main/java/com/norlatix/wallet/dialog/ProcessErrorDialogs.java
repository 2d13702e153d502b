/*
 * Builds and shows two variants of a single-message dialog on the given FragmentManager, both
 * under the same "process error" tag. The error variant can be dismissed and has OK and Cancel
 * buttons. The expired variant cannot be cancelled and has only OK.
 */
package com.norlatix.wallet.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.wallet.platform.R;

public class ProcessErrorDialogs {
    /**
     * Shows msg with the listener on OK. Cancel gets a null listener, so only OK reaches the
     * caller.
     */
    public static void showProcessErrorDialog(FragmentManager fm, String msg, DialogInterface.OnClickListener listener) {
        SimpleDialogFragment errorDialog = new SimpleDialogFragment.Builder(1)
                .setMessage(msg).setCancelable(true).create();
        errorDialog.setPositiveButton(android.R.string.ok, listener);
        errorDialog.setNegativeButton(android.R.string.cancel, null);
        errorDialog.show(fm, "process error");
    }

    /**
     * The message comes from a string resource through context, and setCancelable(false) leaves
     * OK, with its listener, as the one button.
     */
    public static void showProcessExpiredDialog(FragmentManager fm, Context context, DialogInterface.OnClickListener listener) {
        SimpleDialogFragment errorDialog = new SimpleDialogFragment.Builder(1)
                .setMessage(context.getString(R.string.norlatix_process_expired)).setCancelable(false).create();
        errorDialog.setPositiveButton(android.R.string.ok, listener);
        errorDialog.show(fm, "process error");
    }
}
