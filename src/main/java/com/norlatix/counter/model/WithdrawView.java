package com.norlatix.counter.model;

import android.os.Bundle;

import com.norlatix.common.entry.Entry;
import com.norlatix.wallet.api.DialogInfo;
import com.norlatix.wallet.error.IdentityHelpHandler;
import com.norlatix.wallet.error.PassErrorHandler;
import com.norlatix.wallet.error.RetryLaterHandler;
import com.norlatix.wallet.error.SmsErrorHandler;
import com.norlatix.wallet.error.TailNumHandler;

/**
 * Callbacks a withdraw screen implements, on top of the password-error and SMS-error callbacks it
 * inherits.
 */
public interface WithdrawView extends PassErrorHandler.PassErrorCallback,
        SmsErrorHandler.SmsErrorCallback {
    void onResult(Bundle callbackExtra, Bundle resultExtra);
    /**
     * WithdrawPresenter calls this on success with its result bundle, a null second bundle and
     * isSuccess true.
     */
    void onResultWithFinish(Bundle callbackExtra, Bundle resultExtra, boolean isSuccess);
    void onBack();
    void onPayResult(Entry resultEntry);
    void onFailure(DialogInfo info);
    void onNeedSmsCaptcha(String tailNo);
    void onNeedPayPass(String msg);
    void showMessage(String message);
}
