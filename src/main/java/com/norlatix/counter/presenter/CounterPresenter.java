/*
 * Drives the checkout counter screen: it chooses and displays the current pay type, coupon and
 * payable amount, and turns the advance action into the right next step for that type. onInit uses
 * the preselected pay type to decide whether the counter page is shown. When it is not shown,
 * onInit adopts the preselected type and coupon and immediately runs onBackPressed, which routes
 * to installment-term setup, card binding, direct payment, fingerprint or password validation.
 * Screens opened along the way report back through handleResult, which dispatches on the request
 * code and then tells the view whether back is enabled. Pay-type and coupon state lives in the
 * inherited counterProcess, so the current type must be set before the discount is recomputed.
 */
package com.norlatix.counter.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.data.track.EventBuilder;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.R;
import com.norlatix.counter.checkout.CounterUtils;
import com.norlatix.counter.checkout.PayDisplayInfo;
import com.norlatix.counter.checkout.PayTypeUtils;
import com.norlatix.counter.checkout.TradeInfo;
import com.norlatix.counter.checkout.VerifyPasswordAction;
import com.norlatix.counter.model.BankCard;
import com.norlatix.counter.model.Coupon;
import com.norlatix.counter.model.Discount;
import com.norlatix.counter.model.InstallmentInfo;
import com.norlatix.counter.model.PayModel;
import com.norlatix.counter.model.PayType;
import com.norlatix.counter.data.request.PayRequestBuilder;
import com.norlatix.counter.response.CounterApi;
import com.norlatix.counter.verify.ValidateReason;
import com.norlatix.counter.viewmodel.order.CounterPageState;
import com.norlatix.counter.viewmodel.order.TradeModelManager;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.extension.fingerprint.FingerprintProviders;

import java.util.ArrayList;
import java.util.List;

public class CounterPresenter extends PayPresenter<CounterContract.View> implements CounterContract.Presenter, AutoSaveMarkers {
    private static final String TAG = "counter_Presenter";
    /**
     * True when the counter page is shown; it is set once in onInit. When false, a successful
     * one-click bind re-runs onBackPressed so payment continues on its own, and isPasswordRequired
     * reports this value.
     */
    private boolean showCounter;

    public CounterPresenter() {
        super(CounterContract.View.class);
    }

    /**
     * Returns the process or trade identifier held by counterProcess, not a pay-type value.
     */
    @Override
    public String getPayType() {
        return counterProcess.getProcessIdOrTradeId();
    }

    @Override
    public boolean isFingerprintReady() {
        return counterProcess.isFingerprintAvailable();
    }

