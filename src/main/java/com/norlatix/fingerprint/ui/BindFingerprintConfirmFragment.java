/*
 * Entry page for adding a fingerprint, which forwards to one of two child pages. When the device
 * reports no fingerprint sets it continues at once; otherwise a dialog showing the count asks the
 * user to confirm. Continuing opens ActivateFingerprintFragment with type ACTIVATE_FINGERPRINT if
 * passwordless payment is already active for the user, or BindFingerprintFragment if not. Both
 * open in a TranslucentActivity. Whatever the child returns is passed up unchanged before this
 * fragment finishes. flowStarted, saved and restored through the instance state, stops a recreated
 * fragment from showing the dialog again after a child has started.
 */
package com.norlatix.fingerprint.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.fingerprint.R;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class BindFingerprintConfirmFragment extends BaseFragment {

    private static final String TAG = "BindFingerConfirmFra";

    /**
     * Shared by both child pages; doFragmentResult does not check the request code.
     */
    private static final int REQUEST_BIND = 1;

    // 指纹添加对话框
    private NorlatixDialog confirmDialog;

    private static final String KEY_FLOW_STARTED = "flow_started";

    // Set once the bind or activate page has been started, and kept across recreation.
    private boolean flowStarted;

    private void showConfirmDialog() {
        Context context = getActivity();
        // The count also fills the dialog message, so with 2 sets the content string is formatted
        // with 2.
        int fingerprintNum = FingerprintUtils.getFingerprintSets(context).length;
        if (fingerprintNum == 0) {
            // 直接绑定
            goToBindOrActivate();
        } else {
            confirmDialog =
                    new NorlatixDialog.AlertDialogBuilder(context)
                            .setTitle(getString(R.string.norlatix_fingerprint_dialog_title))
                            .setMessage(getString(R.string.norlatix_fingerprint_dialog_content, fingerprintNum))
                            .setCancelable(true)
                            .setPositiveButton(
                                    R.string.norlatix_button_confirm,
                                    (dialog, which) -> {
                                        goToBindOrActivate();
                                        // Records the button click with the analytics helper after
                                        // navigation has started.
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    })
                            .setNegativeButton(
                                    R.string.norlatix_button_cancel,
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                        // Cancelling finishes without setResult, so the caller
                                        // sees no success.
                                        finish();
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    })
                            .create();
            // Back press or an outside tap (setCancelable(true)) ends the page the same way as the
            // cancel button.
            confirmDialog.setOnCancelListener(
                    dialog -> {
                        dialog.dismiss();
                        finish();
                    });
            confirmDialog.show();
        }
    }

    /**
     * Copies a non-empty miref from this fragment's arguments into the child's bundle, so the
     * child's tracking uses the original entry point.
     */
    private void putMirefArgument(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (getArguments() != null) {
            String miref = getArguments().getString("miref");
            if (!TextUtils.isEmpty(miref)) {
                bundle.putString("miref", miref);
            }
        }
    }

    private void goToBindOrActivate() {
        // Set before the child starts, so a save during the child page stores true and the dialog
        // is not shown again on return.
        flowStarted = true;
        // An active passwordless payment only needs re-activation; otherwise a full bind is run.
        if (FingerprintUtils.isPasswordlessPaymentActive(getActivity(), getSession().getUserId())) {
            Bundle bundle = new Bundle();
            bundle.putString("processType", "ACTIVATE_FINGERPRINT");
            putMirefArgument(bundle);
            startFragmentForResult(
                    ActivateFingerprintFragment.class,
                    bundle,
                    REQUEST_BIND,
                    null,
                    TranslucentActivity.class);
        } else {
            Bundle bundle = new Bundle();
            putMirefArgument(bundle);
            startFragmentForResult(
                    BindFingerprintFragment.class,
                    bundle,
                    REQUEST_BIND,
                    null,
                    TranslucentActivity.class);
        }
    }

    @Override
    public void doActivityCreated(Bundle savedState) {
        super.doActivityCreated(savedState);
        WalletLogger.debug(TAG, "savedState == null ? " + (savedState == null));
        if (savedState != null) {
            // Restores the flag saved in doSaveInstanceState; it defaults to false when the key is
            // absent.
            flowStarted = savedState.getBoolean(KEY_FLOW_STARTED, false);
        }
        // Shows the dialog only when it is not already up and no bind or activate page is
        // pending, so re-entering this callback does not stack a second dialog or flow.
        if (!flowStarted && (confirmDialog == null || !confirmDialog.isShowing())) {
            showConfirmDialog();
        }
    }

    @Override
    public void doSaveInstanceState(Bundle outState) {
        super.doSaveInstanceState(outState);
        outState.putBoolean(KEY_FLOW_STARTED, flowStarted);
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, @Nullable Bundle result) {
        super.doFragmentResult(requestCode, resultCode, result);
        // Forwards the child's result code and bundle as-is, whichever child answered.
        setResult(resultCode, result);
        finish();
    }
}
