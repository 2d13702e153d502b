/*
 * Presenter that sends the chosen bind id for a process to the server. It takes AutoPayApi from
 * ServiceCache, runs the call through RxUtils and reports through a ChooseCardCallback.
 * ChooseCardTask handles errors and special failures.
 */
package com.norlatix.autopay.presenter;

import com.norlatix.autopay.api.AutoPayApi;
import com.norlatix.autopay.data.ChooseBankCardResponse;
import com.norlatix.common.base.PresenterBase;
import com.norlatix.common.data.Session;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.error.ForbiddenExceptionHandler;
import com.norlatix.wallet.error.IdentityHelpHandler;
import com.norlatix.wallet.error.TailNumHandler;

public class ChooseCardPresenter extends PresenterBase {
    private final String tag = ChooseCardPresenter.class.getSimpleName();

    public ChooseCardPresenter(Session session) {
        super(session);
    }

    public void chooseCard(String processId, String bindId, final ChooseCardCallback callback) {
        AutoPayApi api = ServiceCache.getInstance(AutoPayApi.class);
        // The anonymous subclass only adds success handling. The callback is called here without a
        // null check, so it must not be null.
        RxUtils.executeCall(api.chooseBankCard(processId, bindId), new ChooseCardTask<ChooseBankCardResponse>(getContext(), callback) {
            @Override
            protected void handleSuccess(ChooseBankCardResponse data) {
                super.handleSuccess(data);
                WalletLogger.debug(tag, "chooseCard--success");
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Extending the three handler callbacks lets ChooseCardTask register this same object with
     * each of its error handlers.
     */
    public interface ChooseCardCallback extends TailNumHandler.TailNumCallback,
            IdentityHelpHandler.IdentityHelpCallback,
            ForbiddenExceptionHandler.ForbiddenCallback {
        void onError(int errCode, String errDesc, Throwable throwable);

        void onSuccess(ChooseBankCardResponse response);
    }
}
