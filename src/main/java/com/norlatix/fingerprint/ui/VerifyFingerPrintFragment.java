/*
 * Fingerprint verification step of a payment flow, with password entry as the fallback. On
 * activity creation it builds a VerifyFingerPrintViewModel through ViewModelFactory and observes
 * its state and success LiveData. If fingerprint is available it starts listening and shows a
 * non-cancelable dialog holding FingerprintVerifyLayout; otherwise it opens InputPasswordFragment
 * directly. The layout callback either switches to password entry or closes with RESULT_CANCELED,
 * while success finishes with RESULT_OK. The password fragment's result is forwarded as this
 * fragment's own, and finish() dismisses the dialog, whose dismiss listener stops the sensor
 * listen.
 */
package com.norlatix.fingerprint.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.common.util.ObjectUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.verify.ValidateReason;
import com.norlatix.fingerprint.R;
import com.norlatix.fingerprint.common.FingerprintState;
import com.norlatix.fingerprint.callback.FingerprintVerifyCallback;
import com.norlatix.fingerprint.component.FingerprintVerifyLayout;
import com.norlatix.fingerprint.util.FingerprintUtils;
import com.norlatix.fingerprint.viewmodle.VerifyFingerPrintViewModel;
import com.norlatix.fingerprint.viewmodle.ViewModelFactory;
import com.norlatix.password.ui.InputPasswordFragment;
import com.norlatix.wallet.ui.BottomSheetActivity;

public class VerifyFingerPrintFragment extends BasePaymentProcessFragment {
    private static final String TAG = "VerifyFPFragment";
    /**
     * Tags the password launch so doFragmentResult can tell its result apart from others.
     */
    private static final int REQUEST_CODE_CHECK_PWD = 1001;

    private FingerprintVerifyLayout fingerprintLayout;
    private VerifyFingerPrintViewModel viewModel;
    private Dialog fingerDialog;
    /**
     * Read from the arguments in handleArguments and reused by reportCloseEvent, so open and close
     * exposure events share the same page value.
     */
    private String miref;

    /**
     * Wired to the dialog layout on each show. Both the password request and the
     * invalid-fingerprint case open password entry before dismissing the dialog; the isAdded guard
     * avoids starting a fragment once detached.
     */
    private final FingerprintVerifyCallback usePassCallback = new FingerprintVerifyCallback() {
        @Override
        public void onVerifyRequested(ValidateReason reason) {
            WalletLogger.debug(TAG, "onUsePass: " + reason.getDesc());
            if (!isAdded()) return;
            gotoCheckPwd();
            dismissFingerDialog();
        }

        @Override
        public void onClose() {
            // The finish override also dismisses the dialog, which stops listening through its
            // dismiss listener.
            setResult(Activity.RESULT_CANCELED);
            reportCloseEvent();
            finish();
        }

        @Override
        public void onFingerprintInvalid() {
            WalletLogger.debug(TAG, "onFingerInvalid: ");
            if (!isAdded()) return;
            gotoCheckPwd();
            dismissFingerDialog();
        }
    };

    private void stopListen() {
        WalletLogger.debug(TAG, "stopListen");
        viewModel.stopListen();
    }

    /**
     * Sends a close-button exposure event only for the two recognised miref values; any other
     * non-empty value sends nothing, and an empty one is logged as an error.
     */
    private void reportCloseEvent() {
            if (ObjectUtils.isNotEmpty(miref)) {
                if (miref.equals("支付结果页_指纹_指纹验证")) {
                    EventTracker.trackAppExpose("支付结果页_指纹_指纹验证", "resultpage_pay_finger_verification", "关闭按钮", "1");
                } else if (miref.equals("支付结果页_免密_指纹验证")) {
                    EventTracker.trackAppExpose("支付结果页_免密_指纹验证", "resultpage_pay_freepassword_verification", "关闭按钮", "1");
                }
            } else {
                WalletLogger.error(TAG, "mMiref is null");
            }

    }

    /**
     * The dialog and layout are built once and reused; each show re-attaches the callback and
     * resets the layout to the initial identify state.
     */
    private void showFingerDialog() {
        WalletLogger.debug(TAG, "showFingerDialog:");
        if (fingerDialog == null) {
            NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(getActivity());
            fingerprintLayout = (FingerprintVerifyLayout) View.inflate(getActivity(), R.layout.norlatix_verify_fp_layout, null);
            builder.setStyle(1);
            fingerDialog = builder.setView(fingerprintLayout).setCancelable(false).create();
            // Any dismissal, whether from finish(), the password switch or elsewhere, cancels the
            // sensor authentication here.
            fingerDialog.setOnDismissListener((dialogInterface) -> {
                WalletLogger.debug(TAG, "OnDismiss");
                viewModel.stopListen();
            });
        }
        fingerprintLayout.setUsePassCallBack(usePassCallback);
        fingerprintLayout.setFingerprintState(FingerprintState.STATE_IDENTIFY_INIT);
        fingerDialog.show();
    }

