/*
 * Drives QR order creation in two remote steps. onInit reads the pay URL and optional extra
 * settings from the arguments and, on a fresh start only, starts a PAY process. Success stores the
 * process id and calls createOrder, and that call's success hands the order to onOrderCreated.
 * onOrderCreated saves the result settings in the session under the process id and asks the view
 * to open the counter. A failure in either step reaches the view's handleError.
 */
package com.norlatix.counter.ui.qr;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.data.SessionData;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ApiRequest;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.checkout.TradeOrder;
import com.norlatix.counter.response.CounterApi;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.service.PlatformApiUtil;

public class CreateQrOrderPresenter extends BasePresenter<CreateQrOrderContract.ViewContract>
        implements CreateQrOrderContract.PresenterContract {

    private static final String TAG = "CreateQrOrderPresenter";

    /**
     * Required QR pay URL from the qrPayUrl argument; it is sent with the process id when the
     * order is created.
     */
    private String payUrl;

    /**
     * Set by startProcess on success; createOrder and onOrderCreated both depend on it being set
     * first.
     */
    private String processId;

    private boolean skipSuccess;

    private long resultDuration;

    public CreateQrOrderPresenter() {
        super(CreateQrOrderContract.ViewContract.class);
    }

    private void createOrder() {

        RxUtils.executeFactory(new ApiRequest<TradeOrder>() {
            @NonNull
            @Override
            public retrofit2.Call<TradeOrder> createCall() throws PaymentException {
                DeviceInfo.QueryParamsBuilder builder = DeviceInfo.QueryParamsBuilder.create();

                // Device query and extra parameters come from a fresh builder each time the call
                // is created.
                return ServiceCache.getInstance(CounterApi.class).createQrPay(processId, payUrl, 10,
                        builder.getQueryParams(), builder.getExtraParams());
            }

        }, new ApiCallback<TradeOrder>(getContext()) {
            @Override
            protected void handleSuccess(TradeOrder tradeOrder) {
                onOrderCreated(tradeOrder);
            }

            @Override
            protected void handleError(int errorCode, String errDesc, Throwable throwable) {
                int resultCode;
                // These three server codes map to result code 7; every other order failure maps to
                // 2.
                if (errorCode == 2010001
                        || errorCode == 2030001
                        || errorCode == 2010016) {
                    resultCode = 7;
                } else {
                    resultCode = 2;
                }
                getView().handleError(resultCode, errDesc, throwable);
            }
        });
    }

    /**
     * Throws IllegalArgumentException when qrPayUrl is missing or empty. Without an extra bundle
     * the fields keep their Java defaults, false and 0; with one, absent keys give false and -1.
     */
    private void readArguments() {
        payUrl = getArguments().getString("qrPayUrl");
        if (TextUtils.isEmpty(payUrl)) {
            throw new IllegalArgumentException("qrPayId is null");
        }

        Bundle extra = getArguments().getBundle("extra");
        if (extra != null) {
            skipSuccess = extra.getBoolean("skipSuccess", false);
            resultDuration = extra.getLong("resultDuration", -1);
        }
    }

    private void startProcess() {
        PlatformApiUtil.startDefaultProcess(getSession(),
                "PAY", "", new ApiCallback<ProcessInfo>(getContext()) {
                    @Override
                    protected void handleSuccess(ProcessInfo processInfo) {
                        super.handleSuccess(processInfo);
                        WalletLogger.debug(TAG, "create qr order start process success, type: " + processInfo.mProcessType);
                        processId = processInfo.mProcessId;
                        createOrder();
                    }

                    @Override
                    protected void handleError(int errorCode, String errDesc, Throwable throwable) {
                        super.handleError(errorCode, errDesc, throwable);
                        WalletLogger.debug(TAG, "create qr order start process failed code : "
                                + errorCode + " ; errDesc : " + errDesc, throwable);
                        // Unlike order failures, process failures pass the platform's error code
                        // to the view unmapped.
                        getView().handleError(errorCode, errDesc, throwable);
                    }
                });
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        readArguments();

        // A restored presenter does not restart the process or resend the order request.
        if (savedInstanceState == null) {
            startProcess();
        }
    }

    private void onOrderCreated(TradeOrder tradeOrder) {
        SessionData sessionData = getSession().getSessionData();
        // Saved in the session under processId, the same id that is passed to the counter in the
        // bundle below.
        sessionData.put(processId, "skipSuccess", skipSuccess);
        sessionData.put(processId, "resultDuration", resultDuration);

        Bundle args = new Bundle();
        // The order is sent whole, and its pay types, prompt info, coupons and trade id are also
        // sent under separate keys.
        args.putString("processId", processId);
        args.putSerializable("order", tradeOrder);
        args.putSerializable("payTypes", tradeOrder.mPayTypes);
        args.putSerializable("promptInfo", tradeOrder.mPromptInfo);
        args.putSerializable("couponList", tradeOrder.mCouponTypes);
        args.putSerializable("tradeId", tradeOrder.mTradeId);

        getView().openCounter(args);
    }
}
