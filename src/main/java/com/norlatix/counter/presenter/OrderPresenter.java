/*
 * Creates a trade order and then opens the pay page through a chain of asynchronous steps.
 * startProcess obtains a process ID, createOrder creates the trade with it, and checkFingerprint
 * validates fingerprint use for that trade. goToPay then writes session data and passes the order
 * bundle to showPayPage. The chain starts only on first creation; on restore the auto-saved
 * process ID and trade order are kept and no request is sent. Failures in either network step go
 * to the view's handleError.
 */
package com.norlatix.counter.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.data.SessionData;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ApiRequest;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.checkout.TradeOrder;
import com.norlatix.counter.model.FingerprintPresenter;
import com.norlatix.counter.response.CounterApi;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.service.PlatformApiUtil;

public class OrderPresenter extends BasePresenter<OrderContract.View> implements OrderContract.Presenter {
    private static final String TAG = "Counter";

    /**
     * Required order string, re-read from the arguments on every init because it is not
     * auto-saved.
     */
    private String order;
    @AutoSaveMarkers.AutoSave
    private TradeOrder tradeOrder;
    @AutoSaveMarkers.AutoSave
    private String processId;
    /**
     * Defaults to false when the extra bundle or its key is absent.
     */
    private boolean skipSuccess;
    /**
     * Stays 0 when there is no extra bundle, but becomes -1 when the bundle exists without the
     * key.
     */
    @Deprecated
    private long resultDuration;

    public OrderPresenter() {
        super(OrderContract.View.class);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        WalletLogger.debug(TAG, "create order init, savedState is null : " + (savedInstanceState == null));
        // Arguments are parsed on every init, restore included; the process starts only without
        // saved state.
        parseArguments();
        if (savedInstanceState == null) {
            startProcess();
        }
    }

    @Override
    public String getProcessId() {
        return processId;
    }

    /**
     * 检查参数，只有order必须存在，其余为可选参数
     */
    private void parseArguments() {
        Bundle args = getArguments();
        order = args.getString("order");
        // A null or empty order throws IllegalArgumentException out of onInit before any request
        // is made.
        if (TextUtils.isEmpty(order)) {
            throw new IllegalArgumentException("order is null");
        }

        Bundle extra = args.getBundle("extra");
        if (extra != null) {
            WalletLogger.debug(TAG, "handle arguments extra is null");
            skipSuccess = extra.getBoolean("skipSuccess", false);
            resultDuration = extra.getLong("resultDuration", -1);
        }
        WalletLogger.debug(TAG, "create order init arg, skip: " + skipSuccess + " duration: " + resultDuration);
    }

    private void startProcess() {
        WalletLogger.debug(TAG, "create order start process");
        // On success the process ID is stored before createOrder runs, since the trade request is
        // built with it.
        PlatformApiUtil.startDefaultProcess(getSession(), "PAY", "", new ApiCallback<ProcessInfo>(getContext()) {
            @Override
            protected void handleSuccess(ProcessInfo info) {
                super.handleSuccess(info);
                WalletLogger.debug(TAG, "create order start process success, type: " + info.mProcessType);
                processId = info.mProcessId;
                createOrder();
            }

            @Override
            protected void handleError(int errCode, String errDesc, Throwable e) {
                super.handleError(errCode, errDesc, e);
                WalletLogger.debug(TAG, "create order start process failed code : " + errCode + " ; errDesc : " + errDesc, e);
                getView().handleError(errCode, errDesc, e);
            }
        });
    }

