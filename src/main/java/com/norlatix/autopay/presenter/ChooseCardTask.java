/*
 * ApiCallback that adds tail-number, identity-help and forbidden handlers to its payment exception
 * handler chain, in that order. It forwards generic errors to a ChooseCardCallback after the base
 * error handling.
 */
package com.norlatix.autopay.presenter;

import android.content.Context;

import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.error.ForbiddenExceptionHandler;
import com.norlatix.wallet.error.IdentityHelpHandler;
import com.norlatix.wallet.error.TailNumHandler;

public class ChooseCardTask<T extends NorlatixResponse> extends ApiCallback<T> {
    private final String tag = ChooseCardTask.class.getSimpleName();

    private ChooseCardPresenter.ChooseCardCallback callback;

    public ChooseCardTask(Context context, ChooseCardPresenter.ChooseCardCallback callback) {
        super(context);
        this.callback = callback;

        // Registration happens in the constructor, so the chain is complete before the object is
        // handed to RxUtils.executeCall.
        getPaymentExceptionHandler()
                .getHandlerChain()
                .addHandler(new TailNumHandler(callback))
                .addHandler(new IdentityHelpHandler(callback))
                .addHandler(new ForbiddenExceptionHandler(callback));
    }

    @Override
    protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
        super.handleError(errorCode, errorDesc, throwable);
        WalletLogger.debug(tag, "handleError--" + errorCode + ":" + errorDesc);
        // Unlike handleSuccess in ChooseCardPresenter, this path tolerates a null callback.
        if (callback != null) {
            callback.onError(errorCode, errorDesc, throwable);
        }
    }
}
