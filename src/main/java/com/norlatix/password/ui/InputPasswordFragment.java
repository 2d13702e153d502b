/*
 * Collects a payment password and either verifies it or sets a new one, chosen by the presenter's
 * isPassSet. In verify mode a single completed entry goes to CheckPasswordModel. In set mode the
 * user types the password twice; matching entries go to SetPasswordModel, and a mismatch restarts
 * entry. Success returns RESULT_OK with the process id to the caller and finishes. Failures show
 * an expired-process dialog, a password-error dialog, a toast or an alert. The process id from the
 * arguments keys the session memory storage, which supplies an optional PayGuide, the encryption
 * settings and the switch state. The PayGuide decides whether the screen shows a plain
 * forget-password link or a guide view with a switch and an agreement link.
 */
package com.norlatix.password.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.norlatix.common.data.AccessibilityUtils;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.error.NetworkException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.base.Presenter;
import com.norlatix.counter.component.pub.AgreementCheckBox;
import com.norlatix.counter.model.PayGuide;
import com.norlatix.password.contract.InputPasswordPresenterContract;
import com.norlatix.password.contract.InputPasswordView;
import password.presenter.InputPasswordPresenter;
import password.model.CheckPasswordModel;
import password.model.SetPasswordModel;
import com.norlatix.wallet.api.ErrorHandleTask;
import com.norlatix.wallet.api.ProcessDialogUtils;
import com.norlatix.wallet.api.WalletUtils;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.norlatix.wallet.component.edit.PasswordInputView;
import com.norlatix.wallet.component.edit.PasswordView;
import com.norlatix.wallet.error.PassErrorException;
import com.norlatix.wallet.platform.R;
import com.norlatix.wallet.ui.PasswordErrorDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 密码操作输入界面
 */
