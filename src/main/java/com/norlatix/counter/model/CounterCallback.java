/*
 * Maps PayResponse error codes from the pay API onto the matching WithdrawView callback. The
 * four-argument handleError picks one view method per listed code, passes it fields from the
 * response, and returns true only for those codes. The three-argument handleError turns a code and
 * message into a failed summary bundle and a result bundle and hands both to onResult.
 */
package com.norlatix.counter.model;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.http.ApiCallback;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.counter.checkout.ResultBundles;
import com.norlatix.counter.response.PayResponse;

/**
 * 对于PayResponse的公用错误处理
 */
public class CounterCallback extends ApiCallback<PayResponse> {

    private WithdrawView callback;

    public CounterCallback(Context context, WithdrawView callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected boolean handleError(int code, String message, Throwable cause, PayResponse response) {
        // Stays false for any code not listed below, which reports the error as not handled here.
        boolean handled = false;
        switch (code) {
            case 1010012:
                callback.onFailure(response.getDialogInfoModel());
                handled = true;
                break;
            case 2010003:
                // Passes the response's isCanInputPass flag along with its password error title
                // and description.
                callback.onPassError(response.isCanInputPass(), response.getPassErrorTitle(), response.getPassErrorDesc());
                handled = true;
                break;
            case 2010002:
                callback.onSmsError();
                handled = true;
                break;
            case 3000002:
                callback.onPayResult(response.getEntry());
                handled = true;
                break;
            case 3000003:
                callback.onBack();
                handled = true;
                break;
            case 3000004:
                callback.onNeedPayPass(response.getErrorDesc());
                handled = true;
                break;
            case 3000005:
                callback.showMessage(response.getErrorDesc());
                handled = true;
                break;
            case 3000006:
                callback.onNeedSmsCaptcha(response.getTailNum());
                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    @Override
    protected void handleError(int code, String message, Throwable cause) {
        // Both builders get null as their last argument, so only the code and message describe the
        // failure.
        Bundle summary = ResultBundles.buildFailedSummaryBundle(message, null);
        Bundle result = CounterResults.buildResultBundle(code, message, null);
        callback.onResult(summary, result);
    }
}
