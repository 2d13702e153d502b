/*
 * Runs the final bind-card request for a process and, when the server asks for it, a follow-up
 * query for the result. On success it marks user info, bank cards and balance for refresh.
 * bindCardWithOptions reads the retained activity id from session storage and sends the bind. On
 * success it either reports the card and the next entry directly, or calls queryBindCardResult
 * when mNeedQuery is set. Any error that carries a throwable, in either step, goes to a fresh
 * BindCardCallHandler. Its handler chain covers retry, tail number, UnionPay, SMS, query timeout
 * and query-failed cases. Errors without a throwable are reported directly with an UnknownError.
 */
package com.norlatix.bindcard.model2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.norlatix.bindcard.api.BindCardApi;
import com.norlatix.bindcard.exception.UnionPayExceptionHandler;
import com.norlatix.bindcard.model.BindBankCardTask;
import com.norlatix.bindcard.model.BindCardQueryResult;
import com.norlatix.bindcard.model.CertType;
import com.norlatix.common.base.PresenterBase;
import com.norlatix.common.data.Session;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.RetryErrorHandler;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ApiRequest;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.ErrorHandlingTask;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.Agreement;
import com.norlatix.counter.model.BankCard;
import com.norlatix.wallet.error.QueryFailedHandler;
import com.norlatix.wallet.error.QueryTimeoutHandler;
import com.norlatix.wallet.error.SmsErrorHandler;
import com.norlatix.wallet.error.TailNumHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑卡
 */
public class BindCardModel extends PresenterBase {

    private static final String LOG_TAG = "bindCardModel";

    public BindCardModel(Session session) {
        super(session);
    }

    public interface QueryBindCardCallback {
        /**
         * 查询绑卡流程信息
         */
        void onSuccess(
                String proxyTicket,
                BankCard bankCard,
                List<Agreement> agreements,
                boolean showAgreement,
                boolean isTermPay,
                ArrayList<CertType> certTypes,
                CertType currentType);

        void onError(int errorCode, String errorDesc, Throwable t);
    }

    /**
     * Extends the listener interfaces of the handlers that BindCardCallHandler installs. This lets
     * the single object passed to bindCard be handed to each of those handlers and also receive
     * the normal success and error calls.
     */
    public interface BindCardCallback extends RetryErrorHandler.RetryListener,
            TailNumHandler.TailNumCallback,
            UnionPayExceptionHandler.UnionPayListener,
            SmsErrorHandler.SmsErrorCallback{
        /**
         * 绑卡成功回调
         */
        void onSuccess(BankCard bankCard, Entry nextEntry);

        void onError(int e, String userMsg, Throwable t);
    }

    /**
     * 绑卡及查询绑卡结果的异常处理
     */
    private class BindCardCallHandler extends ErrorHandlingTask {
        /**
         * Shared by this handler's own onError and by the timeout and query-failed adapters below.
         * It may be null, so each use is guarded.
         */
        private BindCardCallback callback;

        BindCardCallHandler(Context context, BindCardCallback callback) {
            super(context);
            this.callback = callback;
            // Handlers are added in this order: retry, tail number, UnionPay, SMS, query timeout,
            // query failed. The callback itself is registered with the first four. The timeout and
            // failure handlers get adapters that log the error and forward it to callback.onError.
            getErrorHandler().addHandler(new RetryErrorHandler(callback))
                    .addHandler(new TailNumHandler(callback))
                    .addHandler(new UnionPayExceptionHandler(callback))
                    .addHandler(new SmsErrorHandler(callback))
                    .addHandler(new QueryTimeoutHandler(new QueryTimeoutHandler.QueryTimeoutCallback() {
                        @Override
                        public void onError(int errorCode, String errorDesc, Throwable t) {
                            WalletLogger.debug(LOG_TAG, "query time out", t);
                            if (BindCardCallHandler.this.callback != null) {
                                BindCardCallHandler.this.callback.onError(errorCode, errorDesc, t);
                            }
                        }
                    }))
                    .addHandler(new QueryFailedHandler(new QueryFailedHandler.QueryFailedCallback() {
                        @Override
                        public void onError(int errorCode, String errorDesc, Throwable t) {
                            WalletLogger.debug(LOG_TAG, "query failed errorCode : " + errorCode + " ; desc : " + errorDesc , t);
                            if (BindCardCallHandler.this.callback != null) {
                                BindCardCallHandler.this.callback.onError(errorCode, errorDesc, t);
                            }
                        }
                    })); // 查询失败
        }

        @Override
        protected void onError(int code, String errorDesc, Throwable t) {
            WalletLogger.debug(LOG_TAG, "bind card error errorCode : " + code + " ; errorDesc : " + errorDesc, t);
            if (callback != null) {
                callback.onError(code, errorDesc, t);
            }
        }
    }

