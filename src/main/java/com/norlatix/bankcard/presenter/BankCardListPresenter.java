/*
 * Drives the bank card list screen: on init it requests the bound card list and checks whether NFC
 * bank cards are available. Both results are recorded in the session's card state and passed to
 * the view. The card request shows a progress indicator under PROGRESS_ID, which is hidden again
 * on both success and error. Successful data reaches the view only when its raw JSON differs from
 * the last response shown, so an identical repeat response does not redraw the list.
 */
package com.norlatix.bankcard.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.norlatix.bankcard.api.BankCardApi;
import com.norlatix.bankcard.component.BankCardListContract;
import com.norlatix.bankcard.data.BoundBankCardResult;
import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ApiRequest;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.tsm.TsmUtils;

import retrofit2.Call;

/**
 * Presenter of bank card list screen.
 */
public class BankCardListPresenter extends BasePresenter<BankCardListContract.View> implements
        BankCardListContract.Presenter {

    public static final int PROGRESS_ID = 0;

    private static final String TAG = "bankCardListPresenter";

    /**
     * Raw JSON of the last response sent to the view. It starts null, so the first successful
     * load, whose JSON is non-null, is shown.
     */
    private String lastResultJson;

    public BankCardListPresenter() {
        super(BankCardListContract.View.class);
    }

    @Override
    public void queryNfcState() {
        RxUtils.<Boolean>subscribeWithOnSuccess(emitter -> {
            boolean nfcState =
                    TsmUtils.isNfcBankCardAvailable(getContext().getApplicationContext());
            // Written to the session before the view is notified, so code that reads the card
            // state afterwards sees the same value the view received.
            getSession().getCardState().setNfcEnabled(nfcState);
            emitter.onNext(nfcState);
            emitter.onCompleted();
        }, result -> getView().onNfcAvailabilityChanged(result));
    }

    @Override
    public void loadBankCards() {
        getView().handleProgress(PROGRESS_ID, true);

        RxUtils.executeFactory(new ApiRequest<BoundBankCardResult>() {
            @Override
            @NonNull
            public Call<BoundBankCardResult> createCall() throws PaymentException {
                // The card list query sends the CPLC data that TsmUtils reads for the current
                // context.
                return ServiceCache.getInstance(BankCardApi.class).queryFastCardList(
                        TsmUtils.getCplcData(getContext()));
            }

            @Override
            public void onResult(BoundBankCardResult result) throws ServerException {
                super.onResult(result);
                // The session's bound flags mirror the response, so other code can check them
                // without reloading the list.
                getSession().getCardState().setCardBound(result.mIsCardBind);
                getSession().getCardState().setNfcBound(result.mIsNfcBind);
            }
        }, new ApiCallback<BoundBankCardResult>(getContext()) {
            @Override
            protected void handleSuccess(BoundBankCardResult result) {
                super.handleSuccess(result);

                getView().handleProgress(PROGRESS_ID, false);
                showBankCards(result);
                WalletLogger.debug(TAG, "load data from server success");
            }

            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable e) {
                super.handleError(errorCode, errorDesc, e);

                getView().handleProgress(PROGRESS_ID, false);
                getView().handleError(errorCode, errorDesc, e);
                WalletLogger
                        .debug(TAG, "load data from server failed, errorCode: " + errorCode
                                + " errorDesc: " + errorDesc, e);
            }
        });
    }

    @Override
    protected void onInit(Bundle arguments) {
        super.onInit(arguments);
        loadBankCards();
        queryNfcState();
    }

    private void showBankCards(BoundBankCardResult result) {
        // TextUtils.equals compares by content and treats two nulls as equal, so an unchanged
        // response skips both the stored-value update and the view callback.
        if (!TextUtils.equals(result.mResultJson, lastResultJson)) {
            lastResultJson = result.mResultJson;
            getView().onBankCardDataLoaded(result.mCanBindCard, result.mBankCards,
                    result.mInsuranceData, result.mPromotionData);
        }
    }
}
