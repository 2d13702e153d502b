/*
 * Drives the installment selection screen from the order details that the order-creation step
 * passed in its arguments. onInit shows the FAQ link, pay types and any bind-card dialog.
 * selectPayType stores the user's choice and uploads it. A successful check goes to the counter,
 * either to pay or to bind a card, with a one-item TradeOrder built from the stored order details.
 * onInstallmentData and refresh replace the stored order details and reset the choice to the
 * default bank, so all later steps read the shared payType and orderDetail fields.
 */
package com.norlatix.installment.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.checkout.PayTypeUtils;
import com.norlatix.counter.checkout.TradeOrder;
import com.norlatix.counter.model.Coupon;
import com.norlatix.counter.model.Discount;
import com.norlatix.counter.model.PayType;
import com.norlatix.installment.R;
import com.norlatix.installment.api.InstallmentApi;
import com.norlatix.installment.order.InstallmentOrderInfo;
import com.norlatix.installment.order.InstallmentPayType;
import com.norlatix.installment.order.InstallmentTerm;
import com.norlatix.wallet.dialog2.DialogHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class InstallmentPresenterImpl extends BasePresenter<InstallmentContract.InstallmentView> implements InstallmentContract.InstallmentPresenter {
    private static final String TAG = "installmentPs";

    /**
     * Shared by every step; replaced by onInstallmentData and by a successful refresh.
     */
    private InstallmentOrderInfo orderDetail;
    private String order;
    private String processId;
    /**
     * Not set in onInit; it is filled by selectPayType, onInstallmentData or refresh before
     * checkInstallment or goToCounter reads it.
     */
    private InstallmentPayType payType;

    public InstallmentPresenterImpl() {
        super(InstallmentContract.InstallmentView.class);
    }

    @Override
    protected void onInit(Bundle savedState) {
        super.onInit(savedState);

        Bundle arguments = getArguments();
        // These keys match the bundle CreateOrderPresenter builds before opening this screen.
        processId = arguments.getString("processId");
        orderDetail = (InstallmentOrderInfo) arguments.getSerializable("orderDetailInfo");
        order = arguments.getString("order");
        getView().showFaqUrl(orderDetail.getFaqUrl());
        getView().showPayTypes(orderDetail.getBanks(), orderDetail.getCoupons(), orderDetail.getDefaultPos());
        DialogHelper.DialogInfo dialogInfo = orderDetail.getDialogInfo();
        if (dialogInfo != null) {
            getView().showBindCardInfo(dialogInfo);
        }
    }

    @Override
    public void onInstallmentData(String message) {
        WalletLogger.debug(TAG, "data is empty : " + TextUtils.isEmpty(message));
        try {
            InstallmentOrderInfo info = new InstallmentOrderInfo();
            info.doParse(new JSONObject(message));
            //初始化
            payType = info.getBanks().get(info.getDefaultPos());
            orderDetail = info;
            getView().showPayTypes(orderDetail.getBanks(), orderDetail.getCoupons(), orderDetail.getDefaultPos());
        } catch (Exception e) {
            WalletLogger.debug(TAG, "parse intallment list failed", e);
        }
    }

    @Override
    public void selectPayType(InstallmentPayType payType) {
        this.payType = payType;
        // Shows progress with id -1; both callbacks of the check below hide it again.
        getView().handleProgress(-1, true);
        checkInstallment();
    }

    private void checkInstallment() {

        // Uploads the chosen pay type, term number, process id, bank, bind id and the selected
        // term's coupon id, which may be null.
        RxUtils.executeCall(
            ServiceCache.getInstance(InstallmentApi.class).uploadInstallment(
                payType.mPayType, payType.getSelectedTermNumber(), processId, payType.mBankId, payType.mBindId, getCouponId()
            ),
            new ApiCallback<NorlatixResponse>(getContext()) {
                @Override
                protected void handleError(int error, String description, Throwable throwable) {
                    super.handleError(error, description, throwable);
                    getView().handleProgress(-1, false);
                    Log.d(TAG, "check user selected installment failed, errCode: " + error + ", errDesc: " + description);
                    AppUtils.showShortToast(getContext(), description);
                }
                @Override
                protected void handleSuccess(NorlatixResponse response) {
                    super.handleSuccess(response);
                    Log.d(TAG, "check user selected installment success, type: " + payType.mPayType);
                    getView().handleProgress(-1, false);
                    // go to bind card or pay
                    if (payType.isCreditInstallment2()) {
                        handlePay();
                    } else if (payType.isCreditInstallmentBind2()) {
                        handleBindCard();
                    } else {
                        Log.d(TAG, "pay type is error");
                        AppUtils.showShortToastRes(getContext(), R.string.norlatix_error_server);
                    }
                }
            });
    }

    /**
     * Returns the selected term's coupon id, or null when no term is selected.
     */
    private String getCouponId() {
        InstallmentTerm term = payType.getSelectedTerm();
        if (term != null) {
            return term.mCouponId;
        } else {
            return null;
        }
    }

    private void handleBindCard() {
        Log.d(TAG, "handle bind card");
        Bundle extra = new Bundle();
        ArrayList<Discount> disCountList = payType.mBindCardDisCountList;
        // The discount list is attached only when present, so the counter sees no key rather than
        // a null value.
        if (disCountList != null) {
            extra.putSerializable("bindCardDiscountList", disCountList);
        }
        goToCounter(true, extra);
    }

    private void handlePay() {
        Log.d(TAG, "handle pay");
        goToCounter(false, new Bundle());
    }

    /**
     * Builds a trade order whose only pay type is the current choice, then passes it and the order
     * fields as extras to the counter.
     */
    private void goToCounter(boolean bindAgain, Bundle extra) {
        ArrayList<PayType> payTypes = new ArrayList<>();
        payTypes.add(payType);
        // Adds coupon index 0 to the supported list and forces index 0, so the counter starts with
        // that coupon selected.
        payType.mSupportCouponList.add(0);
        payType.mForceSelectCoupon = true;
        payType.mForceCouponIndex = 0;
        //创建交易单
        TradeOrder order = new TradeOrder();
        order.mPrice = orderDetail.getTradeAmount();
        order.mPayTypes = payTypes;
        order.mPreSelectedPayType = payType;
        // The pre-selected coupon is the one matching the term's coupon id; couponList then holds
        // that coupon or nothing.
        Coupon preSelectCoupon = PayTypeUtils.findCouponById(getCouponId(), orderDetail.getCoupons());
        order.mPreSelectedCoupon = preSelectCoupon;
        ArrayList<Coupon> couponList = new ArrayList<>();
        if (preSelectCoupon != null) {
            couponList.add(preSelectCoupon);
        }
        order.mAnnouncement = orderDetail.getAnnouncement();
        // Coupon types and the "couponList" extra are set only when a coupon was found.
        if (!couponList.isEmpty()) {
            order.mCouponTypes = couponList;
            extra.putSerializable("couponList", couponList);
        }
        order.mFaqUrl = orderDetail.getFaqUrl();
        order.mTradeId = orderDetail.getTradeId();
        order.mTitle = orderDetail.getOrderDesc();
        InstallmentTerm selectedTerm = payType.getSelectedTerm();
        // Combination coupons are sent only for more than one reduction entry; for example entries
        // [0, 2] send the order's coupons at positions 0 and 2.
        if (selectedTerm != null && selectedTerm.mReduceCouponList.size() > 1) {
            extra.putSerializable("combinationCouponList", getCombinationCoupons(selectedTerm));
        }
        extra.putSerializable("order", order);
        extra.putString("processId", processId);
        extra.putSerializable("payTypes", payTypes);
        extra.putLong("amount", orderDetail.getTradeAmount());
        extra.putString("tradeId", orderDetail.getTradeId());
        extra.putString("orderDesc", orderDetail.getOrderDesc());
        extra.putString("announcement", orderDetail.getAnnouncement());
        extra.putString("bankId", payType.mBankId);
        extra.putInt("installmentTerm", payType.getSelectedTermNumber());

        getView().startCounter(bindAgain, extra);
    }

    /**
     * Each reduction entry is an index into the order's coupon list; an index outside that list
     * throws IndexOutOfBoundsException.
     */
    private ArrayList<Coupon> getCombinationCoupons(InstallmentTerm selectedTerm) {
        if (selectedTerm == null) {
            return null;
        }
        ArrayList<Coupon> coupons = new ArrayList<>();
        for (int i = 0; i < selectedTerm.mReduceCouponList.size(); ++i) {
            Integer couponIndex = selectedTerm.mReduceCouponList.get(i);
            Coupon coupon = orderDetail.getCoupons().get(couponIndex);
            coupons.add(coupon);
        }
        return coupons;
    }

    @Override
    public void refresh() {
        WalletLogger.debug(TAG, "refresh");
        DeviceInfo.QueryParamsBuilder queryParamsBuilder = DeviceInfo.QueryParamsBuilder.create();
        String apiVersion = queryParamsBuilder.getApiVersion();
        String sign = queryParamsBuilder.getSign();
        // Repeats the create-installment request with the same process id and order to fetch fresh
        // order details.
        RxUtils.executeCall(
                ServiceCache.getInstance(InstallmentApi.class).createInstallment(processId,
                        order, apiVersion, sign),
                new ApiCallback<InstallmentOrderInfo>(getContext()) {
                    @Override
                    protected void handleSuccess(InstallmentOrderInfo installmentOrderInfo) {
                        WalletLogger.debug(TAG, "refresh success");
                        orderDetail = installmentOrderInfo;
                        // When the response carries dialog info, only that dialog is shown and
                        // payType is kept; otherwise payType resets to the default bank and the
                        // list is redrawn.
                        if(installmentOrderInfo.getDialogInfo() != null) {
                            getView().showBindCardInfo(installmentOrderInfo.getDialogInfo());
                        } else {
                            payType = orderDetail.getBanks().get(orderDetail.getDefaultPos());
                            getView().showPayTypes(orderDetail.getBanks(), orderDetail.getCoupons(), orderDetail.getDefaultPos());
                        }
                    }
                    @Override
                    protected void handleError(int error, String description, Throwable throwable) {
                        super.handleError(error, description, throwable);
                        WalletLogger.debug(TAG, "refresh failed, errCode: " + error + ", errDesc: " + description, throwable);
                        // On failure the dialog info from the previously stored order details is
                        // shown again.
                        getView().showBindCardInfo(orderDetail.getDialogInfo());
                    }
                });
    }
}
