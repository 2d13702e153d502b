/*
 * Drives a card-choosing screen for a payment process. On init it reads the process id, a pay type
 * list, a selected index and a term-pay flag from the arguments. It then checks that each entry is
 * a bind-card or bank-card type. It either shows that list or, if the list is missing or empty,
 * fetches one through onCancel. showPayTypes is the single output path for both sources. It uses
 * processId as the session storage key for the bind-card limit and the process type.
 */
package com.norlatix.wallet.choosecard;

import android.os.Bundle;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.error.WrappedException;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.counter.checkout.PayTypeUtils;
import com.norlatix.counter.model.PayType;
import com.norlatix.wallet.api.PayTypeListTask;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.norlatix.wallet.ui.choosecard.ChooseCardContract;

import java.util.ArrayList;

public class ChooseCardPresenter extends BasePresenter<ChooseCardContract.ChooseCardView>
        implements ChooseCardContract.Callback {

    /**
     * Set from the arguments, then replaced with the server list whenever onCancel succeeds; a
     * null or empty value at init triggers that load.
     */
    private ArrayList<PayType> payTypes;
    /**
     * Index handed to the view as the preselected row; reset to 0 on reload because an index into
     * the old list need not fit the new one.
     */
    private int selectedPayTypePos = 0;
    private String processId;
    private boolean isTermPay;

    public ChooseCardPresenter() {
        super(ChooseCardContract.ChooseCardView.class);
    }

    /**
     * Throws on the first offending entry, so a list is only accepted if every element passes; a
     * null or empty list is accepted here and handled later by onInit.
     */
    private void validatePayTypes() {
        // 不允许传递非绑卡和非银行卡的支付列表
        if (payTypes != null && !payTypes.isEmpty()) {
            for (PayType payType : payTypes) {
                if (!payType.isBindCard() && !payType.isBankCard()) {
                    throw new IllegalArgumentException("choose bank card arguments can only be bind card or bank card");
                }
            }
        }
    }

    private void readArguments() {
        // getString yields null when the key is absent; that null is then used as the storage key
        // by showPayTypes and onCancel.
        processId = getArguments().getString("processId");
        payTypes = (ArrayList<PayType>) getArguments().getSerializable("payTypes");
        // Falls back to the first row when no selection was passed.
        selectedPayTypePos = getArguments().getInt("selectedPayTypePos", 0);
        isTermPay = getArguments().getBoolean("isTermPay",false);
        validatePayTypes();
    }

    private void showPayTypes() {
        // Stores the enum ordinal, not the enum, so readers of "bankCardLimit" depend on the
        // declaration order of the bind-card type enum.
        getSession().getStorage().put(processId,
                "bankCardLimit",
                PayTypeUtils.getBindCardType(payTypes).ordinal());

        // A list holding only one bind-card entry skips the chooser and goes straight to binding,
        // e.g. [bindCard] -> bindCard(processId), but [bindCard, bankCard] -> showPayTypes.
        if (payTypes.size() == 1 && payTypes.get(0).isBindCard()) {
            getView().bindCard(processId);
        } else {
            getView().showPayTypes(payTypes, selectedPayTypePos, processId);
        }
    }

    @Override
    public void onCancel() {
        // Reloads the list from the platform, with the process type read from the same per-process
        // storage that showPayTypes writes to.
        PlatformApiUtil.loadFastDebitList(
                processId,
                getSession().getStorage().getString(processId, "processType"),
                isTermPay,
                new ApiCallback<PayTypeListTask>(getContext()) {
                    @Override
                    protected void handleSuccess(PayTypeListTask result) {
                        super.handleSuccess(result);
                        payTypes = result.mPayTypes;
                        selectedPayTypePos = 0;
                        showPayTypes();
                    }

                    @Override
                    protected void handleError(int code, String errorDesc, Throwable throwable) {
                        super.handleError(code, errorDesc, throwable);
                        // The raw throwable is wrapped before it reaches the view.
                        getView().handleError(code, errorDesc, new WrappedException(throwable));
                    }
                });
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        readArguments();
        // With no usable list from the caller, the screen starts by loading one instead of showing
        // an empty chooser.
        if (payTypes == null || payTypes.isEmpty()) {
            onCancel();
        } else {
            showPayTypes();
        }
    }

}
