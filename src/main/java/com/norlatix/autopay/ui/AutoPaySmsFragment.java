/*
 * Runs the SMS verification step of an auto-pay process: the user enters a six-digit code sent to
 * the card ending in the passed tail number, or the code arrives through an EventBus
 * SmsCaptchaEvent and fills the field. A resend button counts down from 60 seconds, and once it
 * restarts it asks the bank-card service to send a new code for the current process id. Confirming
 * sends the code to the auto-pay check endpoint. Success closes the page with RESULT_OK. An error
 * code marks an error and closes the page. A wrong code leaves the page open so the user can try
 * again.
 */
package com.norlatix.autopay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlatix.autopay.api.AutoPayApi;
import com.norlatix.autopay.data.CheckRiskResponse;
import com.norlatix.autopay.presenter.PaymentErrorTask;
import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.RangedErrorCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.wallet.api.ProcessDialogUtils;
import com.norlatix.wallet.component.SmsCountDownButton;
import com.norlatix.wallet.component.edit.SmsCaptchaEditText;
import com.norlatix.wallet.service.BankCardApi;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import sms.captcha.event.SmsCaptchaEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoPaySmsFragment extends BasePaymentProcessFragment {
    private static final int SMS_CAPTCHA_LENGTH = 6;
    private static final int COUNTDOWN_SECONDS = 60;
    private final String tag = AutoPaySmsFragment.class.getSimpleName();

    private ImageView faqView;
    private TextView titleView;
    private TextView summaryView;
    private SmsCaptchaEditText smsCaptchaEdit;
    private SmsCountDownButton resendButton;
    protected ProgressButton confirmButton;

    private String tailNo;

    /**
     * Callback for the code check. onError records the mapped error and closes the page, ending
     * the step. onFinished only stops the spinner and shows the wrong-code toast, so the user
     * stays on the page and can retry.
     */
    private PaymentErrorTask.ErrorListener checkSmsCallback = new PaymentErrorTask.ErrorListener() {
        @Override
        public void onError(int code, String errDesc, Throwable throwable) {
            WalletLogger.debug(tag, "onError--" + code + ":" + errDesc);
            confirmButton.stopProgress();
            markError(CounterResults.mapErrorCode(code), errDesc);
            showToast(errDesc);
            finish();
        }

        @Override
        public void onFinished() {
            WalletLogger.debug(tag, "onSmsError--");
            confirmButton.stopProgress();
            showSmsCaptchaError();
        }
    };

    private void showSmsCaptchaError() {
        AppUtils.showShortToastRes(getActivity(), R.string.norlatix_check_sms_captcha_code_error);
    }

    /**
     * Callback for resending a code. Only a successful send restarts the 60-second countdown. An
     * expired process shows the expired dialog, and this override returns true. Other failures
     * mark the error and show a toast.
     */
    private RangedErrorCallback<NorlatixResponse> sendSmsCallback = new RangedErrorCallback<NorlatixResponse>(
            BundleActivator.getAppContext()) {
        @Override
        protected boolean handleCode2000004(int code, String errDesc, NorlatixResponse data) {
            WalletLogger.debug(tag, "send sms process expired");
            showExpiredDialog();
            return true;
        }

        @Override
        protected void handleError(int code, String errDesc, Throwable throwable) {
            super.handleError(code, errDesc, throwable);
            WalletLogger.debug(tag, "send sms failed code : " + code + " ; errDesc : " + errDesc, throwable);
            markError(CounterResults.mapErrorCode(code), errDesc);
            showToast(errDesc);
        }

        @Override
        protected void handleSuccess(NorlatixResponse data) {
            super.handleSuccess(data);
            WalletLogger.debug(tag, "send sms success");
            markNormal();
            resendButton.startCountDown(COUNTDOWN_SECONDS, true);
        }
    };

    /**
     * Caches the view references that the listeners and callbacks use later. Each callback
     * dereferences these fields, so none of them may run before this method.
     */
    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.norlatix_check_sms_captcha, container, false);

        confirmButton = (ProgressButton) view.findViewById(R.id.confirm);
        titleView = (TextView) view.findViewById(R.id.title);
        summaryView = (TextView) view.findViewById(R.id.sms_summary);
        faqView = (ImageView) view.findViewById(R.id.faq);
        smsCaptchaEdit = (SmsCaptchaEditText) view.findViewById(R.id.sms_captcha);
        resendButton = (SmsCountDownButton) view.findViewById(R.id.resend);

        return view;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        titleView.setText(R.string.norlatix_check_sms_captcha_title);

        // tailNo is set in handleArguments. That method throws when it is empty, so the summary
        // always has a tail number to show.
        summaryView.setText(getString(R.string.norlatix_check_sms_captcha_summary, tailNo));
        confirmButton.setOnClickListener(confirmClickListener);
        resendButton.setOnRestartListener(resendListener);
        resendButton.setRestartText(R.string.norlatix_check_sms_captcha_resend);
        resendButton.setProgressText(R.string.norlatix_check_sms_captcha_wait);
        // Starts the first countdown at once, because a code has already been sent for this
        // process. The resend button stays locked until the countdown ends.
        resendButton.startCountDown(COUNTDOWN_SECONDS, false);

        faqView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Hides the keyboard first so that it does not cover the FAQ dialog.
                ComponentRegistry.hideSoftInput(smsCaptchaEdit);
                ProcessDialogUtils.showSmsCaptchaFaq(getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            String captcha = smsCaptchaEdit.getSmsCaptcha();
            // The code is checked locally before any request goes out. For example, "12345" (five
            // characters) only shows the error toast, while "123456" goes on to the server check.
            if (TextUtils.isEmpty(captcha) || captcha.length() != SMS_CAPTCHA_LENGTH) {
                showSmsCaptchaError();
            } else {
                trackProcessEvent(captcha);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private SmsCountDownButton.OnRestartListener resendListener = new SmsCountDownButton.OnRestartListener() {

        @Override
        public void onRestart() {
            // Uses the same process id as the check call, so the resent code belongs to the
            // process being verified.
            RxUtils.executeCall(ServiceCache.getInstance(BankCardApi.class).sendSmsCaptcha(getProcessId()), sendSmsCallback);
        }
    };

    private void trackProcessEvent(final String verifyCode) {
        // The spinner started here is stopped on every outcome: in handleSuccess, and in both
        // callbacks of checkSmsCallback.
        confirmButton.startProgress();
        RxUtils.executeCall(ServiceCache.getInstance(AutoPayApi.class).checkSmsCaptcha(getProcessId(), verifyCode),
                new PaymentErrorTask<CheckRiskResponse>(getContext(), checkSmsCallback) {
                    @Override
                    protected void handleSuccess(CheckRiskResponse data) {
                        super.handleSuccess(data);
                        WalletLogger.debug(tag, "checkSms--success");
                        confirmButton.stopProgress();
                        markNormal();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
        );
    }

    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);
        // Reads the card tail number shown in the summary. A missing or empty value fails fast
        // with an exception instead of showing an incomplete message.
        tailNo = args.getString("tailNo");
        if (TextUtils.isEmpty(tailNo)) {
            throw new IllegalArgumentException("tailNum is empty");
        }
    }

    @Override
    public void doPause() {
        super.doPause();
        // The page name is prefixed with the process type, so each process type is tracked as its
        // own page. It matches the name used in doResume.
        TrackingUtils.recordPageEnd(getActivity(), getProcessType() + "_CheckRiskSms");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), getProcessType() + "_CheckRiskSms");
    }

    @Override
    public void doStart() {
        super.doStart();
        // The check avoids registering twice, because EventBus throws when a subscriber that is
        // already registered is registered again. The matching unregister happens in doStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void doStop() {
        super.doStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SmsCaptchaEvent event) {
        String verifyCode = event.getCaptchaCode();
        // Fills the field with the code received by SMS. The cursor is then moved to the end, so
        // further typing appends after the code.
        smsCaptchaEdit.setText(verifyCode);
        smsCaptchaEdit.setSelection(smsCaptchaEdit.getText().length());
    }

}