    /**
     * 查询绑卡结果
     */
    private void queryBindCardResult(
            final String processId,
            final BindCardCallback callback
    ) {
        // Called only from the bind success path when the bind response has mNeedQuery set, so
        // exactly one query follows such a bind.
        WalletLogger.debug(LOG_TAG, "start query bind card result");

        RxUtils.executeFactory(new ApiRequest<BindCardQueryResult>() {
            @NonNull
            @Override
            public retrofit2.Call<BindCardQueryResult> createCall() throws PaymentException {
                return ServiceCache.getInstance(BindCardApi.class)
                        .queryBankCard(processId);
            }

            @Override
            public void onResult(BindCardQueryResult response) throws ServerException {
                super.onResult(response);
                // Refresh flags are set only when the response, its overall status and the query
                // status all succeed. A successful response whose query did not succeed leaves the
                // cached user info, cards and balance untouched.
                if (response != null && response.isSuccess() && response.isQuerySuccess()) {
                    getSession().getRefreshFlags().setNeedRefreshUserInfo(true);
                    getSession().getRefreshFlags().setNeedRefreshBankCards(true);
                    getSession().getRefreshFlags().setNeedRefreshBalance(true);
                }
            }
        }, new ApiCallback<BindCardQueryResult>(getContext()) {
            @Override
            protected void handleSuccess(BindCardQueryResult result) {
                super.handleSuccess(result);
                WalletLogger.debug(LOG_TAG, "query bind card success");
                if (callback != null) {
                    // The callback gets the same onSuccess as a bind that needed no query, so
                    // callers cannot tell the two paths apart.
                    callback.onSuccess(result.mBankCard, result.mEntryData);
                }
            }

            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable e) {
                // Unlike the other models here, super.handleError is not called. The error is
                // handled only by BindCardCallHandler or by the fallback below.
                WalletLogger.debug(LOG_TAG, "query bind card result failed code : " + errorCode + " ; desc : " + errorDesc, e);
                if (e != null) {
                    // A new handler is built for each error, so it is bound to this request's
                    // callback and sets up its handler chain again.
                    BindCardCallHandler handler = new BindCardCallHandler(BindCardModel.this.getContext(), callback);
                    handler.call(e);
                } else {
                    WalletLogger.debug(LOG_TAG, "e is null");
                    if (callback != null) {
                        // With no throwable to route, the server code and description are passed
                        // on with a new UnknownError as the cause, so t is not null on this path
                        // either.
                        callback.onError(errorCode, errorDesc, new UnknownError());
                    }
                }
            }
        });
    }

    /**
     * 绑卡
     */
    public void bindCard(String processId, BindCardCallback callback) {
        // Default bind: no SMS captcha, not a term payment.
        bindCardWithOptions(processId, null, false, callback);
    }

    /**
     * 绑卡
     */
    public void bindCardWithOptions(
            final String processId,
            final String smsCaptcha,
            final boolean isTermPay,
            final BindCardCallback callback) {
        RxUtils.executeFactory(new ApiRequest<BindBankCardTask>() {
            @NonNull
            @Override
            public retrofit2.Call<BindBankCardTask> createCall() throws PaymentException {
                // retainActId follows the same rule as in checkBankCardInfo. Only the stored
                // isTermPay flag affects it; the isTermPay argument is sent to the API as given,
                // so the two values can differ.
                String retainActId = getSession().getStorage().getString(processId, "retainActId");
                if (getSession().getStorage().getBoolean(processId, "isTermPay") || retainActId == null) {
                    retainActId = "";
                }
                return ServiceCache.getInstance(BindCardApi.class)
                        .bindBankCard(processId, smsCaptcha, isTermPay, retainActId);
            }

            @Override
            public void onResult(BindBankCardTask response) throws ServerException {
                super.onResult(response);
                // Unlike the query step, any successful bind response marks the caches for
                // refresh, even one that still needs a result query.
                if (response != null && response.isSuccess()) {
                    getSession().getRefreshFlags().setNeedRefreshUserInfo(true);
                    getSession().getRefreshFlags().setNeedRefreshBankCards(true);
                    getSession().getRefreshFlags().setNeedRefreshBalance(true);
                }
            }
        }, new ApiCallback<BindBankCardTask>(getContext()) {
            @Override
            protected void handleSuccess(BindBankCardTask result) {
                super.handleSuccess(result);
                WalletLogger.debug(LOG_TAG, "bind card success");
                // When mNeedQuery is set, the callback is not notified here. Success or failure is
                // reported later by queryBindCardResult. For example, a response with mNeedQuery
                // true leads to one queryBankCard call before onSuccess.
                if (result.mNeedQuery) {
                    queryBindCardResult(processId, callback);
                } else {
                    if (callback != null) {
                        callback.onSuccess(result.mBankCard, result.mEntryData);
                    }
                }
            }

            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable e) {
                WalletLogger.debug(LOG_TAG, "bind card failed code : " + errorCode + " ; desc : " + errorDesc, e);
                // Same split as in queryBindCardResult: errors with a throwable go to the handler
                // chain, and those without one go straight to onError.
                if (e != null) {
                    BindCardCallHandler handler = new BindCardCallHandler(BindCardModel.this.getContext(), callback);
                    handler.call(e);
                } else {
                    WalletLogger.debug(LOG_TAG, "e is null");
                    if (callback != null) {
                        callback.onError(errorCode, errorDesc, new UnknownError());
                    }
                }
            }
        });
    }
}
