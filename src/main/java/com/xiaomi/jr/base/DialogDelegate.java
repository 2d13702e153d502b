/*
 * Shows dialogs for a context under a tag, either as a ready-made DialogFragment or as a
 * two-button dialog built from text, cancel flags and click listeners.
 */
package com.xiaomi.jr.base;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

public interface DialogDelegate {

    void showDialogFragment(Context context, DialogFragment fragment, String dialogTag);

    void showDialog(Context context, String title, String message, boolean cancelOnButton, boolean
            cancelOnOutside, String positiveButton, String negativeButton,
            DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener
            negativeClickListener, String dialogTag);
}
