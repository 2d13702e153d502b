/*
 * Contract between the payment screen's presenter and its view. It holds the request codes for the
 * pay-type picker, card binding and the result page. The presenter side covers pay-type selection
 * and the routing of requests and results. The view side covers display, progress, keyboard, toast
 * and exit hooks. REQUEST_PAY_TYPE has the same value, 1001, as ConfirmContract.REQUEST_PAY_TYPE,
 * and here handleResult takes a Bundle rather than an Intent.
 */
package com.norlatix.codepay.payment;

import android.os.Bundle;

import com.norlatix.codepay.model.PayType;
import com.norlatix.codepay.model.TradeParams;
import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.base.PresentedView;
import com.norlatix.common.base.ProgressHandler;

import java.util.List;

public interface PaymentContract {

    int REQUEST_PAY_TYPE = 1001;
    int REQUEST_BIND_CARD = 1003;
    int REQUEST_RESULT = 1004;

    interface PaymentPresenter {

        List<PayType> getPayTypes();
        void onExit();
        void setLoading(boolean loading);
        void setButtonState(boolean enabled, boolean showError);
        void handleRequest(int reqCode, Bundle args);
        void handleResult(int requestCode, Bundle result);
        PayType getSelectedPayType();
        void selectPayTypeById(int payTypeId);
    }

    interface PaymentView extends PresentedView, ErrorHandler, ProgressHandler {
        void showSelectedPayType(PayType payType);
        /**
         * @param processId 用于确认支付的页面进行支付
         */
        void showPayment(String processId, TradeParams tradeParams);
        void showMessage(String message);
        void setSubmitEnabled(boolean enabled);
        void exit();

        void showProgress(int flags);
        void setLoadingVisible(boolean visible);

        void hideKeyboard();
        void showToast(String message);
        void showBindCardHint(String hint);
    }
}
