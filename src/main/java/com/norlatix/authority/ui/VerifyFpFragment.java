/*
 * Runs a fingerprint-first payment check: while resumed it listens for a fingerprint for the trade
 * id, and when FingerPayMethodModel delivers a pay pass it sends that pass to the server through
 * FpApiVerifyViewModel. A server success sets RESULT_OK and finishes. A server rejection, a failed
 * or invalid fingerprint, or a tap on the password button opens InputPasswordFragment instead, and
 * that fragment's result is passed through unchanged. Both view models come from one factory in
 * doActivityCreated and are observed on the view lifecycle.
 */
package com.norlatix.authority.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.norlatix.authority.R;
import com.norlatix.authority.data.VerifyResult;
import com.norlatix.authority.model.FpApiVerifyViewModel;
import com.norlatix.authority.model.FpViewModelFactory;
import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.fingerprint.common.FingerprintState;
import com.norlatix.fingerprint.viewmodle.FingerPayMethodModel;
import com.norlatix.password.ui.InputPasswordFragment;
import com.norlatix.wallet.click.ThrottledClickListener;

import j.e.h_2;

/**
 * 指纹验证优先
 */
public class VerifyFpFragment extends BasePaymentProcessFragment
        implements AutoSaveMarkers {

    private static final String TAG = "VerifyFpFragment";

    /**
     * Request code that identifies the InputPasswordFragment result in doFragmentResult.
     */
    private static final int REQUEST_PASSWORD = 100;

    /**
     * Marked for the AutoSaveMarkers mechanism; set from the arguments in handleArguments and used
     * both for listening and for the server check.
     */
    @AutoSaveMarkers.AutoSave
    private String tradeId;

    private FingerPayMethodModel fingerPayMethodModel;
    private FpApiVerifyViewModel apiVerifyViewModel;
    private TextView hintView;

    private boolean isIconHidden;
    private View iconView;

    /**
     * Shared fallback to password entry. It returns early when the fragment is not visible, for
     * example while state is being restored, so no toast and no second password screen appear.
     */
    private void trackProcessEvent(String hint) {
        if (!isVisible()) {
            WalletLogger.debug(TAG, "invisible, maybe is restored");
            return;
        }
        AppUtils.showShortToast(getActivity(), hint);

        // The fingerprint model is released before switching screens, as it also is once a pay
        // pass arrives.
        fingerPayMethodModel.release();

        // 转到输密码界面
        Bundle bundle = getArguments();
        // This writes into the fragment's own arguments, which are then reused for the password
        // fragment with needFinishOnStop forced to false.
        bundle.putBoolean("needFinishOnStop", false);
        startFragmentForResult(InputPasswordFragment.class, bundle, REQUEST_PASSWORD, null);
    }

    private void showProgress(boolean show) {
        WalletLogger.debug(TAG, "show progress : " + show);
        if (show) {
            showProgressDialog(R.string.norlatix_fingerprint_state_start);
        } else {
            dismissProgressDialog();
        }
    }

    private void startFingerprintListening() {
        fingerPayMethodModel.startListen(tradeId);
    }

    private void stopFingerprintListening() {
        fingerPayMethodModel.stopListen();
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WalletLogger.debug(TAG, "doInflateView");
        View view = inflater.inflate(R.layout.norlatix_verify_fp_layout, container, false);

        final View closeBtn = view.findViewById(R.id.iv_close_verify_fp);
        h_2.a(closeBtn, 40);
        // Closing finishes without setting a result of its own.
        closeBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View view) {
                WalletLogger.debug(TAG, "close btn clicked");
                VerifyFpFragment.this.finish();
            }
        });

        final View inputPwdBtn = view.findViewById(R.id.tv_pwd_verify_fp);
        inputPwdBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View view) {
                WalletLogger.debug(TAG, "switch to pwd validate");
                // Switches to password entry at the user's request, with no failure hint.
                trackProcessEvent("");
            }
        });

        iconView = view.findViewById(R.id.iv_icon_verify_fp);
        hintView = (TextView) view.findViewById(R.id.tv_hint_verify_fp);

        return view;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        WalletLogger.debug(TAG, "doActivityCreated savedInstanceState == null ? "
                + (savedInstanceState == null));
        // 隐藏actionbar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // On devices that report screen fingerprint support, the fingerprint icon view is hidden.
        isIconHidden = MiuiUtils.isScreenFingerprintSupported();
        if (isIconHidden) {
            iconView.setVisibility(View.GONE);
        }

        // One factory serves both models, so FingerPayMethodModel must also expose a public
        // (Context, String) constructor.
        FpViewModelFactory viewModelFactory = new FpViewModelFactory(
                getSession().getContext(), getSession().getUserId());

        fingerPayMethodModel = new ViewModelProvider(this, viewModelFactory)
                .get(FingerPayMethodModel.class);

        // Observers are bound to the view lifecycle rather than the fragment's, so they are
        // removed when the view is destroyed.
        LifecycleOwner owner = getViewLifecycleOwner();

        fingerPayMethodModel.getVerifyViewData().observe(owner, state -> handleFingerprintState(state));

        // The pay pass's bind id, finger set and token become fingerBindId, fingerId and
        // fingerPayPass on the request. The lambda reads apiVerifyViewModel only when it runs, so
        // the assignment below must happen before any pay pass is delivered.
        fingerPayMethodModel.getPayPassData().observe(owner, fingerPayPass -> {
            WalletLogger.debug(TAG, "fingerprint verified");
            fingerPayMethodModel.release();
            apiVerifyViewModel.onFpVerified(
                    getProcessId(), tradeId, fingerPayPass.getBindId(), fingerPayPass.getFingerSet(),
                    fingerPayPass.getToken());
        });

        apiVerifyViewModel = new ViewModelProvider(this, viewModelFactory)
                .get(FpApiVerifyViewModel.class);
        apiVerifyViewModel.getShowProgressData().observe(owner, show -> showProgress(show));
        apiVerifyViewModel.getVerifyFpData().observe(owner, result -> handleApiVerifyResult(result));

    }

    @Override
    public void doResume() {
        super.doResume();

        // Listening runs only between resume and pause; coming back to the screen restarts it with
        // the same tradeId.
        startFingerprintListening();
    }

    @Override
    public void doPause() {
        super.doPause();

        stopFingerprintListening();
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // Reads the trade id from the arguments; AuthorityLocalEntry picks this fragment only when
        // that id is non-empty.
        tradeId = getArguments().getString("tradeId");
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle result) {
        super.doFragmentResult(requestCode, resultCode, result);
        WalletLogger.debug(TAG, "doFragmentResult req : " + requestCode + " ; res : " + resultCode);

        // The password screen's result code and bundle are forwarded as this fragment's result, so
        // the caller sees one outcome whichever method completed the check.
        if (requestCode == REQUEST_PASSWORD) {
            setResult(resultCode, result);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        Activity activity = getActivity();
        activity.overridePendingTransition(0, 0); // 禁止转场动画
    }

    private void handleApiVerifyResult(VerifyResult result) {
        WalletLogger.debug(TAG, "handle api verify result, success : " + result.isSuccess()
                + " ; errorCode : " + result.getErrorCode() + " ; errorDesc : " + result.getErrorDesc());
        // Success here means the server accepted the pass; on rejection, the server's error
        // description is shown as the toast before password entry.
        if (result.isSuccess()) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            String hint = result.getErrorDesc();
            trackProcessEvent(hint);
        }
    }

    private void handleFingerprintState(FingerprintState state) {
        String hint = state.getErrorMessage();

        WalletLogger.debug(TAG, "update finger state : " + state + " ; msg : " + hint);
        switch (state) {
            // A sensor match only shows a toast; the server call starts when the pay pass LiveData
            // emits.
            case STATE_IDENTIFY_SUCCESS:
                AppUtils.showShortToast(getActivity(), getString(R.string.norlatix_verify_fp_success));
                break;
            case STATE_IDENTIFY_FAILED:
                WalletLogger.debug(TAG, "fingerprint verify failed, switch to pwd validate");
                trackProcessEvent(hint);
                break;
            case STATE_FINGERPRINT_INVALID:
                WalletLogger.debug(TAG, "fingerprint invalid, switch to pwd validate");
                trackProcessEvent(getString(R.string.norlatix_verify_fp_invalid));
                break;
            // A non-matching finger only toasts the state's description and keeps this screen
            // open; any other state is ignored.
            case STATE_IDENTIFY_NOMATCH:
                AppUtils.showShortToastRes(getActivity(), state.getDescriptionResId());
                break;
            default:
                break;
        }
    }
}
