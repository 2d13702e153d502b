/*
 * Runs the SMS verification step. Init shows the card tail number with a 60-second countdown, or
 * cancels when none was passed. confirmCaptcha checks the code length before starting payment, and
 * resendSms requests a new code and restarts the countdown on success. Results from child screens
 * use the same request-code routing as the other pay steps.
 */
package com.norlatix.counter.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.RangedErrorCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.data.request.PayRequestBuilder;
import com.norlatix.wallet.service.BankCardApi;

public class SmsPresenter extends PayPresenter<SmsContract.View> implements SmsContract.Presenter {
    private static final String TAG = "counter_checkSms";
    /**
     * A captcha must be exactly this many characters to be submitted.
     */
    private static final int CODE_LENGTH = 6;
    /**
     * Countdown length shown at init and again after each successful resend.
     */
    private static final int RESEND_SECONDS = 60;

    public SmsPresenter() {
        super(SmsContract.View.class);
    }

    @Override
    public void resendSms() {
        RxUtils.executeCall(ServiceCache.getInstance(BankCardApi.class).sendSmsCaptcha(getProcessId()),
                new RangedErrorCallback<NorlatixResponse>(getContext()) {
                    @Override
                    protected boolean handleCode2000004(int code, String desc, NorlatixResponse response) {
                        WalletLogger.debug(TAG, "resend sms process expired");
                        SmsPresenter.this.getView().onSmsExpired();
                        return true;
                    }

                    @Override
                    protected void handleError(int code, String desc, Throwable throwable) {
                        // After base error handling, the code and description reach the view, and
                        // the description is also shown as a short toast.
                        super.handleError(code, desc, throwable);
                        WalletLogger.debug(TAG, "resend sms failed code : "
                                + code + " ; errDesc : " + desc, throwable);
                        SmsPresenter.this.getView().showError(code, desc);
                        AppUtils.showShortToast(SmsPresenter.this.getContext(), desc);
                    }

                    @Override
                    protected void handleSuccess(NorlatixResponse response) {
                        super.handleSuccess(response);
                        WalletLogger.debug(TAG, "resend sms success");
                        SmsPresenter.this.getView().onResendSuccess();
                        // A successful resend restarts the countdown at the full 60 seconds.
                        SmsPresenter.this.getView().startCountdown(RESEND_SECONDS);
                    }
                });

        WalletLogger.debug(TAG, "on resend sms");
    }

    @Override
    protected void onSmsCaptchaError() {
        // Re-enables confirm after a rejected code so the user can enter it again.
        getView().setConfirmEnabled(true);
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);
        Bundle args = data == null ? null : data.getExtras();
        WalletLogger.debug(TAG, "handle result, requestCode: " + requestCode + " resultCode: " + resultCode);
        // Same routing as the other pay steps: 104 and 105 to throttling, 115 retries on
        // RESULT_OK, 108 to extra validation, and anything else finishes with the result.
        if (requestCode == 104) {
            handleThrottlingResult(resultCode, args);
        } else if (requestCode == 115) {
            if (resultCode == Activity.RESULT_OK) {
                WalletLogger.debug(TAG, "dialog return ok dopay now");
                startPay(null);
            }
        } else if (requestCode == 105) {
            handleThrottlingResult(resultCode, args);
        } else if (requestCode == 108) {
            handleExtraValidateResult(resultCode, args);
        } else {
            navigateWithResult(resultCode, args);
        }
    }

    @Override
    protected void onInit(Bundle savedState) {
        super.onInit(savedState);
        String tailNumber = getArguments().getString("tailNo");
        // A missing or empty tailNo closes this step at once with RESULT_CANCELED and no data.
        if (TextUtils.isEmpty(tailNumber)) {
            WalletLogger.debug(TAG, "init but tail number is empty");
            navigateWithResult(Activity.RESULT_CANCELED, null);
        } else {
            getView().showTailNumber(tailNumber, RESEND_SECONDS);
        }
    }

    @Override
    public void confirmCaptcha(String smsCaptcha) {
        // Null, empty or wrong-length codes re-enable confirm and send nothing; for example, 12345
        // is rejected and 123456 starts payment.
        if (TextUtils.isEmpty(smsCaptcha) || smsCaptcha.length() != CODE_LENGTH) {
            WalletLogger.debug(TAG, "confirm button clicked, captcha is empty");
            getView().setConfirmEnabled(true);
        } else {
            WalletLogger.debug(TAG, "confirm button clicked, captcha len: " + smsCaptcha.length());
            showProgress(true);
            WalletLogger.debug(TAG, "start pay");
            // The request carries only the SMS captcha for this attempt.
            PayRequestBuilder request = new PayRequestBuilder().setSmsCaptcha(smsCaptcha);
            startPay(request);
        }
    }
}
