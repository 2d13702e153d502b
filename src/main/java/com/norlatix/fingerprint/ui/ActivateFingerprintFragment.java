/*
 * Starts an "ACTIVATE_FINGERPRINT" platform process when the fragment is first created. On success
 * it opens the password page in a bottom sheet with the returned process id. An OK result from
 * that page marks passwordless payment enabled for the session user, shows a toast, records a
 * tracking event and returns RESULT_OK. A failed process start shows the error text and finishes.
 * Any password result or jump-back result also ends the fragment.
 */
package com.norlatix.fingerprint.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.fingerprint.R;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.password.ui.InputPasswordFragment;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.norlatix.wallet.ui.BottomSheetActivity;

import java.util.HashMap;
import java.util.Map;

public class ActivateFingerprintFragment extends BasePaymentFragment {

    private static final String TAG = "ActivateFingerprintFragment";

    /**
     * Request code matched in doFragmentResult for the password page result.
     */
    private static final int REQUEST_PASSWORD = 1;

    /**
     * Set in handleArguments, which throws unless the value equals "ACTIVATE_FINGERPRINT", and
     * sent as the process type in startActivateProcess.
     */
    private String processType;

    private void trackOpenFingerprint() {
        Map<String, String> map = new HashMap<>();

        Bundle bundle = getArguments();
        // Falls back to "wallet" both when there are no arguments and when the key is absent, so a
        // caller with null arguments records miref=wallet.
        String miref = bundle == null ? "wallet" : bundle.getString("miref", "wallet");
        map.put("miref", miref);

        map.put("function", "on");

        TrackingUtils.recordEvent("fingerprint", "fingerprint_function", map);
    }

    private void startActivateProcess() {
        showProgressDialog(R.string.norlatix_handle_loading);

        // The progress dialog shown above is dismissed in both callbacks; the second argument is
        // passed as an empty string.
        PlatformApiUtil.startDefaultProcess(getSession(), processType,
                "",
                new ApiCallback<ProcessInfo>(getContext()) {
                    @Override
                    protected void handleSuccess(ProcessInfo result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(TAG, "activate finger start process success");
                        dismissProgressDialog();

                        Bundle bundle = new Bundle();
                        bundle.putString("processId", result.mProcessId);
                        bundle.putString("miref", "activateFingerprint");

                        // Fixed to true here, so the password page is always told a password
                        // exists, unlike the bind flow, which takes this from the server.
                        boolean isPassSet = true;
                        bundle.putBoolean("isPassSet", isPassSet);

                        // If the server answers with another process type, nothing further is
                        // started and the fragment stays open.
                        if (TextUtils.equals(result.mProcessType, "ACTIVATE_FINGERPRINT")) {
                            startFragmentForResult(InputPasswordFragment.class,
                                    bundle,
                                    REQUEST_PASSWORD,
                                    null,
                                    BottomSheetActivity.class);
                        }
                    }

                    @Override
                    protected void handleError(int errCode, String errDesc, Throwable throwable) {
                        super.handleError(errCode, errDesc, throwable);
                        WalletLogger.debug(TAG, "activate finger start process failed code : " + errCode + " ; errDesc : " + errDesc, throwable);
                        dismissProgressDialog();
                        AppUtils.showShortToast(getActivity(), errDesc);
                        // Finishes without calling setResult, so the caller does not receive
                        // RESULT_OK.
                        finish();

                    }
                });
    }

    @Override
    public void doActivityCreated(Bundle savedState) {
        super.doActivityCreated(savedState);
        // Pairs with doJumpBackResult, which finishes this fragment.
        addFlag("jumpbackpoint");
        // On recreation with saved state the process is not started again, so a second password
        // page is not opened.
        if (savedState == null) {
            startActivateProcess();
        }
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, @Nullable Bundle result) {
        super.doFragmentResult(requestCode, resultCode, result);

        switch (requestCode) {
            case REQUEST_PASSWORD: {
                // A cancelled or failed password page skips enabling and only finishes, leaving
                // the result unset.
                if (resultCode == RESULT_OK) {
                    // The caller forwards RESULT_OK as success.
                    setResult(RESULT_OK);
                    // The enabled flag is stored per session user id.
                    FingerprintUtils.setPasswordlessPaymentEnabled(getActivity(), getSession().getUserId(), true);
                    AppUtils.showShortToast(getActivity(),
                            getString(R.string.norlatix_open_fingerprint_result_ok));
                    trackOpenFingerprint();
                }

                finish();
            }
        }
    }

    @Override
    public void doJumpBackResult(int requestCode, Bundle args) {
        super.doJumpBackResult(requestCode, args);
        finish();
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        processType = arguments.getString("processType");

        // TextUtils.equals treats null as unequal, so a missing processType throws as well.
        if (!TextUtils.equals(processType, "ACTIVATE_FINGERPRINT")) {
            throw new IllegalArgumentException("processType is wrong");
        }
    }
}