    private void createOrder() {
        WalletLogger.debug(TAG, "create order");
        RxUtils.executeFactory(new ApiRequest<TradeOrder>() {
          @Override
          public retrofit2.Call<TradeOrder> createCall() {
            // The call is built when the request executes, using the fingerprint bind ID and
            // device parameters current at that moment.
            DeviceInfo.QueryParamsBuilder queryParamsBuilder = DeviceInfo.QueryParamsBuilder.create();
            String fingerPrintModel = FingerprintUtils.getBindId(getContext(), getSession().getPlatformParams());

            if (!FingerprintUtils.isPasswordlessPaymentEnabled(getSession().getContext(), getSession().getPlatformParams())) {
                WalletLogger.debug(TAG, "Fingerprint switch close");
                //未开启，就认勉密协议关闭
                fingerPrintModel = "-1";
            }
            return ServiceCache.getInstance(CounterApi.class).createTrade(processId, order, 10, fingerPrintModel, queryParamsBuilder.getDeviceParams(), queryParamsBuilder.getExtraParams());
          }
        }, new ApiCallback<TradeOrder>(getContext()) {
            @Override
            protected void handleSuccess(TradeOrder data) {
                super.handleSuccess(data);
                // The order is kept in the field because goToPay reads it from there after the
                // fingerprint check.
                tradeOrder = data;
                checkFingerprint(processId, tradeOrder.mTradeId);
                WalletLogger.debug(TAG, "create order success, has announcement: " + !TextUtils.isEmpty(tradeOrder.mAnnouncement));
            }

            @Override
            protected void handleError(int errCode, String errDesc, Throwable e) {
                super.handleError(errCode, errDesc, e);
                int errType;
                // Three server codes map to error type 7 and everything else to 2; e.g. 2030001
                // yields 7, while any other code yields 2.
                if (errCode == 2010001 || errCode == 2030001 || errCode == 2010016) {
                    errType = 7;
                } else {
                    errType = 2;
                }
                getView().handleError(errType, errDesc, e);
                WalletLogger.debug(TAG, "create order failed, errCode: " + errCode + " errDesc: " + errDesc, e);
            }
        });
    }

    /**
     * The callback stores fingerprint availability and the trade ID in session data under the
     * process ID, then continues to goToPay.
     */
    private void checkFingerprint(final String processId, final String tradeId) {
        final FingerprintPresenter presenter = new FingerprintPresenter(getSession());
        presenter.validateFinger(processId, tradeId, avaiable -> {
            getSession().getSessionData().put(processId, "canUseFinger", avaiable);
            getSession().getSessionData().put(processId, "tradeId", tradeId);
            goToPay(avaiable);
            WalletLogger.debug(TAG, "validate finger result: " + avaiable);
        });
    }

    private void goToPay(boolean canUseFinger) {
        WalletLogger.debug(TAG, "create order finished, goto pay");
        // The result options are written to session under the process ID before the pay page
        // opens.
        SessionData sessionData = getSession().getSessionData();
        sessionData.put(processId, "skipSuccess", skipSuccess);
        sessionData.put(processId, "resultDuration", resultDuration);
        // Guide info is optional; without it nothing is stored under guideOpen.
        if (tradeOrder.mGuideOpenInfo != null) {
            WalletLogger.debug(TAG, "create order finished, GuidePayType: " + tradeOrder.mGuideOpenInfo.mGuidePayType);
            // 如果不支持指纹，清除免密开关
            if (tradeOrder.mGuideOpenInfo.isFingerPrint() && !FingerprintUtils.isPasswordlessPaymentSettable(getContext(), getSession().getPlatformParams())) {
                WalletLogger.debug(TAG, "create order finished, can not finger print");
                tradeOrder.mGuideOpenInfo.mGuidePayType = "";
            }
            // Stored after the adjustment above, so session readers see the cleared guide type.
            sessionData.put(processId, "guideOpen", tradeOrder.mGuideOpenInfo);
        }

        // The whole order goes in, along with its pay types, prompt, coupons and announcement as
        // separate entries, plus the process ID and fingerprint availability.
        Bundle payArgs = new Bundle();
        payArgs.putString("processId", processId);
        payArgs.putSerializable("order", tradeOrder);
        payArgs.putSerializable("payTypes", tradeOrder.mPayTypes);
        payArgs.putSerializable("promptInfo", tradeOrder.mPromptInfo);
        payArgs.putSerializable("couponList", tradeOrder.mCouponTypes);
        payArgs.putSerializable("canUseFinger", canUseFinger);
        payArgs.putString("announcement", tradeOrder.mAnnouncement);
        getView().showPayPage(payArgs);
    }
}
