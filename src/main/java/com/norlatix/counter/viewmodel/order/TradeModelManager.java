/*
 * Keeps one TradeInfo per payment process in the session's data, keyed by process id and a fixed
 * key, and picks the model class that drives each kind of process. init reads the process type
 * already stored for that process id, builds a TradeInfo from the launch bundle and stores it; for
 * plain payments it also fetches retention info in the background. getTradeOrder then reads the
 * stored object and releaseTradeOrder removes it. init and createTradeModel branch on the same
 * process type checks, so a new kind of process needs a branch in each.
 */
package com.norlatix.counter.viewmodel.order;

import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.data.Session;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.counter.checkout.TradeOrder;
import com.norlatix.counter.model.PayModel;
import com.norlatix.counter.model.RechargeModel;
import com.norlatix.counter.model.RetainActivityInfo;
import com.norlatix.counter.model.TransferInteractor;
import com.norlatix.counter.model.WithdrawHandler;
import com.norlatix.counter.model.WithdrawPresenter;
import com.norlatix.counter.data.request.TradeInfo;
import com.norlatix.counter.response.CounterApi;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.platform.R;

import java.util.ArrayList;

public class TradeModelManager {
    private static final String TAG = "TradeModelManager";
    private static final String TRADE_ORDER_KEY = "Counter_tradeOrderInfo";

    private TradeModelManager() {
    }

    public static void init(Session session, Bundle bundle) {
        WalletLogger.debug(TAG, "init model");
        String processId = bundle.getString("processId");
        // The process type must already be stored under this process id; init does not put it in
        // session data, it only copies it onto the TradeInfo below.
        String processType = session.getData().getString(processId, "processType");

        // Throws IllegalArgumentException for a missing order or incomplete transfer data, in
        // which case nothing is stored.
        TradeInfo tradeInfo = buildTradeOrder(processType, bundle);
        session.getData().put(processId, TRADE_ORDER_KEY, tradeInfo);
        tradeInfo.setProcessId(processId).setProcessType(processType);

        boolean isCreditInstallmentPay = ProcessInfo.isInstallmentPay(processType);
        WalletLogger.debug(TAG, "pay is credit installment : " + isCreditInstallmentPay);
        // Installment payments also carry TYPE_PAY, so they are excluded by process type. The
        // callback fills retention info later, so readers find none set until the reply arrives,
        // or at all after an error, which is only logged.
        if (tradeInfo.isPay() && !isCreditInstallmentPay) {
            ServiceCache.getInstance(CounterApi.class).queryRetainInfo(processId).enqueue(new ApiCallback<RetainActivityInfo>(session.getContext()) {
                @Override
                protected void handleSuccess(RetainActivityInfo retainInfo) {
                    WalletLogger.debug(TAG, "checkNeedUserRetention  handleSuccess");
                    tradeInfo.setUserRetentionInfo(retainInfo);
                }

                @Override
                protected void handleError(int statusCode, String message, Throwable throwable) {
                    WalletLogger.error(TAG, "query user retention info failed, errorCode :" + statusCode + ", errorDesc: " + message, throwable);
                }
            });
        }
    }

    public static TradeInfo getTradeOrder(Session session, String processId) {
        // Returns whatever init stored for this process, cast back to TradeInfo.
        return (TradeInfo) session.getData().get(processId, TRADE_ORDER_KEY);
    }

    public static void releaseTradeOrder(Session session, String processId) {
        // An empty process id is only logged, and session data is left untouched.
        if (TextUtils.isEmpty(processId)) {
            WalletLogger.debug(TAG, "release trade info process is empty");
            return;
        }
        session.getData().remove(processId, TRADE_ORDER_KEY);
        WalletLogger.debug(TAG, "release trade info");
    }

