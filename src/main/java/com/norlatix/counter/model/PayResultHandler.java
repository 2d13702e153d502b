/*
 * Callback for trade status queries that turns every failure into a result for the WithdrawView.
 * The constructor adds two handlers to the inherited exception handler chain: query failures go to
 * WalletErrorHandler and query timeouts go to TimeoutHandler. Each of these takes a solution entry
 * and return URL from the status object when the error carries one. Errors not caught by the chain
 * reach handleError, which reports a failed result with neither. Subclasses supply handleSuccess.
 */
package com.norlatix.counter.model;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.counter.checkout.ResultBundles;
import com.norlatix.wallet.error.QueryFailedHandler;
import com.norlatix.wallet.error.QueryFailedStatus;
import com.norlatix.wallet.error.QueryTimeoutHandler;
import com.norlatix.wallet.error.QueryTimeoutStatus;

public class PayResultHandler<T extends NorlatixResponse> extends ApiCallback<T> {
    private WithdrawView resultListener;

    public PayResultHandler(Context context, WithdrawView resultListener) {
        super(context);

        this.resultListener = resultListener;
        // The handlers are added per instance, so each query callback gets its own pair bound to
        // its own listener.
        getPaymentExceptionHandler()
                .getHandlerChain()
                .addHandler(new QueryFailedHandler(new WalletErrorHandler()))
                .addHandler(new QueryTimeoutHandler(new TimeoutHandler(context)));
    }

    @Override
    protected void handleError(int errorCode, String errorDesc, Throwable t) {
        Bundle summary = ResultBundles.buildFailedSummaryBundle(errorDesc, null);
        Bundle extra = CounterResults.buildResultBundle(errorCode, errorDesc, null);
        resultListener.onResult(summary, extra);
    }

    /**
     * Builds a failed summary that keeps the server message and code, adding the solution entry
     * and return URL when the error is a QueryFailedStatus.
     */
    private class WalletErrorHandler implements QueryFailedHandler.QueryFailedCallback {
        @Override
        public void onError(int resultCode, String message, Throwable error) {
            PromotionInfo.Promotion insurance = null;
            String returnUrl = null;
            if (error instanceof QueryFailedStatus) {
                QueryFailedStatus status = (QueryFailedStatus) error;
                insurance = status.getSolutionEntry();
                returnUrl = status.getReturnUrl();
            }

            Bundle summary = ResultBundles.buildFailedSummaryBundle(message, insurance);
            Bundle extra = CounterResults.buildResultBundle(resultCode, message, returnUrl);
            resultListener.onResult(summary, extra);
        }
    }

    /**
     * Builds a timeout summary from the context and an optional solution entry.
     */
    private class TimeoutHandler implements QueryTimeoutHandler.QueryTimeoutCallback {
        private Context context;

        public TimeoutHandler(Context context) {
            this.context = context;
        }

        @Override
        public void onError(int resultCode, String message, Throwable error) {
            PromotionInfo.Promotion timeoutInsurance = null;
            String returnUrl = null;
            if (error instanceof QueryTimeoutStatus) {
                QueryTimeoutStatus status = (QueryTimeoutStatus) error;
                timeoutInsurance = status.getSolutionEntry();
                returnUrl = status.getReturnUrl();
            }

            Bundle summary = ResultBundles.buildTimeoutBundle(context, timeoutInsurance);
            // The incoming code and message are replaced by a fixed code 6 and the text "time
            // out"; only the return URL is taken from the status.
            Bundle extra = CounterResults.buildResultBundle(6, "time out", returnUrl);
            resultListener.onResult(summary, extra);
        }
    }
}
