/*
 * Defines the callbacks between the card-choosing presenter and its view, plus a cancel callback.
 */
package com.norlatix.wallet.ui.choosecard;

import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.base.PresentedView;
import com.norlatix.counter.model.PayType;

import java.util.ArrayList;

public interface ChooseCardContract {

    interface Callback {

        void onCancel();

    }

    /**
     * The implementer receives one of three outcomes, or an error through ErrorHandler.
     */
    interface ChooseCardView extends PresentedView, ErrorHandler {

        void bindCard(String processId);

        void showPayTypes(ArrayList<PayType> payTypes, int index, String processId);

        void showSelectedPayType(PayType payType);

    }

}
