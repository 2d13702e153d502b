/*
 * Runs a pay trade for one order and reports its result to a WithdrawView. The order is looked up
 * once from the session by payId. The flow runs in this order: pay sends the trade, queryPayResult
 * polls its status, queryPayDetail fetches promotion entries, and notifyPayResult builds the
 * result bundles. After a successful trade where preSwitch is set and a fingerprint guide is
 * cached, it either enables passwordless payment directly or starts a fingerprint setup. That
 * setup is a state machine: register, then bind, each step triggered by data from the fingerprint
 * manager through fingerprintCallback. The state field, payId and the lazily created manager are
 * shared by all these steps.
 */
package com.norlatix.counter.model;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.data.Params;
import com.norlatix.common.data.Session;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ApiRequest;
import com.norlatix.common.http.NorlatixException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.request.RequestUtils;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.counter.checkout.PayDisplayInfo;
import com.norlatix.counter.checkout.ResultBundles;
import com.norlatix.counter.checkout.TimerQueryUtils;
import com.norlatix.counter.checkout.TradeInfo;
import com.norlatix.counter.checkout.TradeLogger;
import com.norlatix.counter.data.request.PayRequestBuilder;
import com.norlatix.counter.response.CounterApi;
import com.norlatix.counter.response.PayResponse;
import com.norlatix.counter.response.TradeResult;
import com.norlatix.counter.viewmodel.order.TradeModelManager;
import com.norlatix.fingerprint.R;
import com.norlatix.fingerprint.api.FingerBindResponse;
import com.norlatix.fingerprint.api.FingerprintApi;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.fingerprint.sdk.FingerprintManagerCreator;
import com.norlatix.fingerprint.sdk.common.FPDataCallback;
import com.norlatix.fingerprint.sdk.common.IFingerprintManager;
import com.norlatix.wallet.api.WalletUtils;

import java.io.IOException;

/**
 * WithdrawHandler for ordinary payments. One instance serves one payId, and its order is resolved
 * once in the constructor rather than on each call.
 */
public class PayModel implements WithdrawHandler {
    private static final String TAG = "counter_payModel";

    private static final int STATE_IDLE = 0;
    private static final int STATE_REGISTER = 1;
    private static final int STATE_UNUSED = 2;
    private static final int STATE_BIND = 3;

    /**
     * Selects which request the next fingerprint data triggers. The callback acts only in
     * STATE_REGISTER or STATE_BIND and ignores data in any other state. Only
     * startFingerprintRegister and startFingerprintBind change it.
     */
    private int state = STATE_IDLE;
    /**
     * The order for payId. It supplies the processId and tradeId sent with each request, the price
     * used by isResultSkippable, and the finger-pay flag shown in the result.
     */
    private final com.norlatix.counter.data.request.TradeInfo viewModel;
    private String payId;
    /**
     * Null until initFingerprintManager runs. Any method that calls into the manager must
     * therefore follow that call.
     */
    private IFingerprintManager fingerprintManager;

    /**
     * Routes fingerprint data by state: registration data goes to registerFingerprint and bind
     * data to bindFingerprint. Empty data is only logged, so no request is sent and the state
     * stays unchanged.
     */
    private final FPDataCallback fingerprintCallback = new FPDataCallback() {
        @Override
        public void onDataAcquired(String fingerData) {
            WalletLogger.debug(TAG, "onDataAcquired");
            if (state == STATE_REGISTER) {
                if (!TextUtils.isEmpty(fingerData)) {
                    WalletLogger.debug(TAG, "onDataAcquired regFingerprint");
                    registerFingerprint(payId, fingerData);
                } else {
                    WalletLogger.error(TAG, " regFingerprint data is null");
                }
            } else if (state == STATE_BIND) {
                if (!TextUtils.isEmpty(fingerData)) {
                    WalletLogger.debug(TAG, "onDataAcquired bindFingerprint");
                    bindFingerprint(payId, fingerData);
                } else {
                    WalletLogger.error(TAG, " bindFingerprint data is null");
                }
            }
        }

        // Signatures play no part in this flow, so this is left empty.
        @Override
        public void onSignAcquired(String data, String signatureHex) {

        }
    };
    private final Session session;

    public PayModel(Session session, String payId) {
        this.session = session;
        this.payId = payId;
        // Resolved here because every later request reads processId and tradeId from this order.
        viewModel = TradeModelManager.getTradeOrder(this.session, payId);

    }


