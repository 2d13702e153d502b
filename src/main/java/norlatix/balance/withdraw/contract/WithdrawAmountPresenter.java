package norlatix.balance.withdraw.contract;

import com.norlatix.common.base.Presenter;

/**
 * What the withdraw amount page asks of its presenter.
 */
public interface WithdrawAmountPresenter extends Presenter {
    void updateAmount(long amount);

    void withdraw();

    void reload();
}
