/*
 * Shows the pay-password step for a counter process and sends the input to PasswordPresenter.
 * doInflateView binds the PasswordView. showPasswordPage sets up encryption from session storage
 * and offers either a forget-password link or a fingerprint guide. A completed password goes to
 * the presenter, which drives the page back through handleProgress, showAgreementState,
 * onPasswordError and acceptNavigation. Back either finishes normally or finishes with the
 * counterJumpBack tag, and most user actions are tracked as checkPass events.
 */
package com.norlatix.counter.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.pub.StepFragment;
import com.norlatix.common.data.AccessibilityUtils;
import com.norlatix.common.data.track.EventBuilder;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.R;
import com.norlatix.counter.checkout.FragmentAction;
import com.norlatix.counter.model.PayGuide;
import com.norlatix.counter.presenter.PasswordContract;
import com.norlatix.counter.presenter.PasswordPresenter;
import com.norlatix.wallet.component.edit.PasswordInputView;
import com.norlatix.wallet.component.edit.PasswordView;
import com.norlatix.wallet.ui.PasswordErrorDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class CheckPasswordFragment extends BasePaymentFragment implements PasswordContract.View {
    private static final String TAG = "counter_passwordFG";

    private PasswordView passwordView;

    /**
     * The cast holds because onCreatePresenter returns a PasswordPresenter.
     */
    private PasswordPresenter getPasswordPresenter() {
        return (PasswordPresenter) getPresenter();
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        setAnimatorFactory(new StepFragment.StepAnimatorFactory());

        // Relies on passwordView having been bound in doInflateView; the title gets accessibility
        // focus.
        AccessibilityUtils.sendFocusEvent(passwordView.getTitleView());
    }

    @Override
    public void doBackPressed() {
        // The presenter decides. When back is not enabled, jumpBack finishes with the
        // counterJumpBack tag, the tag PayPresenter uses for its back navigation. The keyboard is
        // hidden either way.
        boolean backable = getPasswordPresenter().isBackEnabled();
        WalletLogger.debug(TAG, "back pressed, canBack: " + backable);
        passwordView.hideKeyboard();
        if (backable) {
            finish();
        } else {
            jumpBack();
        }

        trackPasswordEvent("backPress_" + backable);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.norlatix_counter_check_password, container, false);
        passwordView = root.findViewById(R.id.pv_input_pwd);
        return root;
    }

    @Override
    public void doPause() {
        super.doPause();
        // Example: processType "pay" records the page "pay_CheckPassword"; doResume records the
        // matching start.
        com.norlatix.common.data.track.TrackingUtils.recordPageEnd(getActivity(), getPasswordPresenter().getProcessType() + "_CheckPassword");
    }

    @Override
    public void doResume() {
        super.doResume();
        com.norlatix.common.data.track.TrackingUtils.recordPageStart(getActivity(), getPasswordPresenter().getProcessType() + "_CheckPassword");
    }

    public void jumpBack() {
        WalletLogger.debug(TAG, "jump back");
        finish("counterJumpBack", false);
    }

    @Override
    public void handleProgress(int tag, boolean showProgress) {
        // The tag is ignored; only the flag picks between showing and dismissing the loading
        // dialog.
        if (showProgress) {
            directShowProgressDialog(getString(R.string.norlatix_loading));
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public Presenter onCreatePresenter() {
        return new PasswordPresenter();
    }

    @Override
    public void showPasswordPage(String processId, PayGuide payGuide) {
        // Encryption settings are read from session storage under the process id.
        String encryptPriority = getSession().getStorage().getString(processId, "encryptPriority");
        String serverRandom = getSession().getStorage().getString(processId, "serverRandom");
        passwordView.setEncryptPriority(encryptPriority, serverRandom);
        passwordView.setTitle(R.string.norlatix_check_password_title);
        passwordView.setErrorMsg(R.string.norlatix_password_incorrect);
        passwordView.setPasswordInputListener(passwordInputListener);
        passwordView.setOnBackClickListener(backview -> {
            WalletLogger.debug(TAG, "back clicked");
            doBackPressed();
        });

        // preSwitch is cleared each time the page is shown.
        getSession().getStorage().remove(processId, "preSwitch");

        // A null guide counts as an empty pay type.
        String guidePayType = payGuide == null ? "" : payGuide.mGuidePayType;

        // With no guide pay type, or when the presenter cannot submit, only the forget-password
        // link is shown. Otherwise the fingerprint guide layout gets the forget, continue and
        // switch listeners, and the presenter is told through onSwitchDismiss.
        if (TextUtils.isEmpty(guidePayType) || !getPasswordPresenter().canSubmit()) {
            passwordView.setExtendText(getResources().getString(R.string.norlatix_key_text_forget_password) + "?");
            passwordView.setOnExtendViewClickListener(forget -> onForgetPasswordClick());
            passwordView.setAgreement(null);
        } else {
            passwordView.setFingerprintGuide(R.layout.norlatix_counter_password_extend_view, payGuide, false,
                    forgetPasswordListener, continueListener, checkedChangeListener);
            getPasswordPresenter().onSwitchDismiss();
        }
    }

    @Override
    public void showAgreementState(String title, String message, boolean passwordEditable) {
        // A non-cancelable dialog; each of its three actions clears the entered password and
        // tracks which one was chosen.
        PasswordErrorDialogFragment.Builder builder = new PasswordErrorDialogFragment.Builder(title, message);
        builder.setCancelable(false);
        builder.setCanInputPass(passwordEditable);
        PasswordErrorDialogFragment fragment = builder.build();
        fragment.setListener(new PasswordErrorDialogFragment.PasswordErrorListener() {
            @Override
            public void onCancel() {
                CheckPasswordFragment.this.passwordView.clearPassword();
                trackPasswordEvent("dialog_Cancel");
            }

            @Override
            public void onFindPassword() {
                CheckPasswordFragment.this.passwordView.clearPassword();
                trackPasswordEvent("dialog_findPass");
            }

            @Override
            public void onReinput() {
                CheckPasswordFragment.this.passwordView.clearPassword();

                trackPasswordEvent("dialog_ReInput");
            }
        });
        fragment.show(getChildFragmentManager(), "passErr");
    }

    @Override
    public void onPasswordError() {
        // Shows the error and clears the input, through setPasswordViewEnabled(false).
        setPasswordViewEnabled(false);
    }

    @Override
    public void acceptNavigation(FragmentAction action) {
        action.show(this);
    }

    private final PasswordInputView.InputListener passwordInputListener =
            new PasswordInputView.InputListener() {
                @Override
                public void onLengthChanged(int len) {
                    WalletLogger.debug(TAG, "onPasswordChanged");
                    // Any length under six hides the error again, so the error from
                    // onPasswordError lasts until the length next changes to below six.
                    if (len < 6) {
                        setPasswordViewEnabled(true);
                    }
                }

                @Override
                public void onPasswordComplete(String pass) {
                    WalletLogger.debug(TAG, "onPasswordInputFinish");
                    getPasswordPresenter().onPasswordInput(pass);
                    trackPasswordEvent("InputFinish");
                }

            };

    private final View.OnClickListener continueListener = view -> {
        getPasswordPresenter().onAgreementClick();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    };

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = (CompoundButton compoundButton, boolean isChecked) -> {
        getPasswordPresenter().onSwitch(isChecked);
        SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
    };

    // 忘记密码协议点击
    private final View.OnClickListener forgetPasswordListener = view -> {
        onForgetPasswordClick();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    };

    // 找回密码
    private void onForgetPasswordClick() {
        trackPasswordEvent("forgetPass");
        WalletLogger.debug(TAG, "forget password clicked");
        // Opens the find-password entry with no arguments and request code -1.
        EntryManager.getInstance().enterEntry("norlatix.findPassword",
                getActivity(), null, -1);
    }

    /**
     * true hides the error; false shows it and clears the typed password.
     */
    private void setPasswordViewEnabled(boolean enabled) {
        WalletLogger.debug(TAG, "setPasswordViewStatus " + enabled);
        if (enabled) {
            passwordView.setErrorVisible(false);
        } else {
            passwordView.setErrorVisible(true);
            passwordView.clearPassword();
        }
    }

    /**
     * Each tracked action uses the event name checkPass, with the key under "reason".
     */
    public void trackPasswordEvent(String key) {
        EventBuilder builder = EventBuilder.create();
        builder.name("checkPass");
        builder.put("reason", key);
        EventTracker.track(builder);
    }
}
