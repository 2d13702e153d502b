package com.norlatix.codepay.payment;

import com.norlatix.codepay.model.PayType;
import com.norlatix.common.base.ProgressHandler;
import com.norlatix.common.base.PresentedView;

import java.util.List;

/**
 * Contract between the code-pay confirm page and its presenter.
 */
public class ConfirmContract {

    public interface PayTypeProvider {

        /**
         * all available pay type list
         *
         * @return all available pay type list
         */
        List<PayType> getPayTypes();

        /**
         * the pay type used for current payment
         *
         * @return the pay type used for current payment
         */
        PayType getSelectedPayType();

        /**
         * Starts payment with the password the user typed, using the selected pay type.
         */
        void confirmPay(String password);

    }

    /**
     * Methods here are driven by presenter callbacks after each pay attempt.
     */
    public interface ConfirmView extends PresentedView, ProgressHandler {

        void showSummary(String tradeSummary, long amount);

        void showPasswordError(String passErrTitle, String passErrDesc, boolean passCanInput);

        /**
         * show error to user.
         *
         * @param code error code
         * @param message message
         */
        void showError(int code, String message);

        void showSelectedPayType(PayType payType);

        void showResult(String params);

        /**
         * virtualId receives the card tail number from the error result.
         */
        void showCardMismatch(String processId, String virtualId);

        void finish();

        /**
         * Only 1 and 4 are used by the presenter; 4 also shows summary and pay type.
         */
        void setValidateType(int validateType);

        void setSubmitEnabled(boolean enabled);
    }

    /**
     * Request codes for onActivityResult; 1001 matches PaymentContract.REQUEST_PAY_TYPE, so the
     * two sets must not clash.
     */
    public static final int REQUEST_FINISH = 1002;
    public static final int REQUEST_PAY_TYPE = 1001;
}
