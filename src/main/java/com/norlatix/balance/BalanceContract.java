/*
 * Defines the balance screen's contract: the presenter fetches the balance and exposes the last
 * amount, and the view shows loading, the balance, an error, a successful result, or hides its
 * notice.
 */
package com.norlatix.balance;

import com.norlatix.balance.model.BalanceInfo;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.PresentedView;

/**
 * 余额模块的view、presenter约定。
 *
 */
public interface BalanceContract {
    int DEFAULT_VALUE = 1;

    interface BalanceView extends PresentedView {
        void showLoading();

        void showBalance(BalanceInfo balanceInfo);

        void showError(String message);

        void onResultOk();

        void hideNotice();
    }

    interface BalancePresenter extends Presenter {
        void fetchBalance();

        long getBalance();
    }
}
