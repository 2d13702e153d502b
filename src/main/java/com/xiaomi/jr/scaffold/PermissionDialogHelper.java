/*
 * Provides the permission module's dialogs by forwarding each request to
 * DialogHelper.showCancelableDialog. Each dialog is tagged with its own event label, and a second
 * button is included only when the caller supplies one.
 */
package com.xiaomi.jr.scaffold;

import android.app.Activity;
import android.content.DialogInterface;

import com.xiaomi.jr.permission.PermissionDialogProvider;
import com.xiaomi.jr.scaffold.helpers.DialogHelper;

public class PermissionDialogHelper implements PermissionDialogProvider {

    @Override
    public void showDialogWithNeutral(final Activity activity,
            String title,
            String message,
            String positiveButtonText,
            DialogInterface.OnClickListener positiveListener,
            String negativeButtonText,
            DialogInterface.OnClickListener negativeListener) {
        // Shows a positive and a negative button with their listeners; no third button is passed
        // to DialogHelper.
        DialogHelper.showCancelableDialog(activity, title, message, false,
                positiveButtonText, negativeButtonText,
                positiveListener, negativeListener, "MiFiPermission_showAlert");
    }

    @Override
    public void showDialog(final Activity activity, String title,
            String message, String buttonText,
            DialogInterface.OnClickListener onClickListener) {
        // A single-button dialog: the second button's text and listener are passed as null.
        DialogHelper.showCancelableDialog(activity, title, message, false, buttonText, null, onClickListener, null, "MiFiPermission_showTips");
    }
}
