/*
 * Collects an SMS captcha for a code-pay process and submits it. The code comes from the on-screen
 * safe keyboard, or from an SmsCaptchaEvent posted on EventBus while the fragment is started; the
 * system input method is kept away. Confirm sends the code through CodePayRequester under the
 * process id. payCallback then either opens the result page and returns RESULT_OK, or shows a
 * toast. The resend button counts down from creation, its restart listener requests a new SMS, and
 * each successful request restarts the countdown.
 */
package com.norlatix.codepay.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlatix.codepay.R;
import com.norlatix.codepay.api.PayApi;
import com.norlatix.codepay.model.PayErrorResult;
import com.norlatix.codepay.model.TradeStatusResult;
import com.norlatix.codepay.payment.CodePayRequester;
import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.UrlUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.wallet.component.SmsCountDownButton;
import com.norlatix.wallet.component.keyboard.SafeKeyboardView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.deeplink.DeeplinkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sms.captcha.event.SmsCaptchaEvent;

public class CodePayCheckSmsFragment extends BasePaymentProcessFragment {

    private static final String TAG = "CodePayCheckSms";
    public static final String FRAGMENT_NAME = "norlatix.codepayCheckSms";

    /**
     * Countdown length in seconds, used for the first countdown and again after each successful
     * resend.
     */
    private static final int RESEND_SECONDS = 60;

    /**
     * Card tail number shown in the summary; handleArguments rejects an empty value.
     */
    private String tailNo;
    private TextView summaryView;
    private EditText captchaInput;
    private SmsCountDownButton resendButton;
    private TextView confirmButton;
    private SafeKeyboardView keyboardView;

    /**
     * Keys only edit captchaInput: a NUMBER key appends the first character of its label, DEL
     * removes the last character, and any other key type does nothing.
     */
    private SafeKeyboardView.KeyboardClickListener keyClickListener =
            (SafeKeyboardView.KeyType keyType, String key) -> {
                WalletLogger.debug(TAG, "key clicked");
                if (keyType == SafeKeyboardView.KeyType.NUMBER) {
                    captchaInput.getText().append(key.charAt(0));
                } else if (keyType == SafeKeyboardView.KeyType.DEL) {
                    Editable oldValue = captchaInput.getText();
                    // There is nothing to delete when the text is null or empty.
                    if (!(oldValue != null && oldValue.length() >= 1)) {
                        return;
                    }

                    int i = oldValue.length() - 1;
                    int j = oldValue.length();

                    // Removes exactly the last character, e.g. "1234" gives i = 3, j = 4 and
                    // becomes "123".
                    oldValue.delete(i, j);
                }

            };

    private CodePayRequester.CodePayCallback payCallback =
            new CodePayRequester.CodePayCallback() {
                @Override
                public void onPayResult(int errorCode, String errorMsg, TradeStatusResult resultData) {
                    // The result can arrive after the fragment is detached; in that case no UI is
                    // touched, including the progress dialog.
                    if (!isAdded()) {
                        return;
                    }
                    // Success needs both errorCode 200 and trade status TRADE_SUCCESS; a 200 with
                    // any other status still goes to the error toast.
                    if (errorCode == 200 && TextUtils.equals(resultData.mTradeStatus, "TRADE_SUCCESS")) {
                        // The whole result object is serialized to JSON and becomes the "params"
                        // query value of the result page link.
                        openPayResult(new Gson().toJson(resultData));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showErrorToast(errorCode, errorMsg);
                    }
                    // Runs on both branches, so the dialog opened in verifyCaptcha closes whether
                    // or not the payment succeeded.
                    dismissProgress();
                }

                @Override
                public void onPayError(int errorCode, String errorMsg, PayErrorResult resultData) {
                    if (!isAdded()) {
                        return;
                    }

                    // This one code gets the local captcha-error string; every other code shows
                    // "[code] message", e.g. "[500] busy".
                    if (errorCode == 2010002) {
                        showToast(R.string.jr_norlatix_check_sms_captcha_code_error);
                    } else {
                        showErrorToast(errorCode, errorMsg);
                    }
                    dismissProgress();
                }

                private void showErrorToast(int errorCode, String errorMsg) {
                    String msg = "[" + errorCode + "] " + errorMsg;
                    showToast(msg);
                }

                private void dismissProgress() {
                    dismissProgressDialog();
                }
            };

