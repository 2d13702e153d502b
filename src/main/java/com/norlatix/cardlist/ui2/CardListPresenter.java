/*
 * Loads the card list for the view and reloads it on demand. onInit resets the loaded flag and
 * starts the first fetch. refresh, and successful bind-card or add-card results, start further
 * fetches through the same path. Each fetch calls fetchFastCards, then hides progress and either
 * shows the rows or, only before the first success, shows an error.
 */
package com.norlatix.cardlist.ui2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.cardlist.api.CardApi;
import com.norlatix.cardlist.data.CardListResult;
import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;

public class CardListPresenter extends BasePresenter<CardListContract.View>
        implements CardListContract.Presenter {

    private static final String TAG = "CardListPresenter";
    /**
     * Set only after a successful fetch; it decides whether the progress indicator and the error
     * view are shown.
     */
    private boolean hasLoaded;

    public CardListPresenter() {
        super(CardListContract.View.class);
    }

    @Override
    protected void onInit(Bundle params) {
        super.onInit(params);
        hasLoaded = false;
        fetchCardList();
    }

    private void fetchCardList() {
        WalletLogger.debug(TAG, "start fetch card list");
        // The loading indicator is requested only until the first success, so a later refresh runs
        // without it.
        if (!hasLoaded) {
            getView().handleProgress(CardListContract.PROGRESS_LOADING, true);
        }
        RxUtils.executeCall(
                ServiceCache.getInstance(CardApi.class).fetchFastCards(),
                new ApiCallback<CardListResult>(getContext()) {
                    @Override
                    protected void handleSuccess(CardListResult data) {
                        super.handleSuccess(data);
                        WalletLogger.debug(TAG,
                                "fetch card list success, size: " + data.getCardListData().size());
                        getView().handleProgress(CardListContract.PROGRESS_LOADING, false);
                        getView().showCardList(data.getCardListData());
                        hasLoaded = true;
                    }

                    @Override
                    protected void handleError(int code, String message, Throwable e) {
                        super.handleError(code, message, e);
                        getView().handleProgress(CardListContract.PROGRESS_LOADING, false);
                        // Once a list has been shown, a failed refresh is only logged and
                        // showError is not called.
                        if (!hasLoaded) {
                            getView().showError(code, message);
                        } else {
                            WalletLogger.debug(TAG, "fetch card list failed", e);
                        }
                    }
                });
    }

    @Override
    public void refresh() {
        WalletLogger.debug(TAG, "refresh list");
        fetchCardList();
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);
        // Both request codes trigger a refresh only when the result is RESULT_OK; any other result
        // code leaves the list untouched.
        if (requestCode == CardListContract.REQUEST_CODE_BIND_CARD
                || requestCode == CardListContract.REQUEST_CODE_ADD_CARD) {
            if (resultCode == Activity.RESULT_OK) {
                refresh();
            }
        }
    }
}
