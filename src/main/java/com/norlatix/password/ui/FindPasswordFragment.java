/*
 * Runs the forgot-payment-password flow. On first creation it starts a "FORGET_PAYPASS" process on
 * the server and keeps the returned process id. It then checks the user's identity in one of two
 * ways: an account password check when the process's forget type is "NEVER", or the bank-card
 * selection screen otherwise. Once the check passes, it opens InputPasswordFragment to enter the
 * new password. Child results come back through doFragmentResult, which records a tracking event
 * and closes this screen.
 */
package com.norlatix.password.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.norlatix.wallet.platform.R;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.norlatix.wallet.ui.SelectBankCardFragment;
import com.xiaomi.jr.account.PasswordVerifier;

/**
 * 找回支付密码
 */
public class FindPasswordFragment extends BasePaymentFragment
        implements AutoSaveMarkers {
    private static final String TAG = "FindPasswordFragment";

    /**
     * Request codes tell the two child screens apart when their results reach doFragmentResult.
     */
    private static final int REQUEST_INPUT_PASSWORD = 1;
    private static final int REQUEST_SELECT_BANK_CARD = 2;


    /**
     * Tracking source for recordResult, read from the arguments with "wallet" as the default. Only
     * processId carries the AutoSave marker.
     */
    private String miref;
    @AutoSaveMarkers.AutoSave
    private String processId;

    /**
     * Opens the password screen in set mode (isPassSet false) for the current process, with a
     * fixed "findPassword" tracking source. Its result returns under REQUEST_INPUT_PASSWORD.
     */
    private void openInputPassword() {
        Bundle args = new Bundle();
        args.putString("processId", processId);
        args.putString("miref", "findPassword");
        args.putBoolean("isPassSet", false);
        startFragmentForResult(InputPasswordFragment.class,
                args, REQUEST_INPUT_PASSWORD, null, BottomSheetActivity.class);
    }

    private void startForgetProcess() {
        showProgressDialog(R.string.norlatix_handle_loading);
        // The progress dialog shown here is dismissed in both callbacks before any further screen
        // or toast appears.
        PlatformApiUtil.startDefaultProcess(getSession(), "FORGET_PAYPASS", "",
                new ApiCallback<ProcessInfo>(getContext()) {
                    @Override
                    protected void handleSuccess(ProcessInfo processInfo) {
                        super.handleSuccess(processInfo);
                        WalletLogger.debug(TAG, "start process success");
                        dismissProgressDialog();

                        Bundle args = new Bundle();
                        // Stored in the field because openInputPassword, called later from either
                        // check path, reads processId rather than this bundle.
                        processId = processInfo.mProcessId;
                        args.putString("processId", processInfo.mProcessId);
                        args.putString("processType", processInfo.mProcessType);

                        // "NEVER" skips the bank-card step and uses the account password check
                        // instead. A failed check records "failed" and closes without opening the
                        // input screen.
                        if (TextUtils.equals(processInfo.mForgetType, "NEVER")) {
                            PasswordVerifier.verifyPassword(getActivity(), verifyResult -> {
                                if (verifyResult == PasswordVerifier.VerifyResult.PASS) {
                                    showToast(R.string.norlatix_find_password_check_success);
                                    openInputPassword();
                                } else {
                                    recordResult("failed");
                                    finish();
                                }
                            });
                        } else {
                            startFragmentForResult(SelectBankCardFragment.class, args,
                                    REQUEST_SELECT_BANK_CARD, null, CommonActivity.class);
                        }
                    }

                    @Override
                    protected void handleError(int code, String errDesc, Throwable e) {
                        super.handleError(code, errDesc, e);
                        WalletLogger.debug(TAG, "start process failed " + "code : " + code + " ; errDesc : " + errDesc, e);
                        dismissProgressDialog();
                        // On failure the server's description is shown as a toast and the screen
                        // closes, so no child screen is opened.
                        AppUtils.showShortToast(getActivity(), errDesc);
                        finish();
                    }
                });
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        // The process starts only on a fresh creation. After recreation the saved processId is
        // reused and no second process is started.
        if (savedInstanceState == null) {
            startForgetProcess();
        }
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle result) {
        super.doFragmentResult(requestCode, resultCode, result);
        if (requestCode == REQUEST_INPUT_PASSWORD) {
            // Any other result than RESULT_OK closes without recording success.
            if (resultCode == RESULT_OK) {
                AppUtils.showShortToast(getActivity(), getString(R.string.norlatix_modify_password_success));
                this.recordResult("success");
            }
            finish();
        } else if (requestCode == REQUEST_SELECT_BANK_CARD) {
            // A bank-card check that did not return RESULT_OK ends the flow with a "failed" event
            // instead of opening password entry.
            if (resultCode == RESULT_OK) {
                showToast(R.string.norlatix_find_password_check_success);
                openInputPassword();
            } else {
                recordResult("failed");
                finish();
            }
        }
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        miref = arguments.getString("miref", "wallet");
    }

    @Override
    protected boolean isTransNavSupported() {
        return false;
    }

    /**
     * Records the outcome under category "password", action "setPassword", with miref as the
     * source.
     */
    public void recordResult(String result) {
        TrackingUtils.recordEvent("password", "setPassword", miref, result);
    }
}