    private void openPayResult(String data) {
        String url = UrlUtils.appendQueryParam("https://api.wallet.example/loan/loan.html#/loan/pay/result", "params", data);
        DeeplinkUtils.openDeeplink(this, getString(R.string.jr_norlatix_pay_result_title), url);
    }

    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);
        // Reads from getArguments(), not the args parameter; an empty tailNo throws, so every
        // caller must supply it.
        this.tailNo = getArguments().getString("tailNo");
        if (TextUtils.isEmpty(tailNo)) {
            throw new IllegalArgumentException("tailNum is null");
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SmsCaptchaEvent ev) {
        String captchaCode = ev.getCaptchaCode();
        captchaInput.setText(captchaCode);
        captchaInput.setSelection(captchaInput.getText().length());
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        resendButton.setRestartText(R.string.norlatix_check_sms_captcha_resend);
        resendButton.setOnRestartListener(this::sendSms);

        resendButton.setProgressText(R.string.norlatix_check_sms_captcha_wait);
        // Counts down immediately on creation; sendSms restarts it, with true, only after a
        // successful resend.
        resendButton.startCountDown(RESEND_SECONDS, false);

        confirmButton.setOnClickListener(view -> {
            verifyCaptcha();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        summaryView.setText(getString(R.string.jr_norlatix_check_sms_captcha_summary, tailNo));

        // The field takes focus, while the window flag and hideSoftInput below keep the system
        // keyboard hidden, leaving the safe keyboard as the input path.
        captchaInput.requestFocus();

        //不弹出系统输入法，使用安全键盘
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        ComponentRegistry.hideSoftInput(captchaInput);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.jr_norlatix_check_pay_sms_captcha, container, false);
        summaryView = (TextView) root.findViewById(R.id.sms_summary);
        captchaInput = (EditText) root.findViewById(R.id.sms_captcha);
        resendButton = (SmsCountDownButton) root.findViewById(R.id.resend);
        confirmButton = (TextView) root.findViewById(R.id.confirm);

        keyboardView = (SafeKeyboardView) root.findViewById(com.norlatix.wallet.platform.R.id.skv_pwd);
        // Hooked up at inflate time, before doActivityCreated, so key presses reach captchaInput
        // as soon as the view is shown.
        keyboardView.setKeyboardClickListener(keyClickListener);

        return root;
    }

    @Override
    public void doStart() {
        super.doStart();
        // EventBus rejects a second registration of the same subscriber, so the check guards any
        // repeated doStart.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void doStop() {
        super.doStop();
        EventBus.getDefault().unregister(this);
    }

    private void sendSms() {
        PayApi api = ServiceCache.getInstance(PayApi.class);

        // The resend is keyed by the process id. On failure the base handler runs first, then the
        // error is recorded and its message toasted; the countdown is not restarted.
        RxUtils.executeCall(api.sendSmsCaptcha(getProcessId()), new ApiCallback<NorlatixResponse>(getActivity()) {
            @Override
            protected void handleSuccess(NorlatixResponse response) {
                WalletLogger.debug(TAG, "send sms success");
                resendButton.startCountDown(RESEND_SECONDS, true);
            }

            @Override
            protected void handleError(int errorCode, String errorMsg, Throwable throwable) {
                super.handleError(errorCode, errorMsg, throwable);
                markError(errorCode, errorMsg);
                showToast(errorMsg);
            }
        });
    }

    private void verifyCaptcha() {
        String captchaCode = captchaInput.getText().toString();
        // An empty field is rejected locally with a toast and no request is sent.
        if (TextUtils.isEmpty(captchaCode)) {
            showToast(R.string.norlatix_check_sms_captcha_code_error);
            return;
        }

        showProgressDialog(R.string.norlatix_loading);

        // A new requester is built on the current session for each submit; payCallback closes the
        // progress dialog opened just above.
        CodePayRequester requester = new CodePayRequester(getSession());
        requester.submitSmsCaptcha(getProcessId(), captchaCode, payCallback);
    }
}
