/*
 * Runs the card-validity step. Init has the view lay itself out, and submit shows progress and
 * starts payment with the entered expiry, model and SMS code. Results from child screens are
 * routed by request code to handlers inherited from PayPresenter.
 */
package com.norlatix.counter.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.data.request.PayRequestBuilder;

public class CvvPresenter extends PayPresenter<CvvContract.View> implements CvvContract.Presenter {
    private static final String TAG = "counter_checkCvv";

    public CvvPresenter() {
        super(CvvContract.View.class);
    }

    @Override
    public void submit(String expireDate, String exModel, String smsCaptcha) {
        showProgress(true);
        // A fresh builder carries only the card-validity fields for this attempt.
        startPay((new PayRequestBuilder().setCardValidity(expireDate, exModel, smsCaptcha)));
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);
        Bundle args = data == null ? null : data.getExtras();
        Log.d(TAG, "handle result, requestCode: " + requestCode + " resultCode: " + resultCode);
        // Codes 104 and 105 share the throttling handler, 115 retries payment only on RESULT_OK,
        // 108 goes to extra validation, and any other code closes this step with the received
        // result.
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
        getView().initView();
    }
}