    /**
     * Expects initFingerprintManager to have run, as the only caller does just before it. The
     * state is set before startRegister so that data arriving from the register step is routed to
     * registration.
     */
    private void startFingerprintRegister() {
        state = STATE_REGISTER;
        fingerprintManager.startRegister();
    }

    @Override
    public void pay(final PayRequestBuilder request, @NonNull final WithdrawView view) {
        WalletLogger.debug(TAG, "start trade");

        TradeInfo tradeInfo = TradeLogger.createTradeInfo(request, com.norlatix.counter.data.request.TradeInfo.TradeType.TYPE_PAY);

        RxUtils.executeFactory(new ApiRequest<PayResponse>() {
            @NonNull
            @Override
            public retrofit2.Call<PayResponse> createCall() throws PaymentException {
                // A null builder gives empty params, so the request then carries only processId,
                // tradeId, the optional fields below and supportDialogInfo.
                Params params = request == null ? new Params() : request.toParams();
                String processId = viewModel.getProcessId();
                params.put("processId", processId);
                params.put("tradeId", viewModel.getTradeId());

                String payPass = params.getString("payPass");
                // When a pay password is present, the encrypted fields built from it and the
                // processId are merged into the same params.
                if (!TextUtils.isEmpty(payPass)) {
                    params.putAll(WalletUtils.buildEncryptedParams(processId, payPass, session));
                }

                String retainActId =
                        session.getCache().getString(processId, "retainActId");
                boolean isTermPay =
                        session.getCache().getBoolean(processId, "isTermPay");
                // A cached retention activity id is sent only for non-term payments. For example,
                // if retainActId is set and isTermPay is true, the id is left out.
                if (!TextUtils.isEmpty(retainActId) && !isTermPay) {
                    params.put("retainActId", retainActId);
                }

                params.put("supportDialogInfo", true);

                // Empty entries are stripped from the map before it reaches payTrade.
                return ServiceCache.getInstance(CounterApi.class)
                        .payTrade(RequestUtils.removeEmptyEntries(params.getMap()));
            }
        }, new CounterCallback(session.getContext(), view) {
            @Override
            protected void handleSuccess(PayResponse response) {
                WalletLogger.debug(TAG, "do pay success");
                queryPayResult(view, tradeInfo);
            }
        });
    }

    /**
     * Unlike the register step, this one creates or reuses the manager itself. The state is set
     * before startBind so the next data goes to bindFingerprint.
     */
    private void startFingerprintBind() {
        initFingerprintManager();
        state = STATE_BIND;
        fingerprintManager.startBind(session.getUserId());
    }