    private static TradeInfo buildTradeOrder(String processType, Bundle bundle) {
        TradeInfo tradeInfo = new TradeInfo();
        TradeOrder order = (TradeOrder) bundle.getSerializable("order");
        tradeInfo.setFingerprintAvailable(bundle.getBoolean("canUseFinger", false));

        // A bundle without a TradeOrder under "order" stops init here for every process type.
        if (order == null) throw new IllegalArgumentException("counter info is empty");

        // Pay and installment share TYPE_PAY and the order title; installment also adds bank id,
        // coupon list and term, and a missing term reads as 0 through Bundle.getInt.
        if (ProcessInfo.isPayProcess(processType) || ProcessInfo.isInstallmentPay(processType)) {
            tradeInfo.setOrderInfo(order)
                    .setTradeDesc(order.mTitle)
                    .setTradeType(TradeInfo.TradeType.TYPE_PAY);
            if (ProcessInfo.isInstallmentPay(processType)) {
                String bankId = bundle.getString("bankId");
                int installmentTerm = bundle.getInt("installmentTerm");
                tradeInfo.setCombinationCouponList(
                        (ArrayList) bundle.getSerializable("combinationCouponList"));
                tradeInfo.setBankId(bankId);
                tradeInfo.setInstallmentTerm(installmentTerm);
            }
        } else if (ProcessInfo.isRechargeProcess(processType)) {
            tradeInfo
                    .setOrderInfo(order)
                    .setTradeDesc(BundleActivator.getAppContext().getString(R.string.norlatix_recharge))
                    .setTradeType(TradeInfo.TradeType.TYPE_RECHARGE);
        } else if (ProcessInfo.isWithdrawProcess(processType)) {
            tradeInfo
                    .setOrderInfo(order)
                    .setTradeDesc(BundleActivator.getAppContext().getString(R.string.norlatix_withdraw))
                    .setTradeType(TradeInfo.TradeType.TYPE_WITHDRAW);
        } else if (ProcessInfo.isTransferProcess(processType)) {
            String userName = bundle.getString("transferUserName");
            String transferId = bundle.getString("transferId");
            String transferUserId = bundle.getString("transferUserId");

            // All three transfer values must be non-empty; the log records only which ones are
            // empty, not their contents.
            if (!AppUtils.allNotEmpty(userName, transferId, transferUserId)) {
                WalletLogger.debug(TAG, "transfer info is invalid, userName: " + TextUtils.isEmpty(userName) +
                        "transferId: " + TextUtils.isEmpty(transferId) +
                        "transferUserId: " + TextUtils.isEmpty(transferUserId));
                throw new IllegalArgumentException("transfer info is invalid");
            }

            tradeInfo.setOrderInfo(order).setTradeDesc(
                    BundleActivator.getAppContext().getString(com.norlatix.counter.R.string.norlatix_order_type_transfer_info, userName))
                    .setTradeType(TradeInfo.TradeType.TYPE_TRANSFER)
                    .setTransferId(transferId)
                    .setTransferUserId(transferUserId);
        }
        // An unrecognised process type returns a TradeInfo with only the fingerprint flag set: no
        // order, description or trade type.
        return tradeInfo;
    }

    /**
     * Uses the same process type checks as buildTradeOrder and returns null for any other type, so
     * callers must handle null.
     */
    public static WithdrawHandler createTradeModel(Session session, String processId) {
        String processType = session.getData().getString(processId, "processType");
        WalletLogger.debug(TAG, "create trade model: " + processType);
        if (ProcessInfo.isPayProcess(processType) || ProcessInfo.isInstallmentPay(processType)) {
            return new PayModel(session, processId);
        } else if (ProcessInfo.isRechargeProcess(processType)) {
            return new RechargeModel(session, processId);
        } else if (ProcessInfo.isWithdrawProcess(processType)) {
            return new WithdrawPresenter(session, processId);
        } else if (ProcessInfo.isTransferProcess(processType)) {
            return new TransferInteractor(session, processId);
        } else {
            return null;
        }
    }
}
