/*
 * Drives the balance screen. On init it either loads the user config first or fetches straight
 * away. Each fetch shows loading, calls the balance API and hands the parsed result or the error
 * description to the view. The last fetched amount is cached for getBalance, which the withdraw
 * button reads. Recharge or withdraw results ask the view to refresh, and a successful card
 * binding hides the notice.
 */
package com.norlatix.balance.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.balance.BalanceContract.BalancePresenter;
import com.norlatix.balance.BalanceContract.BalanceView;
import com.norlatix.balance.api.BalanceApi;
import com.norlatix.balance.model.BalanceInfo;
import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.identity.UserConfigLoader;
import com.norlatix.wallet.identity.UserConfigLoader.UserConfigCallback;

public class BalancePresenterImpl extends BasePresenter<BalanceView>
        implements BalancePresenter {
    private static final String TAG = "UserBalancePresenter";

    /**
     * These are the request codes the view passes when launching entries; handleResult matches
     * them to choose the follow-up.
     */
    public static final int REQUEST_RECHARGE = 1;
    public static final int REQUEST_WITHDRAW = 2;
    public static final int REQUEST_BIND_CARD = 3;

    /**
     * -1 means no balance has been fetched yet. The withdraw handler proceeds only when this is
     * above 0, so withdrawal is refused until a fetch succeeds.
     */
    private long balance = -1;

    public BalancePresenterImpl() {
        super(BalanceView.class);
    }

    /**
     * On a config error the view shows the error and no fetch happens. On success fetchBalance
     * runs, which shows loading again.
     */
    private void checkSessionAndLoad() {
        getView().showLoading();
        UserConfigLoader userLoader = new UserConfigLoader(getSession());
        userLoader.loadUserConfig(new UserConfigCallback() {
            @Override
            public void onError(int errorCode, String errorDesc, Throwable tr) {
                getView().showError(errorDesc);
            }

            @Override
            public void onSuccess() {
                fetchBalance();
            }

        });
    }

    @Override
    public void fetchBalance() {
        getView().showLoading();

        RxUtils.executeCall(ServiceCache.getInstance(BalanceApi.class).fetchBalanceInfo(), new
                ApiCallback<BalanceInfo>(getContext()) {
                    @Override
                    protected void handleSuccess(BalanceInfo balanceInfo) {
                        super.handleSuccess(balanceInfo);

                        WalletLogger.debug(TAG, "fetchBalanceInfo handleSuccess called!");
                        // 获取余额信息成功，回调，刷新UI页面
                        balance = balanceInfo.mUserBalance;
                        getView().showBalance(balanceInfo);
                    }

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable tr) {
                        super.handleError(errorCode, errorDesc, tr);
                        WalletLogger.error(TAG, "fetchUBalanceInfo handleError called." + "code:"
                                + errorCode + ", desc:" + errorDesc, tr);
                        // The error view's refresh listener calls fetchBalance, so retries go
                        // through this same path.
                        getView().showError(errorDesc);
                    }
                });
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);

        // For example, requestCode 2 with RESULT_OK triggers onResultOk. A canceled result or an
        // unknown code does nothing.
        if (requestCode == REQUEST_RECHARGE || requestCode == REQUEST_WITHDRAW) {
            if (resultCode == Activity.RESULT_OK) {
                getView().onResultOk();
            }
        } else if (requestCode == REQUEST_BIND_CARD) {
            if (resultCode == Activity.RESULT_OK) {
                getView().hideNotice();
            }
        }
    }

    @Override
    public long getBalance() {
        return balance;
    }

    @Override
    protected void onInit(Bundle arguments) {
        super.onInit(arguments);
        // When the config is already loaded, the config request is skipped. The fragment later
        // reads hasBankCard from this config.
        if (!getSession().getUserConfig().isLoaded()) {
            checkSessionAndLoad();
        } else {
            fetchBalance();
        }
    }

}
