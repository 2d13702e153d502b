/*
 * Declares interfaces for the bank card list screen and holds no logic: a Presenter that can be
 * asked to load cards or query NFC state, a View that receives NFC availability and loaded card
 * data, a list view that renders cards with two banners and a loading flag, and a pair of click
 * callbacks.
 */
package com.norlatix.bankcard.component;

import com.norlatix.bankcard.data.BoundBankCardResult;
import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.base.PresentedView;
import com.norlatix.common.base.ProgressHandler;
import com.norlatix.counter.model.BankCard;

import java.util.List;

public interface BankCardListContract {
    interface BankCardActions {
        void onPrimaryClick();

        void onSecondaryClick();
    }

    interface BankCardListView extends PresentedView, ErrorHandler, ProgressHandler {
        /**
         * Takes the same four values, in the same order, as View.onBankCardDataLoaded.
         */
        void showBankCards(boolean nfcEnabled, List<BankCard> bankCards,
                           BoundBankCardResult.CardBanner primaryBanner,
                           BoundBankCardResult.CardBanner secondaryBanner);
        void setLoading(boolean loading);
    }

    interface View extends PresentedView, ErrorHandler, ProgressHandler {
        void onNfcAvailabilityChanged(boolean availability);

        void onBankCardDataLoaded(boolean nfcAvailable, List<BankCard> bankCards,
                                  BoundBankCardResult.CardBanner linkBanner,
                                  BoundBankCardResult.CardBanner promotionBanner);
    }

    interface Presenter extends com.norlatix.common.base.Presenter {
        void loadBankCards();

        void queryNfcState();
    }
}
