/*
 * Starts the "norlatix.verifyIdentity" entry from a Fragment, either directly or behind a confirm
 * dialog. startVerifyIdentity builds the argument Bundle and enters the entry with the request
 * code. showConfirmQuitDialog, which startVerifyIdentityDialog, showErrorDialog and
 * showConfirmDialog call, shows a non-cancelable dialog whose confirm button calls
 * startVerifyIdentity with the same values. showMessageDialog never starts verification.
 */
package com.norlatix.wallet.api;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VerifyIdentityUtils {

    private static final String VERIFY_IDENTITY_ENTRY = "norlatix.verifyIdentity";
    private static final String SKIP_SUCCESS = "skipSuccess";

    private VerifyIdentityUtils() {

    }

    public static void startVerifyIdentityDialog(
            final Fragment fragment, final String parentProcessId, final boolean canCancel,
            final boolean skipSuccess, String title, String desc, final int reqCode) {
        // An empty or null desc skips the dialog and starts verification at once. Otherwise the
        // title and desc are shown first, with no extra data and no quit listener.
        if (TextUtils.isEmpty(desc)) {
            startVerifyIdentity(fragment, parentProcessId, canCancel, skipSuccess, null, reqCode);
        } else {
            showConfirmQuitDialog(fragment, title, desc, parentProcessId, skipSuccess, canCancel,
                    null, reqCode, null);
        }
    }

    public static void startVerifyIdentity(
            Fragment fragment, String parentProcessId, boolean canCancel, boolean skipSuccess,
            Bundle data, int reqCode) {
        Bundle params = new Bundle();
        // An empty parentProcessId is left out of the arguments entirely rather than stored as "".
        if (!TextUtils.isEmpty(parentProcessId)) {
            params.putString("parentProcessId", parentProcessId);
        }

        params.putBoolean(SKIP_SUCCESS, skipSuccess);
        params.putBoolean("canCancel", canCancel);
        // Extra data is merged last, so a caller key named "skipSuccess", "canCancel" or
        // "parentProcessId" overrides the value set above.
        if (data != null) {
            params.putAll(data);
        }

        EntryManager.getInstance().enterEntry(VERIFY_IDENTITY_ENTRY, fragment, params, reqCode);
    }

    public static void showConfirmQuitDialog(
            final Fragment fragment, String title, String desc, final String parentProcessId,
            final boolean skipSuccess, final boolean canCancel, final Bundle data, final int reqCode,
            final DialogInterface.OnClickListener listener) {

        SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder(1);
        builder.setTitle(title);
        builder.setMessage(desc);
        final SimpleDialogFragment dialog = builder.create();
        // Confirm dismisses the dialog first, then starts verification with the captured values;
        // canCancel goes to the entry, not to this dialog.
        dialog.setPositiveButton(fragment.getString(R.string.norlatix_button_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startVerifyIdentity(fragment, parentProcessId, canCancel, skipSuccess,
                                data, reqCode);

                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        // Quit only dismisses the dialog and passes the click on to listener, which may be null.
        dialog.setNegativeButton(fragment.getString(R.string.norlatix_quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }

                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        // Made non-cancelable regardless of canCancel, which in this method only reaches the
        // verification entry.
        dialog.setCancelable(false);
        dialog.show(fragment.getFragmentManager(), "dialog");
    }

    /**
     * An error that the process can get past by verifying the identity again: it takes the
     * arguments of showConfirmQuitDialog and works the same way (confirm starts verification for
     * the process, quit dismisses and calls the listener).
     */
    public static void showErrorDialog(
            Fragment fragment, String title, String message, String parentProcessId,
            boolean skipSuccess, boolean canCancel, Bundle data, int reqCode,
            DialogInterface.OnClickListener listener) {
        showConfirmQuitDialog(fragment, title, message, parentProcessId, skipSuccess, canCancel,
                data, reqCode, listener);
    }

    /**
     * A dialog that only tells: its one button dismisses it and calls the listener. It takes the
     * arguments of showConfirmQuitDialog, but having no confirm button it starts no verification.
     */
    public static void showMessageDialog(
            final Fragment fragment, String okStr, String message, String title,
            final boolean skipSuccess, final boolean canCancel, final Bundle data, final int reqCode,
            final DialogInterface.OnClickListener listener) {
        SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder(1);
        builder.setTitle(title);
        builder.setMessage(message);
        final SimpleDialogFragment dialog = builder.create();
        dialog.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
        // Here canCancel sets the dialog's own cancelability, unlike showConfirmQuitDialog, where
        // it is passed to the verification entry.
        dialog.setCancelable(canCancel);
        dialog.show(fragment.getFragmentManager(), "dialog");
    }

    /**
     * Asks to confirm with an identity check: confirm starts it with the trade's values, quit only
     * dismisses.
     */
    public static void showConfirmDialog(Fragment fragment, String message, boolean isBuy,
            boolean asOut, String token, String checkType, int reqCode) {
        // The trade values travel in data and reach the entry's arguments through the merge in
        // startVerifyIdentity.
        Bundle data = new Bundle();
        data.putBoolean("isBuy", isBuy);
        data.putBoolean("asOut", asOut);
        data.putString("token", token);
        data.putString("checkType", checkType);
        // With no title, no parentProcessId, skipSuccess false and canCancel true, confirming
        // sends the entry canCancel true and skipSuccess false, plus isBuy, asOut, token and
        // checkType. Quit has no listener.
        showConfirmQuitDialog(fragment, null, message, null, false, true, data, reqCode, null);
    }
}
