/*
 * Drives the card-type selection step of card binding, from setup through verification to the
 * final bind result. onInit reads the process id, the chosen bank and the support-bank result from
 * the arguments, builds the debit and credit agreement lists and fills the view. After the
 * password step returns with request code 16, the flow either runs face verification (fetch
 * params, let the view verify, upload the result) or goes straight to the bank URL query, which
 * opens a bank H5 page or a bank app and records which in bindCardState. startBindCallback then
 * completes the bind, and bindCardCallback reads bindCardState to decide whether to finish the
 * screen with the bind result.
 */
package com.norlatix.bindcard.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlatix.bindcard.R;
import com.norlatix.bindcard.model.CallBankUrlResult;
import com.norlatix.bindcard.model.CardType;
import com.norlatix.bindcard.model.CertType;
import com.norlatix.bindcard.model.FaceVerifyResult;
import com.norlatix.bindcard.model.OneClickBindResult;
import com.norlatix.bindcard.model.QuerySupportBanksResult;
import com.norlatix.bindcard.model.SupportBank;
import com.norlatix.bindcard.model2.FaceVerifyModel;
import com.norlatix.bindcard.model2.OneClickBindCallbackModel;
import com.norlatix.bindcard.model2.OpenBankUrlModel;
import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.Agreement;
import com.norlatix.counter.model.BankCard;
import com.norlatix.counter.model.PayType;
import com.norlatix.wallet.api.ProcessInfo;
import com.xiaomi.jr.verification.token.VerifyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCardTypePresenter extends BasePresenter<SelectCardTypeContract.View> implements SelectCardTypeContract.Presenter,AutoSaveMarkers {
    private static final String LOG_TAG = "BindCardSelectCardTypePre";



    /**
     * Set from the arguments in onInit; every model request and both process-type lookups key on
     * it.
     */
    @AutoSave
    private String processId;

    @AutoSave
    private ArrayList<Agreement> debitCardList;

    @AutoSave
    private ArrayList<Agreement> creditCardList;

    /**
     * Starts as the first entry of cardTypes and changes only through selectCertType; its cert
     * type goes into both the face-param and the bank-URL requests.
     */
    @AutoSave
    private CertType selectedCardType;
    @AutoSave
    private ArrayList<CertType> cardTypes;

    @AutoSave
    private boolean needSetPass;
    /**
     * Read after the password step: when true the face authorization dialog comes before the bank
     * URL query.
     */
    @AutoSave
    private boolean needVerifyFace;
    @AutoSave
    private boolean needVerifyPass;

    /**
     * bankCardNo, cardHolderName and idCardNo are filled only by setIdentity; the first two go to
     * both the face-param and bank-URL requests, idCardNo only to the bank-URL query.
     */
    @AutoSave
    private String bankCardNo;
    @AutoSave
    private String cardHolderName;
    @AutoSave
    private String idCardNo;
    /**
     * Holds the selected bank's id from onInit and is sent as the verify key of the bank-URL
     * query.
     */
    @AutoSave
    private String verifyKey;

    /**
     * Which kind of bind page was opened, set by queryOpenBankUrl to one of the four state
     * constants below and 0 until then; bindCardCallback and isVerified both read it when the bind
     * completes.
     */
    @AutoSave
    private int bindCardState;
    /**
     * bindCardState values: 1 and 2 for bank page and bank app inside a pay or installment
     * process, 3 and 4 for the same outside one.
     */
    private static final int BIND_PROCESS_BANK_URL = 1;
    private static final int BIND_PROCESS_OTHER_URL = 2;
    /**
     * Compared with the mUrlType of the bank-URL result; any other type is handled as a bank app
     * URL.
     */
    private static final int BIND_BANK_URL = 1;
    private static final int BIND_OTHER_URL = 2;
    private static final int BIND_DIRECT_BANK_URL = 3;
    private static final int BIND_DIRECT_OTHER_URL = 4;
    /**
     * The latest bind task, null until startBindCallback first runs.
     */
    private OneClickBindCallbackModel bindCardTask;
    /**
     * A face-param error with this code skips face verification and goes straight to the bank-URL
     * query.
     */
    private final int FACE_PARAMS_ERROR_CODE = 6010025;
    /**
     * One callback shared by every bind task; it acts on whatever bindCardState holds when the
     * result arrives.
     */
    private OneClickBindCallbackModel.OneClickBindCallback bindCardCallback = new OneClickBindCallbackModel.OneClickBindCallback() {
        @Override
        public void onSuccess(OneClickBindResult bindResult) {
            getView().setLoadingShown(false);
            WalletLogger.debug(LOG_TAG, "bind card callback success : " + bindCardState);
            // Only bank H5 binds (states 1 and 3) return a result to the caller and finish the
            // screen.
            if (BIND_PROCESS_BANK_URL == bindCardState || BIND_DIRECT_BANK_URL == bindCardState) {
                trackPartnerEvent("partnerBindCardResult","bindCardSuccess_PayH5");

                ArrayList<PayType> payTypeList = bindResult.mPayTypeList;
                // This check and the card-info check below only log; the Bundle is built and
                // returned either way.
                if (payTypeList == null || payTypeList.size() == 0) {
                    WalletLogger.debug(LOG_TAG, "payType list is null");
                }

                BankCard cardInfo = bindResult.mBriefBankCard;
                if (cardInfo == null || !AppUtils.allNotEmpty(cardInfo.mBankName, cardInfo.mCardTailNum,
                        cardInfo.mBindId) || cardInfo.mCardType <= 0) {
                    WalletLogger.debug(LOG_TAG, "invalid card info");
                }



                // Carries processId, the pay-type list, the installment result and, only when a
                // brief card is present, its bindId and the card itself.
                Bundle result = new Bundle();
                //存卡的时候，oneClick标志始终设置为true
                result.putBoolean("isOneClickBind", true);
                result.putSerializable("result", bindResult.mPayTypeList);
                result.putString("processId", processId);
                BankCard bankCard = bindResult.mBriefBankCard;
                if (bankCard != null) {
                    result.putString("bindId", bankCard.mBindId);
                    result.putSerializable("bankCard",bindResult.mBriefBankCard);

                }
                result.putString("installmentBindCardResult", bindResult.mCreditInstallmentResult);
                getView().finishWithResult(Activity.RESULT_OK, result);
            } else if (BIND_PROCESS_OTHER_URL == bindCardState || BIND_DIRECT_OTHER_URL == bindCardState) {
            } else {
                WalletLogger.debug(LOG_TAG, "unknown bind card process");
            }
        }

        @Override
        public void onFailed(int code, String desc, Throwable t) {
            WalletLogger.debug(LOG_TAG,
                    "bind card callback failed " + "code : " + code + " desc : " + desc,
                    t);
            // The loading dialog is hidden on failure as well as success.
            getView().setLoadingShown(false);
            // The server description is shown as it is, and the screen is not finished here.
            AppUtils.showShortToast(getContext(), desc);
        }

        private void trackPartnerEvent(String eventName,String reason){
            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(reason)) {
                params.put("reason", reason);
            }
            TrackingUtils.recordEvent(eventName, params);
        }
    };

    /**
     * Both helpers read processType from the session's process store under processId; either being
     * true makes the bind count as part of a process (states 1 and 2).
     */
    private boolean isQuickProcessType() {
        String processType = getSession().getProcessStore().getString(processId, "processType");
        return ProcessInfo.isInstallmentPay(processType);
    }

    private boolean isSecureProcessType() {
        String processType = getSession().getProcessStore().getString(processId, "processType");
        return ProcessInfo.isPayProcess(processType);
    }

    /**
     * Sends the identity fields, the selected cert type and verifyKey; the result's mUrlType picks
     * both the page the view opens and the bindCardState the later bind result is judged by.
     * Example: mUrlType 1 in a pay process sets state 1 and opens the H5 page, while mUrlType 2
     * outside any process sets state 4 and opens the bank app.
     */
    private void queryOpenBankUrl() {
        WalletLogger.debug(LOG_TAG, "start query open bank url");
        new OpenBankUrlModel(getSession()).queryOpenBankUrl(processId, bankCardNo, cardHolderName,
                selectedCardType.getCertType(), verifyKey, idCardNo,
                new OpenBankUrlModel.OpenBankUrlCallback() {
                    @Override
                    public void onSuccess(CallBankUrlResult result) {
                        WalletLogger.debug(LOG_TAG, "query open bank url success");
                        if (BIND_BANK_URL == result.mUrlType) {
                            if (isSecureProcessType() || isQuickProcessType()) {
                                bindCardState = BIND_PROCESS_BANK_URL;
                            } else {
                                bindCardState = BIND_DIRECT_BANK_URL;
                            }

                            getView().openBankH5Page(result.mUrl);

                        } else {
                            if (isSecureProcessType() || isQuickProcessType()) {
                                bindCardState = BIND_PROCESS_OTHER_URL;
                            } else {
                                bindCardState = BIND_DIRECT_OTHER_URL;
                            }

                            getView().openBankApp(result.mUrl);
                        }
                    }

                    @Override
                    public void onFailed(int code, String desc, Throwable e) {
                        WalletLogger.debug(LOG_TAG,
                                "query open bank url " + "failed code : " + code + " ; desc : " + desc,
                                e);
                        // This code shows the age limit dialog; every other failure becomes a
                        // short toast.
                        if (2010033 == code) {
                            getView().showAgeLimitDialog(desc);
                        } else {
                            AppUtils.showToast(getContext(), desc, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }


    /**
     * Fetches face verification parameters for the current identity; a success with empty mData is
     * treated as a failure and shows the check-error toast instead of starting verification.
     */
    private void requestFaceVerifyParams() {
        WalletLogger.debug(LOG_TAG, "requestFaceVerifyParams");
        new FaceVerifyModel(getSession()).queryFaceVerifyParams(processId, bankCardNo,
                cardHolderName,
                selectedCardType.getCertType(), new FaceVerifyModel.FaceVerifyCallback() {
                    @Override
                    public void onSuccess(FaceVerifyResult result) {
                        if (TextUtils.isEmpty(result.mData)) {
                            WalletLogger.debug(LOG_TAG, "query face verify params null");
                            AppUtils.showToast(getContext(), getContext().getResources().getString(R.string.norlatix_bind_card_bank_card_check_error_title), Toast.LENGTH_SHORT);
                        } else {
                            getView().startFaceVerify(result);
                        }
                    }

                    @Override
                    public void onError(int code, String description) {
                        if (code == FACE_PARAMS_ERROR_CODE) {
                            queryOpenBankUrl();
                        } else {
                            WalletLogger.debug(LOG_TAG,
                                    "query face verify params " + description);
                            AppUtils.showToast(getContext(), description, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    public void requestFaceVerify() {
        WalletLogger.debug(LOG_TAG, "requestFaceVerify");
        requestFaceVerifyParams();
    }

    @Override
    public boolean isVerified() {
        // True only when bindCardState is 2 (BIND_PROCESS_OTHER_URL), that is after a bank app URL
        // was opened within a pay or installment process.
        return bindCardState == 2;
    }

    @Override
    public boolean isVerifyPassNeeded() {
        return needVerifyPass;
    }

    /**
     * Does nothing before the first startBindCallback, while bindCardTask is still null.
     */
    @Override
    public void cancelBindCallback() {
        //终止bindCardTask
        if (bindCardTask != null)
            bindCardTask.cancel();
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);
        WalletLogger.debug(LOG_TAG,
                "handleResult req : " + requestCode + " ; res : " + resultCode + " ; data " +
                        "== null ? " + (data == null));
        // 16 is the request code of the password set or verify step; results of other requests
        // only reach super.handleResult.
        if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK) {
                //密码设置/验证成功
                WalletLogger.debug(LOG_TAG, "pass set/verify success");
                trackPartnerEvent("partnerBindCardResult","checkPwdSuccess_OneClick");

                // With face verification needed the face authorization dialog is shown and the URL
                // query waits until the face result is uploaded.
                if (needVerifyFace) {
                    getView().showFaceAuthDialog();
                } else {
                    //取开通绑卡url
                    queryOpenBankUrl();
                }

            } else {
                WalletLogger.debug(LOG_TAG, "pass set/verify failed " + resultCode);
            }
        }
    }

    /**
     * Needs arguments holding processId, supportBankInfo and supportBanksTaskResult, and a
     * non-empty cert type list, since cardTypes.get(0) throws on an empty list; it runs whether or
     * not savedState is present.
     */
    @Override
    protected void onInit(Bundle savedState) {
        super.onInit(savedState);

        Bundle args = getArguments();
        processId = args.getString("processId");
        SupportBank bindCardInfo = (SupportBank) args.getSerializable("supportBankInfo");
        QuerySupportBanksResult cardsResult  = (QuerySupportBanksResult)args.getSerializable("supportBanksTaskResult");

        //设置自动选中的银行卡
        verifyKey = bindCardInfo.getBankId();
        cardTypes = bindCardInfo.getCertTypeList();
        selectedCardType = cardTypes.get(0);

        String bankIconUrl = cardsResult.mHelpUrl;

        // init lists
        populateCardLists(cardsResult.mPayAgreement,cardsResult.mPrivacyAgreement,bindCardInfo);

        needSetPass = cardsResult.mNeedSetPass;

        needVerifyFace = cardsResult.mNeedVerifyFace;
        needVerifyPass = cardsResult.mNeedVerifyPass;
        // Comes from the server result and is separate from the isVerified() method, which reads
        // bindCardState.
        boolean isVerified = cardsResult.mIsVerify;
        String disableReason = cardsResult.mDisableReason;

        ArrayList<CardType> bankCardTypes = cardsResult.mBankCardTypes;
        // update UI
        getView().showCardTypes(bindCardInfo.getCardTypes(),disableReason,bankCardTypes);
        // The identity inputs are shown only for users who are not verified.
        if (!isVerified) {
            getView().showIdentityInputs();
        }
        getView().showBank(bindCardInfo);

        getView().showHelpAction(bankIconUrl);
    }

    @Override
    public ArrayList<Agreement> getDebitAgreements(){
        return debitCardList;
    }

    @Override
    public boolean isSetPassNeeded() {
        return needSetPass;
    }
    @Override
    public ArrayList<Agreement> getCreditAgreements(){
        return creditCardList;
    }

    /**
     * A successful upload moves straight to the bank-URL query; a failed upload only shows a toast
     * and no query is made.
     */
    private void doUploadFaceVerifyResult(VerifyRequest request) {
        WalletLogger.debug(LOG_TAG, "doUploadFaceVerifyResult");
        new FaceVerifyModel(getSession()).uploadFaceVerify(processId, request,
                new FaceVerifyModel.FaceVerifyCallback() {
                    @Override
                    public void onSuccess(FaceVerifyResult result) {

                        //取开通绑卡url
                        queryOpenBankUrl();
                    }

                    @Override
                    public void onError(int code, String description) {
                        WalletLogger.debug(LOG_TAG, "upload face verify result " + description);
                        AppUtils.showToast(getContext(), description, Toast.LENGTH_SHORT);
                    }
                });
    }
    /**
     * Stores the three values by position: the first as bankCardNo, the second as cardHolderName,
     * the third as idCardNo.
     */
    @Override
    public void setIdentity(String userName, String idCard,
                                  String cardType) {
        bankCardNo = userName;
        cardHolderName = idCard;
        idCardNo = cardType;
    }

    @Override
    public CertType getSelectedCertType() {
        return selectedCardType;
    }
    @Override
    public List<CertType> getCertTypes(){
        return cardTypes;
    }

    /**
     * Only changes the stored choice; nothing is requested until the next face-param or bank-URL
     * query reads it.
     */
    @Override
    public void selectCertType(CertType certType) {
        selectedCardType = certType;
    }
    @Override
    public void uploadFaceVerifyResult(VerifyRequest request) {
        WalletLogger.debug(LOG_TAG, "uploadFaceVerifyResult");
        doUploadFaceVerifyResult(request);
    }
    @Override
    public void startBindCallback(String callbackParams){
        WalletLogger.debug(LOG_TAG, "do BindCardCallback");
        // The loading dialog shows while the bind runs; both callback paths hide it again.
        getView().setLoadingShown(true);
        // A new task replaces the old one without cancelling it, so cancelBindCallback can only
        // cancel the latest.
        bindCardTask = new OneClickBindCallbackModel(getSession());
        bindCardTask.start(callbackParams, bindCardCallback);
    }

    public SelectCardTypePresenter() {
        super(SelectCardTypeContract.View.class);
    }
    /**
     * Records eventName with a reason entry only when reason is non-empty; otherwise the params
     * map is sent empty.
     */
    private void trackPartnerEvent(String eventName,String reason){
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(reason)) {
            params.put("reason", reason);
        }
        TrackingUtils.recordEvent(eventName, params);
    }
    /**
     * Both lists start with the pay agreement, even when it is null, then the privacy agreement
     * when present, then the bank's own agreements split by mBankType; getAgreements must not
     * return null. Example: pay P, no privacy, bank agreements A (DEBIT_CARD), B (CREDIT_CARD) and
     * C (another type) give debit [P, A] and credit [P, B], and C is dropped.
     */
    private void populateCardLists(Agreement payAggrement,Agreement privacyAgreement,SupportBank bindCardInfo){
        // Fresh lists on every call, so running onInit again does not append to the old ones.
        debitCardList = new ArrayList<>();
        creditCardList = new ArrayList<>();

        // add 支付协议, 隐私协议
        debitCardList.add(payAggrement);
        creditCardList.add(payAggrement);

        if (privacyAgreement != null){
            debitCardList.add(privacyAgreement);
            creditCardList.add(privacyAgreement);
        }
        ArrayList<Agreement> cardTypes = bindCardInfo.getAgreements();
        if (!cardTypes.isEmpty()){
            for (Agreement cardType : cardTypes){
                if ("DEBIT_CARD".equals(cardType.mBankType)){
                    debitCardList.add(cardType);
                } else if ("CREDIT_CARD".equals(cardType.mBankType)){
                    creditCardList.add(cardType);
                }
            }
        }
    }


}
