/*
 * Lets the host app decide how permission dialogs are drawn: showDialog offers one button with its
 * listener, and showDialogWithNeutral adds a second button with its own listener.
 */
package com.xiaomi.jr.permission;

import android.app.Activity;
import android.content.DialogInterface;

public interface PermissionDialogProvider {
    void showDialog(Activity activity, String title, String message, String buttonText, DialogInterface.OnClickListener listener);

    void showDialogWithNeutral(Activity activity, String title, String message, String buttonText, DialogInterface.OnClickListener listener, String secondButtonText, DialogInterface.OnClickListener secondListener);
}
