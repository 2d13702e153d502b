/*
 * Presenter for the screen where the user enters a bank card number to bind. onInit reads the
 * arguments, picks the input hint from NFC state, and starts an identity check and a
 * supported-bank query, whose callbacks report back to the view. A card number can come from an
 * NFC read through smartCardReader or from an activity result (shown in the view), or from
 * setCardNo. setCardNo formats and validates it before the backend check, whose success navigates
 * on to identity verification. processId keys every store read and backend call, and the view's
 * progress flags 31 (identity check) and 32 (card check) are each turned on and later off by
 * different methods. initSmartCardReader must run before NFC tags arrive.
 */
package com.norlatix.bindcard.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lorvatix.mobile.messagecrypto.MessageCrypto;
import com.norlatix.bindcard.R;
import com.norlatix.bindcard.api.BindCardApi;
import com.norlatix.bindcard.model.BankInfoResult;
import com.norlatix.bindcard.model.CheckBankCardResult;
import com.norlatix.bindcard.model.QuerySupportBanksResult;
import com.norlatix.bindcard.model2.CheckBankCardNumModel;
import com.norlatix.bindcard.model2.SupportBanksModel;
import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.base.PresentedView;
import com.norlatix.common.data.CardNumUtils;
import com.norlatix.common.data.Params;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.api.RealNameTask;
import com.norlatix.wallet.api.WalletUtils;
import com.norlatix.wallet.identity.IdentityVerifier;
import com.dalmedor.smartcard.handler.BankCardHandler;
import com.dalmedor.smartcard.handler.SmartCardReader;

import java.util.HashMap;
import java.util.Map;

