package norlatix.balance.withdraw.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.checkout.TradeOrder;
import com.norlatix.wallet.api.PayTypeListTask;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.service.PlatformApiUtil;

import norlatix.balance.withdraw.contract.WithdrawAmountPresenter;
import norlatix.balance.withdraw.contract.WithdrawAmountView;

/**
 * Runs the withdraw flow: start a WITHDRAW process, load the cards money can go to, check the
 * amount against the balance the caller passed as "myBalance", create the withdraw order, then
 * open the counter with request code 4 and hand its result back.
 */
public class WithdrawAmountPresenterImpl extends BasePresenter<WithdrawAmountView>
        implements WithdrawAmountPresenter {
    private static final String TAG = "Withdraw_Presenter";
    public static final int REQUEST_CODE_COUNTER = 4;

    private long balance;
    private long amount;
    private String processId;
    private PayTypeListTask payTypes;

    public WithdrawAmountPresenterImpl() {
        super(WithdrawAmountView.class);
    }

    @Override
    protected void onInit(Bundle savedState) {
        super.onInit(savedState);
        Bundle args = getArguments();
        balance = args == null ? 0 : args.getLong("myBalance", 0);
        reload();
    }

    @Override
    public void reload() {
        getView().hideNormalLayout();
        getView().showLoading();
        PlatformApiUtil.startDefaultProcess(getSession(), ProcessInfo.WITHDRAW, "",
                new ApiCallback<ProcessInfo>(getContext()) {
                    @Override
                    protected void handleSuccess(ProcessInfo info) {
                        super.handleSuccess(info);
                        processId = info.mProcessId;
                        loadPayTypes(info.mProcessType);
                    }

                    @Override
                    protected void handleError(int code, String message, Throwable e) {
                        WalletLogger.debug(TAG, "start process failed, code: " + code, e);
                        getView().showErrorPage(message);
                    }
                });
    }

    private void loadPayTypes(String processType) {
        PlatformApiUtil.loadFastDebitList(processId, processType, false,
                new ApiCallback<PayTypeListTask>(getContext()) {
                    @Override
                    protected void handleSuccess(PayTypeListTask data) {
                        super.handleSuccess(data);
                        payTypes = data;
                        getView().hideErrorPage();
                        getView().showNormalLayout();
                        getView().showAllBalanceTip(balance);
                    }

                    @Override
                    protected void handleError(int code, String message, Throwable e) {
                        WalletLogger.debug(TAG, "load pay types failed, code: " + code, e);
                        getView().showErrorPage(message);
                    }
                });
    }

    @Override
    public void updateAmount(long amount) {
        this.amount = amount;
        if (amount > balance) {
            getView().showExceedBalanceNotice();
        } else {
            getView().showAvailableAmount(amount);
        }
    }

    @Override
    public void withdraw() {
        if (processId == null || payTypes == null) {
            getView().hideButtonLoading();
            reload();
            return;
        }
        final long withdrawAmount = amount;
        RxUtils.executeCall(ServiceCache.getInstance(WithdrawApi.class)
                        .createWithdraw(processId, withdrawAmount),
                new ApiCallback<WithdrawCreateResult>(getContext()) {
                    @Override
                    protected void handleSuccess(WithdrawCreateResult data) {
                        super.handleSuccess(data);
                        getView().hideButtonLoading();
                        // Read back by the counter's withdraw model for the result page.
                        getSession().getData().put(processId, "withdrawPeriod", data.mWithdrawPeriod);

                        TradeOrder order = new TradeOrder();
                        order.mPayTypes = payTypes.mPayTypes;
                        order.mPrice = withdrawAmount;
                        Bundle args = new Bundle();
                        args.putString("processId", processId);
                        args.putSerializable("order", order);
                        getView().openCounter(args);
                    }

                    @Override
                    protected void handleError(int code, String message, Throwable e) {
                        WalletLogger.debug(TAG, "create withdraw failed, code: " + code, e);
                        getView().hideButtonLoading();
                        getView().showMessage(message);
                    }
                });
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_COUNTER) {
            return;
        }
        Bundle result = data == null ? null : data.getExtras();
        getView().finishWithResult(resultCode, result);
        // Code 2 (canceled in the counter) keeps the page open for another try.
        if (result == null || result.getInt("code") != 2) {
            getView().close();
        }
    }
}
