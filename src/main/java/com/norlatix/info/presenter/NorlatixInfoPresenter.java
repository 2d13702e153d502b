/*
 * Loads the info screen's data and feeds it to the view. Once the CTA check in onInit passes,
 * reload starts two loads: the account info over HTTP and the NFC card summary from TsmUtils. Each
 * load reports to the view through its own success or error method. The last wallet response is
 * cached for getWalletInfo and hasExtraInfo. An activity result carrying REQUEST_CODE triggers
 * another reload.
 */
package com.norlatix.info.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.error.IoException;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.info.api.UserInfoApiHolder;
import com.norlatix.info.model.NfcCardInfo;
import com.norlatix.info.model.UserWalletInfo;
import com.norlatix.tsm.TsmUtils;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class NorlatixInfoPresenter extends BasePresenter<NorlatixInfoContract.NorlatixInfoView> implements NorlatixInfoContract.Presenter {

    private static final String TAG = "NorlatixInfoPresenter";
    /**
     * Last successful account response; null until one arrives, and it keeps its old value when a
     * later call fails.
     */
    private UserWalletInfo userWalletInfo;


    public NorlatixInfoPresenter() {
        super(NorlatixInfoContract.NorlatixInfoView.class);
    }

    @Override
    protected void onInit(Bundle arguments) {
        super.onInit(arguments);
        // Without a CTA pass the view is never initialised and nothing is loaded; only the
        // unsupported state is shown.
        if (CtaPrefs.getPassed()) {
            getView().initView();
            reload();
        } else {
            getView().showUnsupported();
        }

    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        WalletLogger.debug(TAG, "handleResult");
        // Only results with REQUEST_CODE refresh the data, but every result code is handed to the
        // view.
        if (requestCode == NorlatixInfoContract.REQUEST_CODE) {
            reload();
        }
        getView().setResult(resultCode);
    }

    @Override
    public UserWalletInfo getWalletInfo() {
        return userWalletInfo;
    }

    @Override
    public boolean hasExtraInfo() {
        // Both extraTitle and extraUrl must be non-empty; before any response arrives this returns
        // false.
        return userWalletInfo != null && !TextUtils.isEmpty(userWalletInfo.extraTitle) && !TextUtils.isEmpty(userWalletInfo.extraUrl);
    }

    @Override
    public void reload() {
        // Each load has its own success and error callbacks, and neither depends on the other's
        // result.
        this.fetchUserWalletInfo();
        this.fetchNfcCardData();
    }

    private void fetchUserWalletInfo() {
        WalletLogger.debug(TAG, "fetchUserWalletInfo");
        Call<UserWalletInfo> call = UserInfoApiHolder.getInstance().fetchAccountInfo();
        RxUtils.executeCall(call, new ApiCallback<UserWalletInfo>(getContext()) {

            @Override
            protected void handleSuccess(UserWalletInfo userWalletInfo) {
                super.handleSuccess(userWalletInfo);
                WalletLogger.debug(TAG, "fetchUserWalletInfo handleSuccess called!");
                // Stored before the view is told, so getWalletInfo and hasExtraInfo already return
                // the new data while showWalletInfo runs.
                NorlatixInfoPresenter.this.userWalletInfo = userWalletInfo;
                getView().showWalletInfo(userWalletInfo);
            }

            @Override
            protected void handleError(int code, String desc, Throwable e) {
                super.handleError(code, desc, e);
                WalletLogger.error(TAG, "fetchUserWalletInfo handleError called." + "code:" + code + ", desc:" + desc, e);
                getView().showWalletError(code, desc);
            }
        });

    }

    private void fetchNfcCardData() {
        WalletLogger.debug(TAG, "fetchNFCCardData");
        RxUtils.<List<NfcCardInfo>>subscribeWithCallbacks(emitter -> {
                    List<NfcCardInfo> cardInfos = new ArrayList<>();
                    Exception transitError = null;

                    // Transit query. Result code 0 with a client of at least version 11 adds one
                    // traffic_card entry. Code 1 is turned into an IoException. Other codes add
                    // nothing and raise nothing. Any exception, whether from the TsmUtils call or
                    // the thrown IoException, lands in the catch below.
                    try {
                        // transit card info
                        Bundle cardArray = TsmUtils.getTransCardState(getSession().getContext());
                        int code = cardArray.getInt("key_result_code");
                        WalletLogger.debug(TAG, "getTransCardInfo code:" + code);
                        if (code == 0) {
                            if (TsmUtils.isSupportedClientVersionAtLeast11(getSession().getContext())) {
                                int quantity = cardArray.getInt("key_card_quantity");
                                NfcCardInfo cardInfo = new NfcCardInfo("traffic_card", quantity);

                                // Bundle.getString gives null for a missing key and getInt falls
                                // back to 0, which matches the field defaults.
                                cardInfo.mDefaultCardType = cardArray.getString("key_default_card_type");
                                cardInfo.mExtraInfo = cardArray.getInt("key_extra_info", 0);

                                cardInfos.add(cardInfo);
                            }
                        } else if (code == 1) {
                            WalletLogger.error(TAG, "getTransCardInfo IO_EXCEPTION code:" + code);
                            throw new IoException();
                        }
                    } catch (Exception e) {
                        WalletLogger.error(TAG, e.getMessage());
                        // The error is kept and the code still goes on to the card query; it is
                        // reported only when no card entry is found.
                        transitError = e;
                    }

                    // Card query with the same result-code rules, but a failure here is final: it
                    // emits an error at once and drops any transit entry already collected.
                    try {
                        //Cards
                        Bundle cardsArray = TsmUtils.getCardsState(getSession().getContext());
                        int cardsCode = cardsArray.getInt("key_result_code");
                        WalletLogger.debug(TAG, "getCardsInfo code:" + cardsCode);
                        if (cardsCode == 0) {
                            // The mifare count needs client version 28 or later.
                            if (TsmUtils.isSupportedClientVersionAtLeast28(getSession().getContext())) {
                                int mifareCardQuantity = cardsArray.getInt("key_mifare_card_quantity");
                                cardInfos.add(new NfcCardInfo("mifare_card", mifareCardQuantity));
                            }
                            // Norlatix cards and bank cards are shown together as one bank card entry
                            // counted from the Norlatix quantity.
                            if (TsmUtils.isSupportedClientVersionAbove105(getSession().getContext()) ||
                                    TsmUtils.isSupportedClientVersionAtLeast18(getSession().getContext())) {
                                int bankcardNum = cardsArray.getInt("key_norlatix_card_quantity");
                                cardInfos.add(new NfcCardInfo("bank_card", bankcardNum));
                            }
                        } else if (cardsCode == 1) {
                            WalletLogger.error(TAG, "getCardsInfo IO_EXCEPTION code:" + cardsCode);
                            throw new IoException();
                        }
                    } catch (Exception e) {
                        WalletLogger.error(TAG, e.getMessage());
                        emitter.onError(e);
                        return;
                    }

                    // Worked cases: transit code 1 with cards code 0 and a mifare entry emits a
                    // one-entry list and drops the transit error. Transit code 1 with no card
                    // entries emits the transit error. Both codes 0 on clients below every version
                    // check emit an empty list as a success.
                    if (cardInfos.isEmpty() && transitError != null) {
                        emitter.onError(transitError);
                        return;
                    }

                    emitter.onNext(cardInfos);
                    emitter.onCompleted();
                },
                someData -> {
                    WalletLogger.debug(TAG, "fetchNFCCardData handleSuccess called!");
                    getView().showNfcCards(someData);
                },
                error -> {
                    WalletLogger.error(TAG, "fetchNFCCardData handleError ", error);
                    // A failure of either query reaches the view as code 0; the cause is only
                    // logged.
                    getView().showNfcError(0);
                });

    }


}
