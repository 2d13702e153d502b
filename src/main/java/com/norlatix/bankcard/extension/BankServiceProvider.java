/*
 * Fetches the extra services offered for one bank card and reports them back to the caller.
 * bindBankCard stores the card and a weakly held callback, then queryBankServices asks BankCardApi
 * with the card type, bank name and tail number. A successful reply hands over the card together
 * with its services map, and a failure hands over the card alone. If the callback has been
 * collected by the time the reply arrives, the outcome is only logged.
 */
package com.norlatix.bankcard.extension;

import com.norlatix.bankcard.api.BankCardApi;
import com.norlatix.bankcard.data.BankServicesResult;
import com.norlatix.common.data.Session;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.BankCard;
import com.norlatix.wallet.extension.IBankCardServiceProvider;

import java.lang.ref.WeakReference;

import plugin.extension.annotation.Extension;

/**
 * 拉取银行卡相关的扩展服务
 */
@Extension(id = "entry.bankServiceProvider",
        extensionPoint = "com.norlatix.wallet.platform.bank_info_provider")
public class BankServiceProvider implements IBankCardServiceProvider {
    private BankCard bankCard;
    /**
     * Held weakly so a pending request does not keep the caller alive; the detail fragment keeps
     * its callback in a field, so the callback lives as long as that fragment.
     */
    private WeakReference<IBankCardServiceProvider.Callback> callbackRef;

    @Override
    public void bindBankCard(Session session, BankCard bankCard,
                             IBankCardServiceProvider
            .Callback callback) {
        this.callbackRef = new WeakReference<>(callback);
        this.bankCard = bankCard;

        queryBankServices(session);
    }

    private void queryBankServices(Session session) {
        BankCardApi api = ServiceCache.getInstance(BankCardApi.class);
        // Snapshots are taken before the call so that a later bindBankCard on this instance cannot
        // redirect an in-flight reply to another card or callback.
        final BankCard boundCard = bankCard;
        final WeakReference<IBankCardServiceProvider.Callback> boundCallbackRef = callbackRef;
        RxUtils.executeCall(api.queryBankService(bankCard.mCardType, bankCard.mBankName,
                        bankCard.mCardTailNum),
                new ApiCallback<BankServicesResult>(session.getContext()) {
                    @Override
                    protected void handleSuccess(BankServicesResult result) {
                        super.handleSuccess(result);
                        // A null here means the caller was collected while the request ran; the
                        // services are then dropped and only logged.
                        Callback callback = boundCallbackRef.get();
                        if (callback != null) {
                            callback.onResultWithCards(boundCard, result.mBankServicesMap);
                        } else {
                            WalletLogger.debug("IBankCardServiceProvider",
                                    "handleSuccess callback is null");
                        }
                    }

                    @Override
                    protected void handleError(int code, String desc, Throwable throwable) {
                        super.handleError(code, desc, throwable);
                        Callback callback = boundCallbackRef.get();
                        // Failure still notifies with the card alone so the caller can end its
                        // loading state; the detail fragment hides its progress bar on this call.
                        if (callback != null) {
                            callback.onResult(boundCard);
                        } else {
                            WalletLogger.debug("IBankCardServiceProvider",
                                    "handleError callback is null");
                        }
                    }
                });
    }
}
