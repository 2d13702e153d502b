/*
 * Declares the two sides of the order-creation screen: a presenter that exposes the order string,
 * and a view that opens the installment screen, shows a message or handles errors.
 */
package com.norlatix.installment.pay;

import android.os.Bundle;

import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.base.PresentedView;
import com.norlatix.common.base.Presenter;

public class CreateOrderContract {
    public interface OrderProvider extends Presenter {
        /**
         * Returns the raw order string the presenter was started with.
         */
        String getOrder();
    }

    public interface CreateOrderView extends PresentedView, ErrorHandler {
        /**
         * Receives the bundle built after a successful order creation, holding the process id,
         * parsed order details and order string.
         */
        void openInstallment(Bundle bundle);

        void showMessage(String message);
    }
}