    @Override
    public void onCardSelected(String cardId) {
        WalletLogger.debug(TAG, "use recommend pay type: " + cardId);
        EventTracker.trackViewClick("fastSwitchPayType", "counter");
        // If the lookup yields null, updatePayType only logs and the current type stays.
        PayType payType = CounterUtils.findPayTypeById(cardId, counterProcess.getPayTypes());
        refreshPayType(payType);
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);
        WalletLogger.debug(TAG, "handle result: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data is null: " + (data == null));
        boolean canBack = true;
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            handlePayTypeResult(data);
            canBack = false;
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK && data != null) {
            handleCouponResult(data);
            canBack = false;
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK && data != null) {
            // 103 is the code goToBindCard opens with; back stays enabled unless the bind result
            // brought an empty pay-type list.
            canBack = handleBindCardResult(data);
        } else if (requestCode == 104 || requestCode == 105) {
            // The extras are null when no intent came back; the throttling handler gets the raw
            // result code either way.
            Bundle params = null;
            if (data != null) {
                params = data.getExtras();
            }
            handleThrottlingResult(resultCode, params);
            canBack = false;
        } else if (requestCode == 108) {
            handleExtraValidateResult(resultCode, data != null ? data.getExtras() : null);
            canBack = false;
        } else if (requestCode == 109 && resultCode == Activity.RESULT_OK && data != null) {
            canBack = handleTermVerifyResult(data.getExtras());
        } else if (requestCode == 115) { // 提示框回调
            if (resultCode == Activity.RESULT_OK) {
                WalletLogger.debug(TAG, "dialog return ok dopay now");
                startPay(null);
            }
            canBack = false;
        } else if (requestCode == 116 && resultCode == Activity.RESULT_OK) {
            WalletLogger.debug(TAG, "id-card verify success");
            // 116 is the request code of the id-card dialog opened in onBackPressed. Clearing the
            // dialog info and every pay type's mNeedVerifyIDCard flag lets the onBackPressed call
            // below pass the id-card check and go on to payment, with canBack left true.
            counterProcess.getOrderInfo().mDialogInfo = null;
            List<PayType> payTypes = counterProcess.getOrderInfo().mPayTypes;
            for (PayType payType : payTypes) {
                payType.mNeedVerifyIDCard = false;
            }
            onBackPressed();
        } else {
            canBack = false;
        }
        getView().setBackEnabled(canBack);
    }

    /**
     * Applies the type chosen in the list screen. A bind-card choice passes the same intent on as
     * a bind result, and that call's return value is ignored, so back stays disabled for code 101.
     */
    private void handlePayTypeResult(Intent data) {
        Log.d(TAG, "back from pay type list");
        PayType payType = (PayType) data.getSerializableExtra("payType");
        refreshPayType(payType);
        if (payType != null && payType.isBindCard()) {
            Log.d(TAG, "choose pay type is bind card");
            handleBindCardResult(data);
        }
    }

    private void handleCouponResult(Intent data) {
        Log.d(TAG, "back from coupon list");
        // Whatever this extra holds, null included, ends up stored as the selected coupon by
        // updateDiscount.
        Coupon coupon = (Coupon) data.getSerializableExtra("couponType");
        updateDiscount(coupon);
    }

    /**
     * 处理绑卡返回的结果
     */
    private boolean handleBindCardResult(Intent data) {
        // The flag defaults to false, so an intent without it takes the bind-then-pay branch
        // below.
        boolean isOneClickBind = data.getBooleanExtra("isOneClickBind", false);
        WalletLogger.debug(TAG, "back from bind card : " + isOneClickBind);
        if (isOneClickBind) {
            // Installment processes return the bind result to the previous screen instead of
            // updating this counter.
            if (ProcessInfo.isInstallmentPay(getProcessType())) {
                WalletLogger.debug(TAG, "credit installment oneclick bind, return to intallment list page");
                String bindCardResult = data.getStringExtra("installmentBindCardResult");
                Bundle bundle = new Bundle();
                bundle.putString("installmentBindCardResult", bindCardResult);
                navigateBackWithResult(Activity.RESULT_OK, bundle);
            } else {
                WalletLogger.debug(TAG, "update pay type list");
                // The returned list replaces the stored one. pickPayType prefers the first
                // one-click-bind entry, e.g. [A, B] with only B flagged picks B; otherwise it
                // takes the last used type.
                ArrayList<PayType> payTypes = (ArrayList<PayType>) data.getSerializableExtra("result");
                if (payTypes != null && payTypes.size() > 0) {
                    counterProcess.setPayTypes(payTypes);
                    PayType payType = pickPayType(payTypes);
                    refreshPayType(payType);
                    // With no counter page shown, payment continues automatically through
                    // onBackPressed.
                    if (!showCounter) {
                        onBackPressed();
                    }
                } else {
                    // A null or empty list returns false, which handleResult passes to
                    // setBackEnabled.
                    WalletLogger.debug(TAG, "pay type list is empty");
                    return false;
                }
            }
        } else {
            // 从非一键绑卡进入，绑卡后默认发起支付
            BankCard bankCard = (BankCard) data.getSerializableExtra("bankCard");
            // The returned card becomes a bank-card pay type marked as a bind, and payment starts
            // with it right away.
            PayRequestBuilder requestBuilder = new PayRequestBuilder();
            requestBuilder.setPayType(PayTypeUtils.createBankCardPayType(bankCard)).setBindCard(true);
            startPay(requestBuilder);
        }
        return true;
    }

    /**
     * Fetches installment-term info for the current process and term, then passes it to the view
     * through restoreState. processId and term are read before the asynchronous call, but the pay
     * type used for opStatus is read when the response arrives. Progress stays shown until either
     * callback hides it; on error the server description is shown as a toast.
     */
    private void handleTermNextStep() {
        WalletLogger.debug(TAG, "handleTermNextStep");
        showProgress(true);
        final String processId = counterProcess.getProcessId();
        final int term = counterProcess.getCurPayTerm();
        CounterApi api = ServiceCache.getInstance(CounterApi.class);
        api.applyMijinTerm(processId, term).enqueue(new ApiCallback<com.norlatix.counter.response.InstallmentInfo>(getContext()) {
            @Override
            protected void handleSuccess(com.norlatix.counter.response.InstallmentInfo data) {
                WalletLogger.debug(TAG, "query term info success");
                showProgress(false);
                Bundle args = new Bundle();
                args.putString("processId", processId);
                InstallmentInfo termInfo = counterProcess.getCurPayType().mTermPayType;
                // opStatus is added only when the current pay type carries term data.
                if (termInfo != null) {
                    args.putSerializable("opStatus", termInfo.mTermUserType);
                }
                args.putSerializable("entry", data.getTermEntry());
                args.putString("installmentDesc", data.getInstallmentDesc());
                args.putString("installmentTitle", data.getInstallmentTitle());
                args.putString("buttonText", data.getButtonText());
                getView().restoreState(args);
            }

            @Override
            protected void handleError(int errCode, String errDesc, Throwable e) {
                AppUtils.showShortToast(getContext(), errDesc);
                showProgress(false);
                WalletLogger.debug(TAG, "query term info failed, errCode: " + errCode + ", errDesc: " + errDesc);
            }
        });
    }

    /**
     * Handles the term-verification result from code 109; the return value becomes the
     * back-enabled flag, and a null bundle returns false.
     */
    private boolean handleTermVerifyResult(Bundle params) {
        if (params == null) {
            Log.d(TAG, "handle term verify result, data is null");
            return false;
        }

        boolean termPayByJr = params.getBoolean("termPayByJr");
        Log.d(TAG, "handle term verify result, term pay by jr: " + termPayByJr);

        // Here no new payment starts: the result is queried with a fixed Pay/TermC/Pass trade
        // info. useFingerPay is set false first, the opposite of onPayConfirm. A payManager that
        // is not a PayModel returns false.
        if (termPayByJr) {
            TradeInfo tradeInfo = new TradeInfo();
            tradeInfo.setTradeType("Pay").setPayType("TermC").setValidateType("Pass");
            if (payManager instanceof PayModel) {
                showProgress(true);
                counterProcess.setUseFingerPay(false);
                ((PayModel) payManager).queryPayResult(payCallback, tradeInfo);
            } else {
                Log.d(TAG, "term pay type is not pay");
                return false;
            }
        } else {
            boolean isBindCard = params.getBoolean("isBindCard");
            BankCard bankCard = (BankCard) params.getSerializable("bankCard");
            // The bind ID is stored before either branch below, so the pay request and the
            // password flow both run after it is set.
            if (bankCard != null) {
                counterProcess.setTermBindId(bankCard.mBindId);
            }
            // 绑卡后默认发起下一步
            if (isBindCard) {
                Log.d(TAG, "handle term verify result, handle bind new card");
                PayRequestBuilder payRequestBuilder = createPayRequest();
                startPay(payRequestBuilder);
            } else {
                Log.d(TAG, "handle term verify result, handle choose card");
                refreshPayType(counterProcess.getCurPayType());
                navigateToValidatePass(ValidateReason.NORMAL);
            }
        }
        return true;
    }

    /**
     * Opens the bind-card screen with request code 103, so its result returns through
     * handleBindCardResult. The discount list is added only when the pay type has one.
     */
    private void goToBindCard() {
        PayType payType = counterProcess.getCurPayType();
        Bundle params = new Bundle();
        params.putString("processId", counterProcess.getProcessId());
        params.putString("couponId", counterProcess.getSelectedCouponName());
        params.putString("bankId", counterProcess.getBankId());
        params.putInt("installmentTerm", counterProcess.getInstallmentTerm());
        ArrayList<Discount> discounts = payType.mBindCardDisCountList;
        if (discounts != null) {
            params.putSerializable("bindCardDiscountList", discounts);
        }
        params.putString("summary", payType.getTitle());
        navigateForward(103, params);
        WalletLogger.debug(TAG, "goto bind card");
    }

    /**
     * Advances payment for the current pay type. The id-card check comes first, so a type that
     * needs it shows the 116 dialog even if it is also a term or bind-card type. Otherwise the
     * first match wins: term bank card or term scan, then bind card, then no password, then
     * fingerprint, then password. E.g. mNeedPassword true with fingerprint unavailable reaches
     * navigateToValidatePass.
     */
    @Override
    public void onBackPressed() {
        final PayType payType = counterProcess.getCurPayType();
        WalletLogger.debug(TAG, "onclick confirm button, type: " + payType.mPayType);
        // 先处理二次验人, 再去看当前类型
        if (payType.mNeedVerifyIDCard && counterProcess.getOrderInfo().mDialogInfo != null) {
            WalletLogger.debug(TAG, "current paytype need verify id-card, show dialog");
            navigateDialog(116, counterProcess.getOrderInfo().mDialogInfo, new VerifyPasswordAction.Callback() {
                @Override
                public void onVerified() {
                    WalletLogger.debug(TAG, "positive button clicked");
                }

                @Override
                public void onCancelled() {
                    WalletLogger.debug(TAG, "negative button clicked");
                    // Cancelling leaves the verification flags set, so the next call shows the
                    // dialog again; back is disabled meanwhile.
                    getView().setBackEnabled(false);
                }
            });
        } else {
            // The term-pay flag goes into session data under the process ID before any branch
            // below runs.
            getSession().getSessionData().put(getProcessId(), "isTermPay",
                    payType.isTermPay());
            // 先判断是否要跳转到绑卡，再看是否需要验证密码
            if (payType.isTermBankCard() || payType.isTermMifiScan()) {
                WalletLogger.debug(TAG, "onclick confirm button, term next step");
                handleTermNextStep();
            } else if (payType.isBindCard() || payType.isCreditInstallmentBind()) {
                goToBindCard();
                WalletLogger.debug(TAG, "onclick confirm button, handle bind card");
            } else if (!payType.mNeedPassword) {
                WalletLogger.debug(TAG, "onclick confirm button, handle no pay pass");
                PayRequestBuilder payRequest = createPayRequest();
                startPay(payRequest);
            } else if (counterProcess.isFingerprintAvailable()) {
                getView().showBottomSheet();
            } else {
                navigateToValidatePass(ValidateReason.NORMAL);
                WalletLogger.debug(TAG, "onclick confirm button, handle mPayPassModel");
            }
        }
    }

    @Override
    public void onPayConfirm(String tradeId, String fingePayPass, String uuId) {
        WalletLogger.debug(TAG, "on finger pay pass");
        PayRequestBuilder payRequest = createPayRequest();
        payRequest.setFingerPay(tradeId, fingePayPass, uuId);
        counterProcess.setUseFingerPay(true);
        startPay(payRequest);
    }

    @Override
    public void onFingerprintInvalid() {
        // Turns fingerprint off for the rest of this process, so the next onBackPressed goes to
        // password validation instead of the bottom sheet.
        counterProcess.setFingerprintAvailable(false);
        getView().setLoading(false);
    }

    @Override
    public boolean isSwitchable() {
        // True only for a pay process whose current type is not a term payment and that has
        // retention info; that info is then shown through showPayResult. Every other case returns
        // false without touching the view.
        if (counterProcess.isPay() && !counterProcess.getCurPayType().isTermPay() && counterProcess.getUserRetentionInfo() != null) {
            getView().showPayResult(counterProcess.getUserRetentionInfo());
            return true;
        }
        return false;
    }

    @Override
    public boolean isPasswordRequired() {
        // Reports the showCounter value computed in onInit.
        return showCounter;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        Log.d(TAG, "init save instance is null: " + (savedInstanceState == null));
        Bundle args = getArguments();
        // Trade model setup runs only on first creation and before super.onInit; a restored
        // presenter skips it.
        if (savedInstanceState == null) {
            TradeModelManager.init(getSession(), args);
        }
        super.onInit(savedInstanceState);

        if (savedInstanceState != null) {
            // On restore, fingerprint stays available only if the platform still enables it and it
            // was available before; e.g. stored true with the platform disabled gives false. This
            // step can turn it off but never on.
            boolean enabled = FingerprintProviders.isEnabledFor(getContext(), getSession().getPlatformParams());
            counterProcess.setFingerprintAvailable(enabled && counterProcess.isFingerprintAvailable());
            Log.d(TAG, "init saveState is not null, fingerAvailable: " + enabled + ", origin can use finger: "
                    + counterProcess.isFingerprintAvailable());
        }
        // 交易是否需要显示收银台
        PayType preSelectedType = counterProcess.getPreSelectedPayType();
        // The counter is hidden only when a type is preselected and its agreement list is null or
        // empty.
        showCounter = preSelectedType == null || (preSelectedType.mAgreements != null && !preSelectedType.mAgreements.isEmpty());
        getView().setPayEnabled(showCounter);
        if (showCounter) {
            getView().showUrl(counterProcess.getFaqUrl());
            getView().showTitle(counterProcess.getAnnouncement());
            getView().showTip(counterProcess.getTradeDesc());
            getView().showHint(counterProcess.getPromptInfo());
        } else {
            // Without a counter, the preselected type and coupon become the current selection.
            counterProcess.setCurPayType(preSelectedType);
            counterProcess.setSelectedCouponType(counterProcess.getPreSelectedCoupon());
        }

        PayType payType = counterProcess.getCurPayType();
        if (payType == null) {
            payType = CounterUtils.getLastUsePayType(counterProcess.getPayTypes());
        }
        // This is a reference comparison: it is true when the displayed type is the preselected
        // object itself, as in the hidden-counter case.
        boolean hasAgreement = payType == preSelectedType;
        updatePayType(payType, hasAgreement);

        if (!showCounter) {
            // Hidden counter: payment proceeds at once without waiting for user input.
            onBackPressed();
        }
        Log.d(TAG, "init counter, type: " + getProcessType() + ", show counter: " + showCounter);

        EventBuilder builder = EventBuilder.create();
        builder.name("counter");
        builder.put("type", getProcessType());
        EventTracker.trackEvent(builder);
    }

    /**
     * Makes payType current, renders it, then resolves and applies its coupon and button label.
     * The type is set on counterProcess first because updateDiscount and CounterPageState read the
     * current type. A null type only logs, leaving everything unchanged.
     */
    private void updatePayType(PayType payType, boolean isInit) {
        if (payType != null) {
            counterProcess.setCurPayType(payType);
            CounterPageState counterState = CounterPageState.build(getContext(), payType, isInit, counterProcess);
            getView().showOrder(counterState);
            // The coupon is resolved for this type from the previously selected coupon and the
            // available list.
            Coupon coupon = CounterUtils.resolveCoupon(getContext(), payType, counterProcess.getSelectedCouponType(), counterProcess.getCouponTypes());
            updateDiscount(coupon);
            updateConfirmButton(payType);
            WalletLogger.debug(TAG, "update type id: " + payType.mPayTypeId + ", coupon id: " + (coupon == null ? null : coupon.getCouponId())
                    + ", has agreement: " + (payType.mAgreements != null && !payType.mAgreements.isEmpty()) + ", finger available : " + counterState.isFingerprintEnabled());
        } else {
            WalletLogger.debug(TAG, "update pay type null");
        }
    }

    private void refreshPayType(PayType payType) {
        updatePayType(payType, false);
    }

    /**
     * The display is built from the coupon argument before it is saved as the selected coupon. The
     * amount computed from price, coupon and discount info is then passed to showCountdown.
     */
    private void updateDiscount(Coupon coupon) {
        boolean couponForceUse = CounterUtils.hasCouponAtIndex(counterProcess.getCurPayType(), counterProcess.getCouponTypes().size());
        PayDisplayInfo payDisplayInfo = CounterUtils.buildCouponInfo(getContext(), counterProcess.getPrice(), coupon, couponForceUse, counterProcess.getDiscountInfo());
        payDisplayInfo.setCouponListArgs(CounterUtils.buildCouponListArgs(getContext(), counterProcess.getCouponTypes(), counterProcess.getFaqUrl(), coupon, counterProcess.getCurPayType()));
        payDisplayInfo.setCombinationCouponList(counterProcess.getCombinationCouponList());
        WalletLogger.debug(TAG, "update discount, force use: " + couponForceUse);
        getView().showPayChannel(payDisplayInfo);

        counterProcess.setSelectedCouponType(coupon);
        long payAmount = CounterUtils.getPayAmount(counterProcess.getPrice(), coupon, counterProcess.getDiscountInfo());
        getView().showCountdown(payAmount);
    }

    /**
     * The first match wins. Term bank card, term scan, bind card or any withdraw process get the
     * next label, other term or credit-installment types get the term label, and everything else
     * gets the pay label.
     */
    private void updateConfirmButton(PayType payType) {
        String text;
        if (payType.isTermBankCard() || payType.isTermMifiScan() || payType.isBindCard() || counterProcess.isWithdraw()) {
            text = getContext().getString(R.string.norlatix_button_next);
        } else if (payType.isTermPay() || payType.isCreditInstallment() || payType.isCreditInstallmentBind()) {
            text = getContext().getString(R.string.norlatix_counter_term_confirm_button);
        } else {
            text = getContext().getString(R.string.norlatix_counter_pay_confirm_button);
        }
        WalletLogger.debug(TAG, "update button text: " + text);
        getView().showNotice(text);
    }

    /**
     * Returns the first one-click-bind type in list order, otherwise the last used type.
     */
    private PayType pickPayType(List<PayType> payTypes) {
        for (PayType type : payTypes) {
            if (type.mIsOneClickBind) {
                return type;
            }
        }
        return CounterUtils.getLastUsePayType(payTypes);
    }
}
