package norlatix.balance.withdraw.contract;

import android.os.Bundle;

import com.norlatix.common.base.PresentedView;

/**
 * The withdraw amount page as its presenter drives it.
 */
public interface WithdrawAmountView extends PresentedView {
    void showExceedBalanceNotice();

    void showAllBalanceTip(long amount);

    void showAvailableAmount(long amount);

    void showMessage(String message);

    void close();

    void showDialog(String title, String okStr, String message);

    /**
     * The presenter calls this before close with the counter's extras, which may be null.
     */
    void finishWithResult(int resultCode, Bundle result);

    /**
     * The params carry processId and a serialized TradeOrder. The counter's answer comes back to
     * handleResult under REQUEST_CODE_COUNTER.
     */
    void openCounter(Bundle params);

    void showConfirmDialog(String message, boolean isBuy, boolean asOut, String token, String checkType);

    void showErrorPage(String msg);

    void hideErrorPage();

    void showNormalLayout();

    void hideNormalLayout();

    void showLoading();

    void showButtonLoading();

    void hideButtonLoading();
}
