/*
 * Contracts for QR order creation: the view opens the counter with an order bundle and handles
 * errors.
 */
package com.norlatix.counter.ui.qr;

import android.os.Bundle;

import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.base.PresentedView;

public class CreateQrOrderContract {

    public interface ViewContract extends PresentedView, ErrorHandler {

        void openCounter(Bundle ordersInfo);
    }

    public interface PresenterContract {

    }
}
