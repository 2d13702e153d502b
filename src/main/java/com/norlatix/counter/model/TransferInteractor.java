/*
 * Submits a transfer payment and then polls for its outcome. The constructor loads the trade order
 * for a processId from the session. pay builds the request from that order plus the credentials in
 * the PayRequestBuilder and sends it through the counter API, with error codes handled by
 * CounterCallback. On success, pollResult queries the transfer status on the io scheduler. When a
 * result arrives, it builds the session summary bundle, finishes the view and logs the trade
 * types.
 */
package com.norlatix.counter.model;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.norlatix.common.data.Params;
import com.norlatix.common.data.Session;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ApiRequest;
import com.norlatix.common.http.NorlatixException;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.request.RequestUtils;
import com.norlatix.common.task.RxUtils;
import com.norlatix.counter.checkout.ResultBundles;
import com.norlatix.counter.checkout.TimerQueryUtils;
import com.norlatix.counter.checkout.TradeInfo;
import com.norlatix.counter.checkout.TradeLogger;
import com.norlatix.counter.response.CounterApi;
import com.norlatix.counter.response.PayResponse;
import com.norlatix.counter.response.TransferResult;
import com.norlatix.counter.viewmodel.order.TradeModelManager;
import com.norlatix.wallet.api.WalletUtils;

import java.io.IOException;

import retrofit2.Call;

public class TransferInteractor implements WithdrawHandler {

    private Session session;
    /**
     * Trade order loaded once in the constructor; pay and pollResult both read processId and
     * transferId from it.
     */
    private com.norlatix.counter.data.request.TradeInfo payParams;

    public TransferInteractor(Session session, String processId) {
        this.session = session;
        payParams = TradeModelManager.getTradeOrder(session, processId);
    }

    @Override
    public void pay(com.norlatix.counter.data.request.PayRequestBuilder builder, WithdrawView view) {
        // Created before the request so the same trade info reaches TradeLogger once the polled
        // result arrives.
        TradeInfo tradeInfo = TradeLogger.createTradeInfo(builder, com.norlatix.counter.data.request.TradeInfo.TradeType.TYPE_TRANSFER);
        RxUtils.executeFactory(new ApiRequest<PayResponse>() {
            @NonNull
            @Override
            public Call<PayResponse> createCall() throws PaymentException {
                Params params = new Params();
                // This local hides the field of the same name: order fields are read through
                // TransferInteractor.this.payParams, and the builder's values through the local.
                Params payParams = builder.toParams();

                String transferId = TransferInteractor.this.payParams.getTransferId();
                String benefitUserId = TransferInteractor.this.payParams.getTransferUserId();
                String bindId = payParams.getString("bindId");
                String payType = payParams.getString("payType");
                String payPass = payParams.getString("payPass");
                String smsCaptcha = payParams.getString("smsCaptcha");
                String ringPayPass = payParams.getString("ringPayPass");
                String ringBindId = payParams.getString("ringBindId");
                String fingerBindId = payParams.getString("fingerBindId");
                String fingerPayPass = payParams.getString("fingerPayPass");
                String fingerId = payParams.getString("fingerId");
                String processId = TransferInteractor.this.payParams.getProcessId();

                params.put("processId", processId);
                params.put("transferId", transferId);
                // Optional values are added only when non-empty.
                if (!TextUtils.isEmpty(benefitUserId)) {
                    params.put("benefitUserId", benefitUserId);
                }
                if (!TextUtils.isEmpty(bindId)) {
                    params.put("bindId", bindId);
                }
                if (!TextUtils.isEmpty(payType)) {
                    params.put("payType", payType);
                }
                if (!TextUtils.isEmpty(payPass)) {
                    // The password is not put under its own key; it is replaced by the entries
                    // buildEncryptedParams derives from processId, payPass and the session.
                    params.putAll(WalletUtils.buildEncryptedParams(processId, payPass, session));
                }
                if (!TextUtils.isEmpty(smsCaptcha)) {
                    params.put("smsCaptcha", smsCaptcha);
                }
                // Ring credentials go only as a complete pair, and finger credentials only when
                // all three are present; a partial set is left out.
                if (!TextUtils.isEmpty(ringPayPass) && !TextUtils.isEmpty(ringBindId)) {
                    params.put("ringPayPass", ringPayPass);
                    params.put("ringBindId", ringBindId);
                }
                if (!TextUtils.isEmpty(fingerPayPass) && !TextUtils.isEmpty(fingerBindId) && !TextUtils.isEmpty(fingerId)) {
                    params.put("fingerPayPass", fingerPayPass);
                    params.put("fingerBindId", fingerBindId);
                    params.put("fingerId", fingerId);
                }
                return ServiceCache.getInstance(CounterApi.class).payTransfer(RequestUtils.removeEmptyEntries(params.getMap()));
            }
        }, new CounterCallback(session.getContext(), view) {
            @Override
            protected void handleSuccess(PayResponse response) {
                // A successful pay response does not finish the flow; the view is finished only
                // after the polled query returns.
                pollResult(view, tradeInfo);
            }
        });
    }

    private void pollResult(WithdrawView view, TradeInfo tradeInfo) {
        // One Call is built and then cloned for every attempt, because a Retrofit Call can be
        // executed only once.
        Call<TransferResult> call = ServiceCache.getInstance(CounterApi.class).queryTransfer(payParams.getProcessId(), payParams.getTransferId());
        ApiCallback<TransferResult> apiCallback = new PayResultHandler<TransferResult>(session.getContext(), view) {
            @Override
            protected void handleSuccess(TransferResult response) {
                String processId = payParams.getProcessId();
                boolean isFingerPay = payParams.isUseFingerPay();
                // transferNotice and resultDuration come from the session data stored under this
                // processId.
                String transferNotice = session.getData().getString(processId, "transferNotice");
                long resultDuration = session.getData().getLong(processId, "resultDuration");
                // The actual pay amount is passed for both amount arguments.
                Bundle summaryBundle = ResultBundles.buildSessionBundle(processId,
                        session,
                        com.norlatix.counter.data.request.TradeInfo.TradeType.TYPE_TRANSFER,
                        response.mActualPayAmount,
                        response.mActualPayAmount,
                        transferNotice,
                        null,
                        null,
                        resultDuration,
                        isFingerPay);
                view.onResultWithFinish(summaryBundle, null, true);
                TradeLogger.logTradeTypes(tradeInfo);
            }
        };
        // queryWithRetry decides how often this body runs. Each run does a blocking execute on an
        // io thread, and results and errors go to apiCallback on the main thread.
        TimerQueryUtils.<TransferResult>queryWithRetry(subscriber -> {
            try {
                subscriber.onNext(call.clone().execute().body());
                subscriber.onCompleted();
            } catch (NorlatixException e) {
                // A NorlatixException is unwrapped so the subscriber receives its cause, while an
                // IOException is passed through unchanged.
                subscriber.onError(e.getCause());
            } catch (IOException e) {
                subscriber.onError(e);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                apiCallback::handleResult,
                (e) -> apiCallback.onFailure(call, e)
        );
    }
}