    private void dismissFingerDialog() {
        if (fingerDialog != null) {
            fingerDialog.dismiss();
        }
    }

    private void startListen() {
        WalletLogger.debug(TAG, "startListen");
        viewModel.startListen();
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // Observing with the view lifecycle owner removes these observers when the view is
        // destroyed.
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        ViewModelFactory viewModelFactory = new ViewModelFactory(getSession());
        viewModel = new ViewModelProvider(this, viewModelFactory)
                .get(VerifyFingerPrintViewModel.class);
        // States can arrive before the dialog layout exists; updateFingerState drops those.
        viewModel.getVerifyViewData().observe(viewLifecycleOwner, this::updateFingerState);
        // The emitted value is ignored; any emission means authentication succeeded.
        viewModel.getPayPassData().observe(viewLifecycleOwner, (result) -> {
            WalletLogger.debug(TAG, "fingerprint success");
            stopListen();
            setResult(Activity.RESULT_OK);
            finish();
        });
        // When fingerprint is unavailable, no dialog or layout is ever created, so later state
        // updates are only logged.
        if (FingerprintUtils.isFingerprintAvailable(getActivity())) {
            startListen();
            showFingerDialog();
        } else {
            // Fingerprint cannot be used, fall back to password verification
            gotoCheckPwd();
        }
    }

    @Override
    public void doBackPressed() {
        // Marks the step as cancelled before the base class handles the back press.
        setResult(Activity.RESULT_CANCELED);
        super.doBackPressed();
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        WalletLogger.debug(TAG, "do destroy");
        // Stops any authentication still running when the fragment is destroyed.
        viewModel.release();
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle result) {
        super.doFragmentResult(requestCode, resultCode, result);
        Log.d(TAG, "handle fragment result, requestCode: " + requestCode + "resultCode: "
                + resultCode);
        // Only the password result is copied through; any other request code finishes with
        // whatever result was already set.
        if (requestCode == REQUEST_CODE_CHECK_PWD) {
            setResult(resultCode, result);
        }
        finish();
    }

    @Override
    public void finish() {
        dismissFingerDialog();
        super.finish();
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // Arguments must be non-null here; a missing "miref" key yields null and takes the
        // error-log branch.
        miref = arguments.getString("miref");
        if (ObjectUtils.isNotEmpty(miref)) {
            if (miref.equals("支付结果页_指纹_指纹验证")) {
                EventTracker.trackAppExpose("支付结果页_指纹_指纹验证", "resultpage_pay_finger_verification", "指纹_指纹验证页", "1");
            } else if (miref.equals("支付结果页_免密_指纹验证")) {
                EventTracker.trackAppExpose("支付结果页_免密_指纹验证", "resultpage_pay_freepassword_verification", "免密_指纹验证页", "1");
            }

        } else {
            WalletLogger.error(TAG, "mMiref is null");
        }
    }

    /**
     * Opens password entry in a bottom sheet within the same process. The fixed miref and
     * isPassSet flag go to InputPasswordFragment, and its result returns to doFragmentResult under
     * REQUEST_CODE_CHECK_PWD.
     */
    public void gotoCheckPwd() {
        WalletLogger.debug(TAG, "gotoCheckPwd");
        Bundle params = new Bundle();
        params.putString("processId", getProcessId());
        params.putString("miref", "bindFingerprint");
        params.putBoolean("isPassSet", true);
        startFragmentForResult(InputPasswordFragment.class, params, REQUEST_CODE_CHECK_PWD,
                null, BottomSheetActivity.class);
    }

    /**
     * The layout exists only after showFingerDialog, so updates before then, or when fingerprint
     * was unavailable, are logged and skipped.
     */
    public void updateFingerState(FingerprintState state) {
        FingerprintVerifyLayout layout = fingerprintLayout;
        if (layout == null) {
            WalletLogger.debug(TAG, "update finger state but view is null, state: " + state);
            return;
        }
        layout.setFingerprintState(state);
    }
}