public class InputPasswordFragment extends BasePaymentProcessFragment
                                implements InputPasswordView {
    private static final String TAG = "InputPasswordFragment";

    /**
     * Assigned in doInflateView; doActivityCreated and every later method rely on that having
     * happened first.
     */
    private PasswordView passwordView;

    /**
     * First entry in set mode. Empty or null means the next completed entry is treated as the
     * first one. It is reset after a mismatch or a failed set request.
     */
    private String firstInput;

    private String miref;
    private String processIdArg;
    /**
     * Set by finish() so that doStop does not set a result and finish a second time.
     */
    private boolean finished;
    /**
     * Read from session storage under "guideOpen" and may be null. In that case guidePayType stays
     * null and setupPasswordView shows the plain layout, so agreementListener, which reads
     * guideInfo, is never attached.
     */
    private PayGuide guideInfo;

    private String guidePayType;

    private ThrottledClickListener forgetPasswordListener = new ThrottledClickListener() {
        @Override
        protected void onThrottledClick(View v) {
            openForgetPassword();
        }
    };

    /**
     * Opens the agreement entry, passing the guide's protocol title and URL both as arguments and
     * as the entry target.
     */
    private ThrottledClickListener agreementListener = new ThrottledClickListener() {
        @Override
        protected void onThrottledClick(View v) {
            Bundle args = new Bundle();
            args.putString("title", guideInfo.mProtocolTitle);
            args.putString("url", guideInfo.mProtocolUrl);
            EntryManager.getInstance().enterEntry("norlatix.agreement",
                    InputPasswordFragment.this,
                    guideInfo.mProtocolUrl, args, -1);
            WalletLogger.debug(TAG, "click agreement detail");
        }
    };

    /**
     * Stores the switch state under "preSwitch" for this process. Turning it on also stores the
     * "PAY_BIND_CARD_PAGE" entrance and records an exposure event that matches the guide type.
     */
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getSession().getMemoryStorage().put(processIdArg, "preSwitch", Boolean.valueOf(isChecked));
            if(isChecked) {
                getSession().getMemoryStorage().put(processIdArg, "entrance", (Object) "PAY_BIND_CARD_PAGE");
                if(TextUtils.equals(guidePayType, "PWD_FREE")) {
                    EventTracker.trackAppExpose("绑卡页面_开启免密", "Tied_card_password_free_password_switch", "免密开启按钮", "1");
                } else if(TextUtils.equals(guidePayType, "FINGER_PRINT")) {
                    EventTracker.trackAppExpose("绑卡页面_开启指纹", "Tied_card_password_pay_finger_switch", "指纹开启按钮", "1");
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    /**
     * Tracking event with category "password" and action "modifyPassword". It is sent on a
     * successful check and when a check's expired-process dialog is confirmed.
     */
    public void trackProcessEvent(String result) {
        TrackingUtils.recordEvent("password", "modifyPassword", miref, result);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        WalletLogger.debug(TAG, "doActivityCreated savedInstanceState == null ? "
                + (savedInstanceState == null));

        // Focus is sent to the title for accessibility before the input listeners are wired in
        // setupPasswordView.
        AccessibilityUtils.sendFocusEvent(passwordView.getTitleView());
        setupPasswordView();
    }

    @Override
    public void doBackPressed() {
        WalletLogger.debug(TAG, "back pressed");
        // The keyboard is hidden before finishing, and RESULT_CANCELED lets the caller tell a back
        // press apart from success or error.
        passwordView.hideKeyboard();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void doDestroy() {
        super.doDestroy();

        WalletLogger.debug(TAG, "doDestroy");
    }

    @Override
    public View doInflateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        WalletLogger.debug(TAG, "doInflateView");
        View view = inflater.inflate(R.layout.norlatix_fragment_input_pwd, container, false);
        passwordView = view.findViewById(R.id.pv_input_pwd);
        return view;
    }

    @Override
    public void doPause() {
        super.doPause();
        WalletLogger.debug(TAG, "doPause");
        // Page timing uses the process type plus "_CheckPassword" and pairs with recordPageStart
        // in doResume.
        TrackingUtils.recordPageEnd(getActivity(), getProcessType() + "_CheckPassword");
    }

    @Override
    public void doResume() {
        super.doResume();
        WalletLogger.debug(TAG, "doResume");
        TrackingUtils.recordPageStart(getActivity(), getProcessType() + "_CheckPassword");
    }

    @Override
    public void doStop() {
        super.doStop();
        WalletLogger.debug(TAG, "doStop");

        InputPasswordPresenterContract presenter = (InputPasswordPresenterContract) getPresenter();
        // Only in verify mode, and only when the presenter asks to finish on stop, does leaving
        // the screen cancel it. The finished check stops a screen that is already closing from
        // overwriting its result.
        if (!finished && presenter.isFinishOnStop() && presenter.isPassSet()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void finish() {
        // The flag is set before super.finish() so that a doStop running during teardown already
        // sees it.
        finished = true;
        super.finish();
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        miref = arguments.getString("miref", "wallet");
        processIdArg = arguments.getString("processId");
        // Guide data and the other session values are all keyed by the process id passed in, so a
        // missing id finds nothing stored.
        guideInfo = (PayGuide) getSession().getMemoryStorage().get(processIdArg, "guideOpen");
        if(guideInfo != null) {
            guidePayType = guideInfo.mGuidePayType;
        }
    }

    @Override
    public Presenter onCreatePresenter() {
        return new InputPasswordPresenter();
    }

    @Override
    public void setTitle(String title) {
        passwordView.setTitle(title);
    }

    /**
     * 发送校验密码请求
     *
     * @param pwd 支付密码
     */
    private void checkPassword(String processId, String pwd) {
        WalletLogger.debug(TAG, "checkPassword");
        showProgressDialog(R.string.norlatix_loading);
        // Verifies the entered password against the process. On success the input is marked
        // normal, processId is returned with RESULT_OK, "success" is tracked and the screen
        // finishes.
        new CheckPasswordModel(getSession()).checkPassword(processId, pwd, new CheckPasswordModel.CheckPasswordCallback() {
            @Override
            public void onSuccess(ErrorHandleTask errorHandleTask) {
                WalletLogger.debug(TAG, "check password success");
                dismissProgressDialog();
                markNormal();
                Bundle result = new Bundle();
                result.putString("processId", getProcessId());
                setResult(RESULT_OK, result);
                trackProcessEvent("success");
                finish();
            }
            @Override
            public void onError(int code, String errorDesc, Throwable e) {
                WalletLogger.debug(TAG, "check password failed, errorCode : " + code + " ; errorDesc : " + errorDesc);
                dismissProgressDialog();
                // A network failure is reported as an expired process. Confirming the dialog ends
                // the flow with RESULT_ERROR.
                if (e instanceof NetworkException) {
                    ProcessDialogUtils.showProcessExpiredDialog(getFragmentManager(),
                            getActivity(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog sets the error result and finishes the
                                    // fragment.
                                    setResult(RESULT_ERROR);
                                    trackProcessEvent("failed");
                                    finish();
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            });
                }
                // A password error carries its own title, description and whether re-entry is
                // allowed, and these drive the error dialog instead of a toast.
                if (e instanceof PassErrorException) {
                    PassErrorException exception = (PassErrorException) e;
                    boolean inputAble = exception.isCanInput();
                    String title = exception.getTitle();
                    String desc = exception.getDescription();
                    showPasswordError(title, desc, inputAble);
                } else {
                    markError(code, errorDesc);
                    showToast(errorDesc);
                }
            }
        });
    }

    /**
     * 发送设置密码请求
     *
     * @param payPass 支付密码
     */
    private void setPassword(String payPass) {
        showProgressDialog(R.string.norlatix_loading);
        // Sends the first of the two matching entries together with the current process id.
        new SetPasswordModel(getSession()).setPassword(getProcessId(), payPass, new SetPasswordModel.SetPasswordCallback() {

            @Override
            public void onSuccess(NorlatixResponse response) {
                WalletLogger.debug(TAG, "set pass success");

                markNormal();
                dismissProgressDialog();
                Bundle result = new Bundle();
                result.putString("processId", getProcessId());
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onError(int code, String errorDesc, Throwable e) {
                WalletLogger.debug(TAG, " set password failed" + ", errorCode : " + code  + " ; errorDesc : " + errorDesc);

                dismissProgressDialog();
                if (e instanceof NetworkException) {
                    ProcessDialogUtils.showProcessExpiredDialog(getFragmentManager(),
                            getActivity(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After a network failure during set, confirming the dialog
                                    // finishes without setting a result here.
                                    finish();
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            });
                } else {
                    // Any other set failure restarts the two-step entry: firstInput is cleared, so
                    // the next completed entry counts as the first again, and the first-entry
                    // title is restored.
                    firstInput = null;
                    passwordView.clearPassword();
                    passwordView.setTitle(R.string.norlatix_set_password_title);
                    markError(code, errorDesc);
                    showErrorDialog(errorDesc);
                }
            }
        });
    }

    private void showErrorDialog(String message) {
        // While paused the alert is skipped, so the message is not shown at all.
        if (isPaused()) {
            return;
        }
        new NorlatixDialog.AlertDialogBuilder(getActivity())
                .setTitle(getString(R.string.norlatix_honey_tip))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.norlatix_button_ok), (dialog, which) -> {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .create()
                .show();
    }

    /**
     * Shows a non-cancelable password-error dialog. Both find-password and re-input clear the
     * typed digits, and cancel leaves them unchanged.
     */
    private void showPasswordError(String title, String desc, boolean canReInput) {
        if (isPaused()) {
            return;
        }
        PasswordErrorDialogFragment.Builder builder =
                new PasswordErrorDialogFragment.Builder(title, desc);
        builder.setCancelable(false);
        builder.setCanInputPass(canReInput);
        PasswordErrorDialogFragment errorDialog = builder.build();

        errorDialog.setListener(new PasswordErrorDialogFragment.PasswordErrorListener() {
            @Override
            public void onCancel() {
                // nothing to do
            }

            @Override
            public void onFindPassword() {
                passwordView.clearPassword();
            }

            @Override
            public void onReinput() {
                passwordView.clearPassword();
            }
        });
        errorDialog.show(getFragmentManager(), "passErr");
    }

    /**
     * 跳转到忘记密码页面
     */
    private void openForgetPassword() {
        WalletLogger.debug(TAG, "forget password clicked");
        EntryManager.getInstance().enterEntry("norlatix.findPassword", getActivity(), null, -1);
    }

    private void setupPasswordView() {
        // Encryption priority and server random come from session storage for this process and
        // must reach the view before any password is typed.
        String encryptPriority = getSession().getMemoryStorage().getString(processIdArg, "encryptPriority");
        String serverRandom = getSession().getMemoryStorage().getString(processIdArg, "serverRandom");
        passwordView.setEncryptPriority(encryptPriority, serverRandom);
        passwordView.setErrorMsg(R.string.norlatix_password_incorrect);
        passwordView.setPasswordInputListener(passwordInputListener);
        passwordView.setOnBackClickListener(backClickListener);
        // Clears any switch state left from an earlier screen, so "preSwitch" reflects only what
        // the user toggles here.
        getSession().getMemoryStorage().remove(processIdArg, "preSwitch");
        // Without a guide type, the forget-password link appears only in verify mode, since set
        // mode has no password to forget. The agreement area is cleared in both cases.
        if (TextUtils.isEmpty(guidePayType)) {
            if (((InputPasswordPresenterContract) getPresenter()).isPassSet()) {
                passwordView.setExtendText(
                        getResources().getString(R.string.norlatix_key_text_forget_password) + "?");
                passwordView.setOnExtendViewClickListener(view -> openForgetPassword());
            } else {
                passwordView.hideExtendText();
            }
            passwordView.setAgreement(null);
        } else {
            // With a guide type, the guide layout replaces the plain link and carries the
            // forget-password, agreement and switch listeners. An exposure event is recorded for
            // the pay or fingerprint guide.
            passwordView.setFingerprintGuide(R.layout.norlatix_counter_password_extend_view,
                    guideInfo,
                    false,
                    forgetPasswordListener,
                    agreementListener,
                    switchListener);
            if(TextUtils.equals(guidePayType, "PWD_FREE")) {
                EventTracker.trackAppExpose("绑卡页面_开启免密", "Tied_card_password_free_password_switch", "免密引导开关", "1");
            } else if(TextUtils.equals(guidePayType, "FINGER_PRINT")) {
                EventTracker.trackAppExpose("绑卡页面_开启指纹", "Tied_card_password_pay_finger_switch", "指纹引导开关", "1");
            }
        }
    }

    private void setPasswordViewStatus(boolean normal) {
        WalletLogger.debug(TAG, "setPasswordViewStatus " + normal);
        // setStatus is called only when the view's state differs from the request. For example,
        // asking for normal (true) while the error is showing (isErrorHidden false) calls
        // setStatus(true); if the error is already hidden, nothing happens.
        if (passwordView.isErrorHidden() != normal) {
            passwordView.setStatus(normal);
        }
    }

    private PasswordInputView.InputListener passwordInputListener = new PasswordInputView.InputListener() {
        @Override
        public void onPasswordComplete(String pwd) {
            WalletLogger.debug(TAG, "onPasswordInputFinish");
            // Verify mode sends every completed entry straight to the check request and skips the
            // two-entry comparison.
            if (((InputPasswordPresenter) getPresenter()).isPassSet()) {
                // 设置了支付密码，直接调用校验接口
                checkPassword(getProcessId(), pwd);
                return;
            }

            // 未设置支付密码，输入的是密码
            if (TextUtils.isEmpty(firstInput)) {
                firstInput = pwd;
                passwordView.setTitle(R.string.norlatix_set_password_second_summary);
                passwordView.clearPassword();
            } else {
                // 比较两次密码是否一致
                Pair<String, String> firstPair = WalletUtils.splitPayPass(firstInput);
                Pair<String, String> secondPair = WalletUtils.splitPayPass(pwd);
                if (!TextUtils.equals(firstPair.first, secondPair.first)) {
                    showToast(R.string.norlatix_modify_password_disparity);
                    passwordView.setTitle(R.string.norlatix_set_password_title);
                    passwordView.clearPassword();
                    firstInput = null;
                } else {
                    // 执行设置密码
                    setPassword(firstInput);
                }

            }
        }

        /**
         * 密码长度变化
         */
        @Override
        public void onLengthChanged(int length) {
            WalletLogger.debug(TAG, "onPasswordChanged");
            // Fewer than 6 characters, for example after deleting one digit following an error,
            // returns the view to its normal state.
            if (length < 6) {
                setPasswordViewStatus(true);
            }
        }
    };


    /**
     * The view's back button takes the same path as the system back: hide the keyboard, return
     * canceled, finish.
     */
    private PasswordView.BackClickListener backClickListener = v -> {
        WalletLogger.debug(TAG, "back clicked");
        doBackPressed();
    };

    private AgreementCheckBox.OnAgreementClickedListener agreementClickListener = (title, url) -> {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        EntryManager.getInstance().enterEntry("norlatix.inputPasswordFragment", this, url, args, -1);
    };
}
