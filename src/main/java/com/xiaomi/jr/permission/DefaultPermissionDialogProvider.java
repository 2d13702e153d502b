/*
 * Shows permission prompts as platform AlertDialogs on the given activity. Both dialogs are
 * non-cancelable, so they close only through a button, and the caller supplies each button's
 * listener.
 */
package com.xiaomi.jr.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DefaultPermissionDialogProvider implements PermissionDialogProvider {

    @Override
    public void showDialogWithNeutral(Activity activity, String title, String message, String positiveButton, DialogInterface.OnClickListener positiveClickListener, String negativeButton, DialogInterface.OnClickListener negativeClickListener) {
        // The second button is set as the negative one; PermissionActivity's settings dialog uses
        // it for cancel.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, positiveClickListener)
                .setNegativeButton(negativeButton, negativeClickListener)
                .create()
                .show();
    }

    @Override
    public void showDialog(Activity activity, String title, String message, String positiveButton, DialogInterface.OnClickListener positiveClickListener) {
        // Single-button form, used by PermissionActivity to explain permissions before the system
        // request.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, positiveClickListener)
                .create()
                .show();
    }
}