    /**
     * Polls the trade status with retries on an IO thread and delivers it on the main thread.
     * Results and errors both go to a PayResultHandler, whose handler chain turns query failures
     * and timeouts into result bundles for the view.
     */
    public void queryPayResult(WithdrawView view, TradeInfo tradeInfo) {
        // The bind id is sent only when passwordless payment is enabled for this user; otherwise
        // the query carries null.
        String fingerBindId = FingerprintUtils.isPasswordlessPaymentEnabled(
                session.getContext(), session.getUserId()) ?
                FingerprintUtils.getBindId(session.getContext(), session.getUserId()) : null;
        String processId = viewModel.getProcessId();
        // Defaults to false when not cached. It is sent with the query and also gates the
        // fingerprint setup after success.
        boolean preSwitch = session.getCache()
                .getBoolean(processId, "preSwitch", false);
        // Built once and cloned on every poll, because a Retrofit call can be executed only once.
        retrofit2.Call<TradeResult> queryPayResultCall = ServiceCache.getInstance(CounterApi.class)
                .queryTradePay(
                        viewModel.getProcessId(),
                        viewModel.getTradeId(),
                        fingerBindId,
                        preSwitch);
        final ApiCallback<TradeResult> queryCallback =
                new PayResultHandler<TradeResult>(session.getContext(), view) {
                    @Override
                    protected void handleSuccess(TradeResult result) {
                        WalletLogger.debug(TAG, "query do pay result success");

                        // queryPayDetail is asynchronous, so the view is notified later. Logging
                        // and the fingerprint steps below run without waiting for it.
                        queryPayDetail(result, view);
                        TradeLogger.logTradeResult(tradeInfo, result.mTradeStatus);

                        // Setup happens only after a successful trade with preSwitch on. The guide
                        // is read from the cache under payId, not under processId.
                        if (preSwitch && result.isSuccess()) {
                            PayGuide payGuide = (PayGuide) session.getCache()
                                    .getSerializable(payId, "guideOpen");
                            if (payGuide != null && payGuide.isFingerPrint()) {
                                // If passwordless payment can be enabled straight away, the flag
                                // is simply set. Otherwise the register-then-bind flow starts and
                                // sets the flag when binding succeeds.
                                if (FingerprintUtils.canEnablePasswordless(session.getContext(),
                                        session.getUserId())) {
                                    FingerprintUtils.setPasswordlessPaymentEnabled(
                                            session.getContext(), session.getUserId(), true);
                                } else {
                                    initFingerprintManager();
                                    startFingerprintRegister();
                                }
                                // preSwitch is cleared only when a fingerprint guide was found and
                                // handled; otherwise it is left as it was.
                                session.getCache().put(payId, "preSwitch", false);
                            }
                        }
                    }
                };

        TimerQueryUtils.<TradeResult>queryWithRetry(emitter -> {
                    try {
                        // Each retry executes a fresh clone synchronously on the IO scheduler and
                        // emits the response body.
                        emitter.onNext(queryPayResultCall.clone().execute().body());
                        emitter.onCompleted();
                    } catch (NorlatixException e) {
                        // A NorlatixException is unwrapped so the callback sees its cause, while an
                        // IOException is passed through as is.
                        emitter.onError(e.getCause());
                    } catch (IOException e) {
                        emitter.onError(e);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        (TradeResult result) -> {
                            // Results go through the same queryCallback as errors. On failure the
                            // original call is passed to onFailure, not the clone that actually
                            // ran.
                            queryCallback.handleResult(result);
                        }, (Throwable e) -> {
                            queryCallback.onFailure(queryPayResultCall, e);
                        });
    }

    /**
     * Fetches promotion entries for the process. The view is notified on success and on error
     * alike; after an error the promotion data is null.
     */
    private void queryPayDetail(TradeResult tradeResult, WithdrawView view) {
        ServiceCache.getInstance(CounterApi.class)
                .getActivityEntry(viewModel.getProcessId())
                .enqueue(new ApiCallback<PromotionInfo>(session.getContext()) {
                    @Override
                    protected void handleSuccess(PromotionInfo result) {
                        notifyPayResult(tradeResult, result, view);
                    }

                    @Override
                    protected void handleError(int errCode, String errorDesc, Throwable t) {
                        notifyPayResult(tradeResult, null, view);
                    }
                });
    }

    /**
     * When view is null, only the log line runs and no bundles are built.
     */
    private void notifyPayResult(@NonNull TradeResult tradeResult,
            @Nullable PromotionInfo promotionInfo, WithdrawView view) {

        WalletLogger.debug(TAG, "handle pay result, listener is null: " + (view == null));
        if (view != null) {
            String processId = viewModel.getProcessId();
            boolean isFinger = viewModel.isUseFingerPay();
            long resultDuration =
                    session.getCache().getLong(processId, "resultDuration");
            // The button promotion fills the insurance slot and the banner promotion the reference
            // slot. Both are null when the promotion lookup failed.
            PromotionInfo.Promotion signInsurance =
                    promotionInfo == null ? null : promotionInfo.getButtonPromotion();
            PromotionInfo.Promotion referencePromotion =
                    promotionInfo == null ? null : promotionInfo.getBannerPromotion();

            WalletLogger.debug(TAG, "handle pay result, GuidePayType: "
                    + tradeResult.mGuidePayType);
            Bundle summaryBundle = ResultBundles.buildSessionResultBundle(
                    processId,
                    session,
                    com.norlatix.counter.data.request.TradeInfo.TradeType.TYPE_PAY,
                    tradeResult.mActualPayAmount,
                    tradeResult.mGuidePayType,
                    tradeResult.mProtocolTitle,
                    tradeResult.mProtocolUrl,
                    viewModel.getPrice(),
                    tradeResult.mPayResultDesc,
                    referencePromotion,
                    signInsurance,
                    resultDuration,
                    isFinger);
            // The amount breakdown is added to the summary only when the server sent one.
            PayDisplayInfo orderAmountInfo = tradeResult.mOrderAmountInfo;
            if (orderAmountInfo != null) {
                summaryBundle.putSerializable("amountDetail", orderAmountInfo);
            }
            Bundle resultBundle = CounterResults.buildSuccessResult(
                    tradeResult.mTradeResult,
                    tradeResult.mReturnUrl);
            // The last flag is the inverse of isResultSkippable, so a skippable result passes
            // false.
            view.onResultWithFinish(summaryBundle, resultBundle, !isResultSkippable(tradeResult));
        }
    }

    /**
     * A result is never skippable when less than the order price was paid. For example, a price of
     * 1000 with 800 paid returns false whatever the cached flags say. Otherwise it is skippable
     * when skipSuccess is cached, or when the status is TRADE_SUCCESS and resultDuration is
     * positive. For example, 1000 paid, TRADE_SUCCESS and a resultDuration of 3 returns true.
     */
    private boolean isResultSkippable(TradeResult result) {
        if (result.mActualPayAmount < viewModel.getPrice()) {
            return false;
        }
        String processId = viewModel.getProcessId();
        boolean isSuccess = TextUtils.equals(result.mTradeStatus, "TRADE_SUCCESS");
        boolean shouldSkipSuccess =
                session.getCache().getBoolean(processId, "skipSuccess");
        long resultDuration =
                session.getCache().getLong(processId, "resultDuration");
        return shouldSkipSuccess || (isSuccess && resultDuration > 0);
    }

    /**
     * Sends the captured fingerprint data together with the device id and device info. On success
     * the bind step starts only if a fingerprint is still enrolled on the device; otherwise the
     * flow ends after registration.
     */
    private void registerFingerprint(String payId, String fingerData) {
        TrackingUtils.recordEvent("fingerprint", "reg_finger");
        RxUtils.executeFactory(
                new ApiRequest<NorlatixResponse>() {
                    @NonNull
                    @Override
                    public retrofit2.Call<NorlatixResponse> createCall() {
                        return ServiceCache.getInstance(FingerprintApi.class)
                                .registerFingerprint(
                                        payId,
                                        DeviceInfo.getDeviceId(),
                                        DeviceInfo.getDeviceInfo(),
                                        fingerData
                                );
                    }
                }, new ApiCallback<NorlatixResponse>(session.getContext()) {
                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable t) {
                        super.handleError(errorCode, errorDesc, t);
                        WalletLogger.error(TAG, "registerFingerprint errorDesc:" + errorDesc);
                        // Errors are shown to the user as a short toast of the server description,
                        // after the base handling.
                        AppUtils.showShortToast(session.getContext(), errorDesc);
                    }

                    @Override
                    protected void handleSuccess(NorlatixResponse result) {
                        WalletLogger.debug(TAG, "registerFingerprint success");
                        if (FingerprintUtils.isFingerprintEnrolled(session.getContext())) {
                            startFingerprintBind();
                        }
                    }
                }
        );
    }

    /**
     * Binds the fingerprint to the user. On success it enables passwordless payment and stores the
     * returned bind id, which queryPayResult later sends with each status query.
     */
    private void bindFingerprint(String payId, String fingerData) {
        TrackingUtils.recordEvent("fingerprint", "bind_finger");
        RxUtils.executeFactory(new ApiRequest<FingerBindResponse>() {
            @NonNull
            @Override
            public retrofit2.Call<FingerBindResponse> createCall() {
                // The entrance is read from the cache under payId and falls back to an empty
                // string.
                String entrance = session.getCache().getStringOr(payId, "entrance", "");
                return ServiceCache.getInstance(FingerprintApi.class)
                        .bindFingerprint(
                                payId,
                                DeviceInfo.getDeviceId(),
                                fingerData,
                                entrance
                        );
            }
        }, new ApiCallback<FingerBindResponse>(session.getContext()) {
            @Override
            protected void handleSuccess(FingerBindResponse result) {
                WalletLogger.debug(TAG, "bindFingerprint success");
                FingerprintUtils.setPasswordlessPaymentEnabled(
                        session.getContext(), session.getUserId(), true);
                FingerprintUtils.setBindId(
                        session.getContext(), session.getUserId(), result.getFingerBindId());
                AppUtils.showShortToast(
                        session.getContext(),
                        session.getContext().getResources().getString(
                                R.string.norlatix_open_fingerprint_result_ok));
            }

            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable t) {
                WalletLogger.error(TAG, "registerFingerprint errorDesc:" + errorDesc);
                super.handleError(errorCode, errorDesc, t);
                AppUtils.showShortToast(session.getContext(), errorDesc);
            }
        });
    }

    /**
     * The manager is created at most once per PayModel. The data callback, however, is registered
     * again on every call, including the call from startFingerprintBind.
     */
    private void initFingerprintManager() {
        if (fingerprintManager == null) {
            fingerprintManager =
                    FingerprintManagerCreator.create(session.getContext(), Build.PRODUCT);
        }
        fingerprintManager.registerDataCallback(fingerprintCallback);
    }
}
