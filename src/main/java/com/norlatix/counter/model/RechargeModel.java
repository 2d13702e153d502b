/*
 * Runs a recharge for one order and reports its result to a WithdrawView. pay copies a fixed set
 * of fields from the request into fresh params and sends payCharge. On success it polls the charge
 * status by the returned charge id. A successful status becomes a summary bundle passed to the
 * view with no result bundle, while failures and timeouts go through PayResultHandler's chain.
 * Unlike the pay flow, there is no promotion lookup and no fingerprint setup.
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
import com.norlatix.counter.data.request.PayRequestBuilder;
import com.norlatix.counter.response.ChargeResult;
import com.norlatix.counter.response.CounterApi;
import com.norlatix.counter.response.PayResponse;
import com.norlatix.counter.viewmodel.order.TradeModelManager;
import com.norlatix.wallet.api.WalletUtils;

import java.io.IOException;

/**
 * WithdrawHandler for recharges. The order is resolved once in the constructor and reused by every
 * request.
 */
public class RechargeModel implements WithdrawHandler {
    private Session session;
    private com.norlatix.counter.data.request.TradeInfo viewModel;

    public RechargeModel(Session session, String payId) {
        this.session = session;
        this.viewModel = TradeModelManager.getTradeOrder(this.session, payId);
    }

    @Override
    public void pay(final PayRequestBuilder request, final WithdrawView view) {
        TradeInfo tradeInfo = TradeLogger
                .createTradeInfo(request, com.norlatix.counter.data.request.TradeInfo.TradeType.TYPE_RECHARGE);

        RxUtils.executeFactory(
                new ApiRequest<PayResponse>() {
                    @NonNull
                    @Override
                    public retrofit2.Call<PayResponse> createCall() throws PaymentException {
                        // Starts from empty params so that only the fields copied below are
                        // forwarded, not the whole request.
                        Params params = new Params();
                        Params requestParams = request.toParams();
                        String bindId = requestParams.getString("bindId");
                        String payPass = requestParams.getString("payPass");
                        String smsCaptcha =
                                requestParams.getString("smsCaptcha");

                        String fastBindRingPayPass = requestParams.getString(
                                "ringPayPass");
                        String fastBindRingBindId =
                                requestParams.getString("ringBindId");

                        String fastBindFingerBindId = requestParams.getString(
                                "fingerBindId");
                        String fastBindFingerPayPass = requestParams.getString(
                                "fingerPayPass");
                        String fastBingFingerId = requestParams.getString(
                                "fingerId");

                        String processId = viewModel.getProcessId();
                        params.put("processId", processId);
                        // Each single field is added only when it is non-empty.
                        if (!TextUtils.isEmpty(bindId)) {
                            params.put("bindId", bindId);
                        }
                        // A present pay password contributes the encrypted fields built from it
                        // and the processId.
                        if (!TextUtils.isEmpty(payPass)) {
                            params.putAll(WalletUtils.buildEncryptedParams(
                                    processId, payPass, session));
                        }
                        if (!TextUtils.isEmpty(smsCaptcha)) {
                            params.put("smsCaptcha", smsCaptcha);
                        }
                        // The ring fields are sent only as a pair. For example, a ringPayPass with
                        // no ringBindId sends neither of them.
                        if (!TextUtils.isEmpty(fastBindRingPayPass) &&
                                !TextUtils.isEmpty(fastBindRingBindId)) {
                            params.put("ringPayPass",
                                    fastBindRingPayPass);
                            params.put("ringBindId",
                                    fastBindRingBindId);
                        }
                        // The finger fields need all three values. If any one is empty, none of
                        // them is sent.
                        if (!TextUtils.isEmpty(fastBindFingerPayPass) &&
                                !TextUtils.isEmpty(fastBindFingerBindId) &&
                                !TextUtils.isEmpty(fastBingFingerId)) {
                            params.put("fingerPayPass",
                                    fastBindFingerPayPass);
                            params.put("fingerBindId",
                                    fastBindFingerBindId);
                            params.put("fingerId", fastBingFingerId);
                        }
                        // Empty entries are stripped before the map reaches payCharge.
                        return ServiceCache.getInstance(CounterApi.class)
                                .payCharge(RequestUtils.removeEmptyEntries(params.getMap()));
                    }
                },
                new CounterCallback(session.getContext(), view) {
                    @Override
                    protected void handleSuccess(PayResponse response) {
                        // The charge id from the pay response is the key for every status poll.
                        queryRechargeResult(response.getChargeId(), view, tradeInfo);
                    }
                });
    }

    private void queryRechargeResult(String chargeId, WithdrawView view, TradeInfo tradeInfo) {
        // Built once; each poll clones it.
        final retrofit2.Call<ChargeResult> queryRechargeResultCall =
                ServiceCache.getInstance(CounterApi.class).queryChargePay(
                        viewModel.getProcessId(),
                        chargeId);
        final ApiCallback<ChargeResult> queryCallback =
                new PayResultHandler<ChargeResult>(session.getContext(), view) {
                    @Override
                    protected void handleSuccess(ChargeResult result) {
                        String processId = viewModel.getProcessId();
                        boolean isFinger = viewModel.isUseFingerPay();
                        long resultDuration =
                                session.getCache().getLong(processId, "resultDuration");

                        // The actual paid amount fills both amount arguments, and the remaining
                        // text and promotion arguments are empty or null.
                        Bundle summaryBundle = ResultBundles.buildSessionBundle(
                                processId,
                                session,
                                com.norlatix.counter.data.request.TradeInfo.TradeType.TYPE_RECHARGE,
                                result.mActualPayAmount,
                                result.mActualPayAmount,
                                "",
                                null,
                                null,
                                resultDuration,
                                isFinger);
                        // No result bundle is passed, and the last flag is always true, whereas
                        // the pay flow computes it from the result.
                        view.onResultWithFinish(summaryBundle, null, true);
                        // The trade is logged after the view has been told of the result.
                        TradeLogger.logTradeTypes(tradeInfo);
                    }
                };

        TimerQueryUtils.<ChargeResult>queryWithRetry(emitter -> {
                    try {
                        // The call is cloned on every poll, since a call can only be executed
                        // once. NorlatixException is unwrapped to its cause below.
                        emitter.onNext(queryRechargeResultCall.clone().execute().body());
                        emitter.onCompleted();
                    } catch (NorlatixException e) {
                        emitter.onError(e.getCause());
                    } catch (IOException e) {
                        emitter.onError(e);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        (ChargeResult result) -> {
                            // Results and errors both go to queryCallback. On failure the original
                            // call is passed to onFailure rather than the clone that ran.
                            queryCallback.handleResult(result);
                        },
                        (Throwable e) -> {
                            queryCallback.onFailure(queryRechargeResultCall, e);
                        });
    }
}
