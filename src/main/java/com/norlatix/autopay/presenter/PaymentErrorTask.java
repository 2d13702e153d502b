/*
 * ApiCallback for payment checks. It registers an SMS error handler whose completion calls the
 * listener's onFinished, and forwards generic errors to the listener's onError.
 */
package com.norlatix.autopay.presenter;

import android.content.Context;

import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.error.SmsErrorHandler;

public class PaymentErrorTask<T extends NorlatixResponse> extends ApiCallback<T> {
    private final String tag = PaymentErrorTask.class.getSimpleName();
    /**
     * The lambda reads this field when the SMS handler runs, not at construction.
     */
    private ErrorListener callback;

    public interface ErrorListener {
        void onError(int errCode, String errDesc, Throwable throwable);

        void onFinished();
    }

    public PaymentErrorTask(Context context, ErrorListener callback) {
        super(context);
        this.callback = callback;
        getPaymentExceptionHandler()
                .getHandlerChain()
                .addHandler(new SmsErrorHandler(() -> {
                    if (this.callback != null) {
                        this.callback.onFinished();
                    }
                }));
    }

    @Override
    protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
        super.handleError(errorCode, errorDesc, throwable);

        WalletLogger.debug(tag, "handleError--" + errorCode + ":" + errorDesc);

        // The listener may be null; then errors are only logged and handled by the base class.
        if (callback != null) {
            callback.onError(errorCode, errorDesc, throwable);
        }
    }

}
