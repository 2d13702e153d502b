package com.norlatix.counter.model;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.norlatix.common.data.Params;
import com.norlatix.common.data.Session;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.http.ApiRequest;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.request.RequestUtils;
import com.norlatix.common.task.RxUtils;
import com.norlatix.counter.checkout.ResultBundles;
import com.norlatix.counter.checkout.TradeInfo;
import com.norlatix.counter.checkout.TradeLogger;
import com.norlatix.counter.data.request.PayRequestBuilder;
import com.norlatix.counter.response.CounterApi;
import com.norlatix.counter.response.PayResponse;
import com.norlatix.counter.viewmodel.order.TradeModelManager;
import com.norlatix.wallet.api.WalletUtils;

import retrofit2.Call;

/**
 * Runs a withdraw request for one process and reports the outcome to a WithdrawView. The
 * constructor fetches the stored trade order for the process id; pay then builds request
 * parameters from the PayRequestBuilder, sends them through the payWithdraw API, and on success
 * builds a result bundle from session data and finishes the view. Two TradeInfo types meet here:
 * the fully qualified one from data.request is the stored order, the imported one from checkout is
 * only used for logging.
 */
public class WithdrawPresenter implements WithdrawHandler {
    private Session session;
    /**
     * Read again both when the call is built and on success, for the process id and the finger-pay
     * flag.
     */
    private com.norlatix.counter.data.request.TradeInfo viewModel;

    public WithdrawPresenter(Session session, String processId) {
        this.session = session;
        this.viewModel = TradeModelManager.getTradeOrder(session, processId);
    }

    @Override
    public void pay(final PayRequestBuilder request, final WithdrawView view) {
        // Logging info is built up front from the request but logged only after a success reaches
        // the view.
        final TradeInfo tradeInfo =
                TradeLogger.createTradeInfo(
                        request, com.norlatix.counter.data.request.TradeInfo.TradeType.TYPE_WITHDRAW
                );

        RxUtils.executeFactory(new ApiRequest<PayResponse>() {
            @Override
            @NonNull
            public Call<PayResponse> createCall() throws PaymentException {
                Params params = new Params();
                Params p = request.toParams();
                String bindId = p.getString("bindId");
                String payPass = p.getString("payPass");
                String smsCaptcha = p.getString("smsCaptcha");
                String ringPayPassCipher = p.getString("ringPayPass");
                String ringBindId = p.getString("ringBindId");
                String fingerPayPassCipher = p.getString("fingerPayPass");
                String fingerBindId = p.getString("fingerBindId");
                String fingerId = p.getString("fingerId");

                // The process id comes from the stored order, not from the request builder, and is
                // always put.
                String processId = viewModel.getProcessId();
                params.put("processId", processId);
                if (!TextUtils.isEmpty(bindId)) {
                    params.put("bindId", bindId);
                }
                // The raw password is never added; the entries WalletUtils.buildEncryptedParams
                // returns for the process id, password and session are merged in its place.
                if (!TextUtils.isEmpty(payPass)) {
                    params.putAll(
                            WalletUtils.buildEncryptedParams(processId, payPass, session)
                    );
                }
                if (!TextUtils.isEmpty(smsCaptcha)) {
                    params.put("smsCaptcha", smsCaptcha);
                }
                // Ring and finger credentials go out only as complete sets, both ring values or
                // all three finger values; a partial set is dropped without an error.
                if (!TextUtils.isEmpty(ringPayPassCipher) && !TextUtils.isEmpty(ringBindId)) {
                    params.put("ringPayPass", ringPayPassCipher);
                    params.put("ringBindId", ringBindId);
                }
                if (!TextUtils.isEmpty(fingerPayPassCipher)
                        && !TextUtils.isEmpty(fingerBindId)
                        && !TextUtils.isEmpty(fingerId)) {
                    params.put("fingerPayPass", fingerPayPassCipher);
                    params.put("fingerBindId", fingerBindId);
                    params.put("fingerId", fingerId);
                }
                return ServiceCache.getInstance(CounterApi.class).payWithdraw(
                        RequestUtils.removeEmptyEntries(params.getMap())
                );
            }
        }, new CounterCallback(session.getContext(), view) {
            @Override
            protected void handleSuccess(PayResponse result) {
                // Only success is overridden here; every other outcome is left to CounterCallback.
                String processId = viewModel.getProcessId();
                boolean isBioPaySupported = viewModel.isUseFingerPay();
                // Withdraw period and result duration are looked up in session data under the same
                // process id as the request.
                String withdrawPeriod = session.getData().getString(processId, "withdrawPeriod");
                long resultDuration = session.getData().getLong(processId, "resultDuration");

                // Besides the withdraw type, period and duration, the call passes 0L twice after
                // the type and null twice after the period.
                Bundle bundle = ResultBundles.buildSessionBundle(
                        processId,
                        session,
                        com.norlatix.counter.data.request.TradeInfo.TradeType.TYPE_WITHDRAW,
                        0L,
                        0L,
                        withdrawPeriod,
                        null,
                        null,
                        resultDuration,
                        isBioPaySupported
                );
                // The view gets the bundle as its callback extra, a null result extra and success
                // true; logging runs only after this returns, so an exception from the view skips
                // it.
                view.onResultWithFinish(bundle, null, true);

                TradeLogger.logTradeTypes(tradeInfo);
            }
        });
    }
}