public class InputCardNumPresenter
        extends BasePresenter<BindCardContract.BindCardView>
        implements BindCardContract.BindCardPresenter, AutoSaveMarkers {

    private static final String TAG = "BindCardInputCardNumPre";

    /**
     * Comma-joined type filter passed unchanged to every supported-bank query.
     */
    private static final String SUPPORT_BANK_TYPES = "1,2";

    /**
     * Shared event name for all four identity-check outcomes; each outcome is told apart only by
     * its reason string.
     */
    private static final String EVENT_CHECK_IDENTITY = "checkIdentityVerifyResult";

    /**
     * Set in onInit, which throws if it is empty, so every later method can rely on a non-empty
     * value.
     */
    @AutoSaveMarkers.AutoSave
    private String processId;

    @AutoSave
    private String supportBankUrl;

    /**
     * Optional argument; may be null, and is passed as is to both the supported-bank query and the
     * card-number check.
     */
    @AutoSave
    private String couponId;

    private SmartCardReader smartCardReader;

    private MessageCrypto messageCrypto;

    /**
     * Set once in onInit; besides choosing the first hint, it stops the identity-success callback
     * from replacing the NFC hint with the real-name hint.
     */
    @AutoSave
    private boolean nfcEnabled;

    /**
     * Completion handler for NFC reads; it only fills the view with the number and does no format
     * or Luhn-style validation, which still happens later in setCardNo.
     */
    private SmartCardReader.SmartCardReaderListener smartCardListener
            = new SmartCardReader.SmartCardReaderListener() {
        @Override
        public void onStartHandleTag() {

        }

        @Override
        public void onCompleteHandle(Bundle data) {
            WalletLogger.debug(TAG, "smart completeHandle");
            if (null == data) {
                WalletLogger.debug(TAG, "smart card data is null");
                return;
            }
            // Bundle.getBoolean yields false for a missing key, so a result bundle without
            // "success" takes the failure branch.
            boolean isSuccess = data.getBoolean("success");
            if (isSuccess) {
                String cardNum = data.getString("account_num");
                // isDigitsOnly rejects separators, so an account number such as "1234 5678" is
                // logged as invalid instead of shown.
                if (!TextUtils.isEmpty(cardNum) && TextUtils.isDigitsOnly(cardNum)) {
                    getView().showCardNo(cardNum);
                    trackAction("nfcReadCardSuccess");
                } else {
                    WalletLogger.debug(TAG, "bank card number invalid, "
                            + "is null ? " + TextUtils.isEmpty(cardNum));
                }
            } else {
                WalletLogger.debug(TAG, "handle smart card failed");
            }
        }
    };

    private IdentityVerifier identityVerifier;

    /**
     * Every outcome clears progress flag 31, which checkIdentity set; only onFailure shows a
     * dialog, and onPartnerFailure ignores its retry, continue and result arguments apart from
     * tracking.
     */
    private IdentityVerifier.VerifyCallback identityVerifyCallback
            = new IdentityVerifier.VerifyCallback() {
        @Override
        public void onSuccess(RealNameTask realNameTask) {
            Log.v(TAG, "check identity success");
            // The hint changes only when a real name came back and NFC is off; otherwise the hint
            // chosen in onInit stays.
            if (!TextUtils.isEmpty(realNameTask.mRealName) && !nfcEnabled){
                getView().showHint(getContext().getResources().getString(
                        R.string.norlatix_bind_card_bank_card_number_hint_identified,
                        realNameTask.mRealName));
            }
            trackEventWithReason(EVENT_CHECK_IDENTITY,  "verifySuccess");
            getView().handleProgress(31, false);
        }

        @Override
        public void onPartnerFailure(boolean forceRetry, boolean forceContinue, String resultCode,
                                     String resultMessage) {
            trackEventWithReason(EVENT_CHECK_IDENTITY,  "needIdentity");
            getView().handleProgress(31, false);
        }

        @Override
        public void onFailure(String resultCode, String resultMessage) {
            Log.v(TAG, "verify identity failed");
            getView().showVerifyFailedDialog(processId, resultCode, resultMessage);
            trackEventWithReason(EVENT_CHECK_IDENTITY,  "verifyIdentityFailed");
            getView().handleProgress(31, false);
        }

        @Override
        public void onError(int errorCode, String errorDesc, Throwable throwable) {
            Log.v(TAG, "check identity error, errorDesc: " + errorDesc, throwable);
            getView().handleError(errorCode, errorDesc, throwable);
            // The reason packs code and text together, e.g. code 500 with "timeout" becomes
            // "[500]timeout".
            trackEventWithReason("Error_checkIdentityVerify",  "[" + errorCode + "]" + errorDesc);
            getView().handleProgress(31, false);
        }
    };

    private CheckBankCardNumModel bankCardNumChecker;

    /**
     * On success the screen moves on without clearing progress flag 32; only the error path turns
     * it off.
     */
    private CheckBankCardNumModel.CheckBankCardNumCallback bankCardNumCallback
            = new CheckBankCardNumModel.CheckBankCardNumCallback() {
        @Override
        public void onSuccess(String cardNum, CheckBankCardResult result) {
            Log.v(TAG, "check bank card number success");
            getView().navigateToIdentityVerify(processId, result);
            trackAction("checkBankCardNumSuccess");
        }

        @Override
        public void onError(int errorCode, String errorDesc, Throwable throwable) {
            Log.v(TAG, "check bank card number error, errorDesc: " + errorDesc, throwable);
            getView().showError(errorDesc);
            trackEventWithReason("Error_checkBankCardNum",  "[" + errorCode + "]" + errorDesc);
            getView().handleProgress(32, false);
        }
    };

    public InputCardNumPresenter() {
        super(BindCardContract.BindCardView.class);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // A failed crypto init is only logged, so messageCrypto can stay null and is passed that
        // way to getEncryptedInfo in checkCardType.
        try {
            messageCrypto = MessageCrypto.createInstance(getContext());
        } catch (com.lorvatix.mobile.messagecrypto.MessageCryptoException e) {
            WalletLogger.debug(TAG, "init crypto failed", e);
        }

        WalletLogger.debug(TAG, "onInit savedState == null ? " + (savedInstanceState == null));
        Bundle args = getArguments();
        // Missing arguments or processId abort initialisation with an exception rather than
        // leaving the presenter half set up.
        if (args == null) {
            WalletLogger.debug(TAG, "argument is null");
            throw new IllegalArgumentException("argument is null");
        }

        processId = args.getString("processId");
        if (TextUtils.isEmpty(processId)) {
            WalletLogger.debug(TAG, "processId is null");
            throw new IllegalArgumentException("processId is null");
        }

        couponId = args.getString("couponId");

        nfcEnabled = isNfcAvailable(getContext());
        if (nfcEnabled) {
            getView().showHint(getContext().getResources().getString(
                    R.string.norlatix_bind_card_bank_card_number_hint_nfc));
        } else {
            getView().showHint(getContext().getResources().getString(
                    R.string.norlatix_bind_card_bank_card_number_hint));
        }

        // Starts the asynchronous identity check before the supported-bank query; both run at once
        // and report through their own callbacks.
        checkIdentity();

        // Outside installment pay the query gets amount 0 and an empty bank id; for installment
        // pay both are taken from the arguments.
        int amount = 0;
        String bankId = "";
        if (ProcessInfo.isInstallmentPay(getSession().getStore()
                        .getStoredString(processId, "processType"))) {
            amount = args.getInt("installmentTerm");
            bankId = args.getString("bankId");
        }

        querySupportBanks(couponId, bankId, amount);

        trackAction("onInit");
    }

    @Override
    protected void onResume(PresentedView presentedView) {
        super.onResume(presentedView);
        trackAction("resume");
        // smartCardReader exists only after initSmartCardReader, so until then resume, pause and
        // release do nothing with it.
        if (null != smartCardReader) {
            smartCardReader.startPoll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        trackAction("pause");
        if (null != smartCardReader) {
            smartCardReader.stopPoll();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (null != smartCardReader) {
            smartCardReader.shutdown();
        }
    }

    @Override
    public void initSmartCardReader(Activity activity) {
        WalletLogger.debug(TAG, "initSmartCardReader");
        // Each call builds a new reader, registers the bank-card handler and this presenter's
        // listener, and replaces the field that resume, pause, release and onNfcTag use.
        smartCardReader = new SmartCardReader(activity);
        smartCardReader.addSmartCardHandler(new BankCardHandler());
        smartCardReader.setListener(smartCardListener);
    }

    @Override
    public void setCardNo(String cardNo) {
        // Flag 32 is turned on before validation, so the invalid branch has to turn it off again;
        // the valid branch leaves that to bankCardNumCallback.
        getView().handleProgress(32, true);
        // The formatted value, not the raw input, is both validated and sent to the backend check.
        String formattedCardNo = CardNumUtils.formatCardNumber(cardNo,
                CardNumUtils.CardType.TYPE_BANK_CARD);
        if (CardNumUtils.isValidCardNumber(formattedCardNo,
                CardNumUtils.CardType.TYPE_BANK_CARD)) {
            WalletLogger.debug(TAG, "card num is valid");
            trackEventWithReason("reason",  "bindStart_Normal");
            checkCardNumber(formattedCardNo);
        } else {
            WalletLogger.debug(TAG, "card num is invalid");
            getView().handleProgress(32, false);
            getView().showError(getContext().getResources().getString(
                    R.string.norlatix_bind_card_bank_card_number_err_msg));
        }
    }

    /**
     * Returns the cached supportBankUrl; on the first call it is moved out of the process store,
     * so later calls depend on the saved field.
     */
    @Override
    public String getSupportBankUrl() {
        // If the store holds no URL, the field stays empty and the next call reads the store
        // again, which by then holds null.
        if (TextUtils.isEmpty(supportBankUrl)) {
            // read the url from the process store once, then remove it there
            supportBankUrl = getSession().getStore().getStoredString(processId, "supportBankUrl");
            getSession().getStore().put(processId, "supportBankUrl", null);
        }

        return supportBankUrl;
    }

    @Override
    public String getProcessId() {
        return processId;
    }

    /**
     * encryptData is sent as the cardNo parameter; success shows the bank icon and "name | type"
     * through showCardType, and failure is only logged.
     */
    @Override
    public void checkCardType(String encryptData) {
        WalletLogger.debug(TAG, "checkCardType called");
        Params params = new Params();
        params.put("cardNo", (Object) encryptData);
        // The single cardNo parameter is wrapped by WalletUtils.getEncryptedInfo with the session,
        // processId and messageCrypto before the call is executed through RxUtils.
        RxUtils.executeCall(ServiceCache.getInstance(BindCardApi.class)
                .queryCardInfo(
                        WalletUtils.getEncryptedInfo(getSession(), processId, params, messageCrypto)),
                new ApiCallback<BankInfoResult>(getContext()) {
                    @Override
                    protected void handleSuccess(BankInfoResult data) {
                        // The base ApiCallback handlers run first in both success and error paths
                        // before the screen-specific handling.
                        super.handleSuccess(data);
                        WalletLogger.debug(TAG, "query checkCardType success");
                        // The label joins bank name and card type, e.g. "Bank A" and "Debit" give
                        // "Bank A | Debit".
                        getView().showCardType(data.mBankIconUrl, data.mName
                                + " | " + data.mType);
                    }
                    @Override
                    protected void handleError(int code, String desc, Throwable throwable) {
                        super.handleError(code, desc, throwable);
                        WalletLogger.debug(TAG, "query checkCardType failed : " + desc, throwable);
                    }
                });
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);

        // Request 27 shows the "result" extra as the card number and ignores an empty one;
        // requests 22 and 29 close the screen with the returned extras only on RESULT_OK,
        // otherwise they just log.
        if (requestCode == 27) {
            WalletLogger.debug(TAG, "handleResult, return from ocr resultCode : " + resultCode);

            if (resultCode == Activity.RESULT_OK) {
                // The recognised number goes to the view without the digit check used for NFC
                // reads.
                String cardNumber = data.getExtras().getString("result");
                if (!TextUtils.isEmpty(cardNumber)) {
                    WalletLogger.debug(TAG, "recognizeCardNumberSuccess");

                    getView().showCardNo(cardNumber);
                    trackAction("recognizeCardNumberSuccess");
                }
            }
        } else if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                WalletLogger.debug(TAG, "bind card success");
                getView().finishWithResult(resultCode, data.getExtras());
            } else {
                WalletLogger.debug(TAG, "bind card failed resultCode : " + resultCode);
            }
        }  else if (requestCode == 29) {
            if (resultCode == Activity.RESULT_OK) {
                WalletLogger.debug(TAG, "one click bind card success");
                getView().finishWithResult(resultCode, data.getExtras());
            } else {
                WalletLogger.debug(TAG, "one click bind card failed : " + resultCode);
            }
        }
    }

    @Override
    public void onNfcTag(Tag tag) {
        // The tag is handed to smartCardReader without checking that initSmartCardReader created
        // it.
        if (null != tag) {
            smartCardReader.handleTag(tag);
        }
    }


    private void checkCardNumber(String cardNumber) {
        WalletLogger.debug(TAG, "checkCardNumber");
        // The checker is built on first use and reused; every check reports to the same
        // bankCardNumCallback, which uses the current processId.
        if (null == bankCardNumChecker) {
            bankCardNumChecker = new CheckBankCardNumModel(getSession());
        }
        bankCardNumChecker.checkBankCardNum(processId, cardNumber, couponId, bankCardNumCallback);
        trackAction("startCheckBankCardNumber");
    }

    private void checkIdentity() {
        WalletLogger.debug(TAG, "checkIdentity");
        // Progress flag 31 is set here and cleared by whichever identityVerifyCallback method
        // runs.
        getView().handleProgress(31, true);
        // The verifier is created lazily and kept, so repeated checks share one instance.
        if (identityVerifier == null) {
            identityVerifier = new IdentityVerifier(getSession());
        }
        identityVerifier.verifyIdentity(processId, identityVerifyCallback);
        trackAction("startCheckIdentityVerify");
    }

    private void trackAction(String action) {
        trackEventWithReason(action, null);
    }

    /**
     * All events go under the "bindCard" category; a null or empty reason sends an empty map,
     * which is how trackAction records plain actions.
     */
    private void trackEventWithReason(String event, String reason) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(reason)) {
            params.put("reason", reason);
        }
        TrackingUtils.recordEvent("bindCard", event, params);
    }

    /**
     * The bankName parameter receives the bank id read in onInit; a new SupportBanksModel is made
     * on each call.
     */
    private void querySupportBanks( String couponId, String bankName, int amount) {
        WalletLogger.debug(TAG, "start query support banks");
        new SupportBanksModel(getSession()).querySupportBanks(processId, SUPPORT_BANK_TYPES,
                bankName, couponId, amount, new SupportBanksModel.SupportBanksCallback() {
                    @Override
                    public void onSuccess(QuerySupportBanksResult result) {
                        WalletLogger.debug(TAG, "query support banks success");
                        getView().showBankInfo(result);
                    }

                    @Override
                    public void onFailed(int errCode, String errDesc, Throwable throwable) {
                        WalletLogger.debug(TAG, "query support banks failed code : " + errCode
                                + " ; desc : " + errDesc, throwable);
                        // Failure still calls showBankInfo, with null, so the view must accept a
                        // null result.
                        getView().showBankInfo(null);
                    }
                });
    }

    /**
     * Returns true only when an adapter exists and is enabled; a null context, missing adapter,
     * disabled adapter or any exception gives false.
     */
    private boolean isNfcAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            NfcManager nm = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
            NfcAdapter nfcAdapter = nm.getDefaultAdapter();
            StringBuilder builder = new StringBuilder();
            // The log text records both checks, e.g. an adapter present but off logs "device
            // support nfc ; nfc is close".
            builder.append(null == nfcAdapter ? "device not support nfc" : "device support nfc ; ");
            if (null != nfcAdapter) {
                builder.append(nfcAdapter.isEnabled() ? " nfc is open" : "nfc is close");
            }
            WalletLogger.debug(TAG, builder.toString());
            return nfcAdapter != null && nfcAdapter.isEnabled();
        } catch (Exception e) {
            WalletLogger.error(TAG, e.getMessage());
            return false;
        }
    }
}
