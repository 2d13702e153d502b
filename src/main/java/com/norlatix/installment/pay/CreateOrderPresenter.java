/*
 * Turns an order string from the screen arguments into an installment order on the server. On
 * first creation it starts a platform process, keeps the returned process id, then calls the
 * create-installment API with that id, the order and signed device parameters. A non-empty bank
 * list sends the result to the view as a bundle for the installment screen. An empty list shows
 * the server's dialog message instead. Failures at either step are logged and passed to the view's
 * error handler. The process id must be set before the order request, so the two calls always run
 * in that order.
 */
package com.norlatix.installment.pay;

import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.PayGuide;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.installment.api.InstallmentApi;
import com.norlatix.installment.order.InstallmentOrderInfo;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.service.PlatformApiUtil;

public class CreateOrderPresenter extends BasePresenter<CreateOrderContract.CreateOrderView> implements CreateOrderContract.OrderProvider {
    private static final String TAG = "installment_createOrder";

    /**
     * Read from the "order" argument in every onInit, so it is also restored after recreation.
     */
    private String order;
    /**
     * Set only in the start-process success callback; createOrder and the storage key both depend
     * on it.
     */
    private String processId;

    public CreateOrderPresenter() {
        super(CreateOrderContract.CreateOrderView.class);
    }

    @Override
    protected void onInit(Bundle savedState) {
        super.onInit(savedState);
        WalletLogger.debug(TAG, "create order init, savedState is null : " + (savedState == null));
        readOrderArgument();
        // A null saved state means first creation; a restored presenter skips restarting the
        // process and re-sending the order.
        if (savedState == null) {
            startProcess();
        }
    }

    /**
     * Throws IllegalArgumentException when the "order" argument is missing or empty, so a
     * presenter never runs without an order.
     */
    private void readOrderArgument() {
        Bundle arguments = getArguments();
        order = arguments.getString("order");

        if (TextUtils.isEmpty(order)) {
            throw new IllegalArgumentException("order is null");
        }
    }

    private void startProcess() {
        WalletLogger.debug(TAG, "create order start process");
        // Starts the "INSTALLMENT_PAY" process with an empty second argument; only on success does
        // the chain continue to createOrder.
        PlatformApiUtil.startDefaultProcess(getSession(), "INSTALLMENT_PAY", "", new ApiCallback<ProcessInfo>(getContext()) {
            @Override
            protected void handleSuccess(ProcessInfo processInfo) {
                super.handleSuccess(processInfo);
                WalletLogger.debug(TAG, "installment start process success, type: " + processInfo.mProcessType);
                // Must be stored before createOrder, which sends it to the server and uses it as
                // the storage key.
                processId = processInfo.mProcessId;
                createOrder();
            }
            @Override
            protected void handleError(int error, String description, Throwable throwable) {
                super.handleError(error, description, throwable);
                WalletLogger.debug(TAG, "installment start process failed code : " + error + " ; errDesc : " + description, throwable);
                getView().handleError(error, description, throwable);
            }
        });
    }

    private void createOrder() {
        WalletLogger.debug(TAG, "create order");
        // The API version and signature come from the device query builder and are sent with the
        // order request.
        DeviceInfo.QueryParamsBuilder queryParamsBuilder = DeviceInfo.QueryParamsBuilder.create();
        String apiVersion = queryParamsBuilder.getApiVersion();
        String sign = queryParamsBuilder.getSign();
        RxUtils.executeCall(
                ServiceCache.getInstance(InstallmentApi.class).createInstallment(processId,
                        order, apiVersion, sign),
                new ApiCallback<InstallmentOrderInfo>(getContext()) {
            @Override
            protected void handleSuccess(InstallmentOrderInfo installmentOrderInfo) {
                WalletLogger.debug(TAG, "create order success");
                // At least one bank means installment options exist; otherwise the server's dialog
                // message is shown and no screen is opened.
                if (installmentOrderInfo.getBanks() != null && !installmentOrderInfo.getBanks().isEmpty()) {
                    if (installmentOrderInfo != null && installmentOrderInfo.mGuideOpenInfo != null) {
                        // When the guide is fingerprint but cannot be opened, clearing the guide
                        // pay type keeps the later flow from offering it.
                        if (installmentOrderInfo.mGuideOpenInfo.isFingerPrint() &&
                                !isGuideOpenable(installmentOrderInfo.mGuideOpenInfo)) {
                            // 指纹交易师无法开启指纹
                            installmentOrderInfo.mGuideOpenInfo.mGuidePayType = "";
                        }
                        // Stores the guide info under this process id and the "guideOpen" key, so
                        // later steps of the same process can read it.
                        getSession().getStorage().put(processId, "guideOpen", installmentOrderInfo.mGuideOpenInfo);
                    }
                    // These three keys are the ones InstallmentPresenterImpl.onInit reads back.
                    Bundle bundle = new Bundle();
                    bundle.putString("processId", processId);
                    bundle.putSerializable("orderDetailInfo", installmentOrderInfo);
                    bundle.putString("order", order);
                    getView().openInstallment(bundle);
                } else {
                    WalletLogger.debug(TAG, "pay type list is empty, show message");
                    getView().showMessage(installmentOrderInfo.getDialogMessage());
                }
            }
            @Override
            protected void handleError(int error, String description, Throwable throwable) {
                super.handleError(error, description, throwable);
                WalletLogger.debug(TAG, "create order failed, errCode: " + error + ", errDesc: " + description, throwable);
                getView().handleError(error, description, throwable);
            }
        });
    }

    /**
     * True only when the protocol title and URL are both non-empty and fingerprint passwordless
     * payment can be set for the current session user.
     */
    private boolean isGuideOpenable(PayGuide guideOpenInfo) {
        return !TextUtils.isEmpty(guideOpenInfo.mProtocolTitle) &&
                !TextUtils.isEmpty(guideOpenInfo.mProtocolUrl) &&
                FingerprintUtils.isPasswordlessPaymentSettable(getContext(), getSession().getUserId());
    }

    @Override
    public String getOrder() {
        return order;
    }
}
