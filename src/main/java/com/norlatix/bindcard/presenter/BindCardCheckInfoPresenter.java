/*
 * Drives the step where the user confirms identity and card details before a card is bound. onInit
 * loads the process id, the process type kept in session storage and the card check result, picks
 * a default certificate type and shows the card. submitCheckInfo then asks for the pay password,
 * runs checkBankCardInfo at once, or uploads ID info, depending on mIsPassSet and the stored
 * needPayPass flag. A passed check continues into the partner bind or to the SMS captcha, and the
 * three callback objects turn each outcome into view calls and tracking events. Results from the
 * password, SMS and UnionPay screens come back through handleResult.
 */
package com.norlatix.bindcard.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.bindcard.model.BankCardCheckResult;
import com.norlatix.bindcard.model.CertType;
import com.norlatix.bindcard.model.CheckBankCardResult;
import com.norlatix.bindcard.model.FetchBankCardInfoResult;
import com.norlatix.bindcard.model2.BindCardCheckModel;
import com.norlatix.bindcard.model2.BindCardModel;
import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.data.CardNumUtils;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.error.NetworkException;
import com.norlatix.common.task.BaseSubscriber;
import com.norlatix.common.task.DeviceInfoTask;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.BankCard;
import com.norlatix.wallet.error.IdentityNeedHelpStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindCardCheckInfoPresenter extends BasePresenter<BindCardCheckInfoContract.CheckInfoView>
        implements BindCardCheckInfoContract.CheckInfoPresenter, AutoSaveMarkers {
    private static final String TAG = "BindCardCheckInfoPre";
    private static final String ERROR_TAG = "Error_checkBankCardInfo";

    /**
     * Not saved with state. Set in onInit from the one-click cert type or the first supported
     * type, and changed by setIdCardType. It stays unset when neither source is present.
     */
    private CertType mCardType;
    /**
     * AutoSave fields survive state restore; mProcessId and mProcessType are reloaded in onInit
     * from arguments and session storage instead.
     */
    @AutoSave
    private CheckBankCardResult mCheckBankCardResult;
    @AutoSave
    private FetchBankCardInfoResult mFetchBankCardInfoResult;
    private String mProcessId;
    private String mProcessType;

    /**
     * These five fields hold the five submitCheckInfo arguments in order (mBindId holds realName,
     * mRealName holds idCard, and so on). handleResult passes them back to checkBankCardInfo in
     * that same order after the password screen.
     */
    @AutoSave
    private String mBindId;
    @AutoSave
    private String mRealName;
    @AutoSave
    private String mIdCard;
    @AutoSave
    private String mCardNumber;
    @AutoSave
    private String mMobileNo;

    private BindCardModel mPartnerService;
    private BindCardCheckModel mCheckCardService;

    /**
     * Each branch clears progress before updating the view and, except onSmsError, records a
     * partnerBindCardResult or error event.
     */
    private BindCardModel.BindCardCallback mPartnerCallback = new BindCardModel.BindCardCallback() {
        @Override
        public void onError(int errorCode, String errorDesc, Throwable error) {
            WalletLogger.debug(TAG, "bind card error, errorCode : "
                    + errorCode + " ; errorDesc : " + errorDesc);

            BindCardCheckInfoPresenter.this.getView().setProgress(false);
            BindCardCheckInfoPresenter.this.getView().handleError(errorCode, errorDesc, error);

            reportEvent("Error_partnerBindCard",
                    "[" + errorCode + "]" + errorDesc);
        }

        @Override
        public void onSmsError() {
            getView().setProgress(false);

            WalletLogger.debug(TAG, "onSmsError");
        }

        @Override
        public void onRetry() {
            WalletLogger.debug(TAG, "process expired");
            getView().setProgress(false);
            getView().showProcessExpired();

            reportEvent("partnerBindCardResult", "processExpired");
        }

        // Identity help is shown before finishing only when the server returned an entry. The
        // result bundle carries the card's bind id and the whole card.
        @Override
        public void onSuccess(BankCard card, Entry entry) {
            WalletLogger.debug(TAG, "bind card success");

            reportEvent("partnerBindCardResult", "bindCardSuccess");

            getView().setProgress(false);
            // show identity help
            if (entry != null) {
                getView().showIdentityHelp(entry);
            }

            Bundle result = new Bundle();
            result.putString("bindId", card.mBindId);
            result.putSerializable("bankCard", card);
            getView().finishWithResult(Activity.RESULT_OK, result);
        }

        @Override
        public void onUnionPayResult(String fontColor, String openUrl) {
            WalletLogger.debug(TAG, "need open union pay");
            getView().setProgress(false);
            getView().showUnionPay(fontColor, openUrl);

            reportEvent("partnerBindCardResult",
                    "openChinaUnion");
        }

        @Override
        public void onTailNum(String processId) {
            WalletLogger.debug(TAG, "need sms captcha");

            getView().setProgress(false);
            getView().showSmsCaptcha();

            reportEvent("partnerBindCardResult", "needSmsCaptcha");
        }
    };

    /**
     * A notice in the result stops the flow and leaves the next step to the view. With no notice,
     * continueBindCard runs while the progress shown by checkBankCardInfo stays on.
     */
    private BindCardCheckModel.CheckBankCardInfoCallback mCheckBankCardInfoCallback
            = new BindCardCheckModel.CheckBankCardInfoCallback() {
        @Override
        public void onSuccess(BankCardCheckResult result) {
            WalletLogger.debug(TAG, "check bank card info success");
            if (!TextUtils.isEmpty(result.mNotifyContent)) {
                getView().setProgress(false);
                getView().showNotice(result.mNotifyContent);
            } else {
                continueBindCard();
            }
        }

        @Override
        public void onError(int errorCode, String value, Throwable error) {
            WalletLogger.debug(TAG, "check bank card info failed . errorCode : "
                    + errorCode + " ; errorDesc : " + value);
            getView().setProgress(false);
            // The error is checked in order: a NetworkException is treated as an expired process,
            // an IdentityNeedHelpStatus gives a FAQ with its help entry, and any other error gives
            // either the age-limit message for 2010033 or a plain FAQ.
            if (error instanceof NetworkException) {
                WalletLogger.debug(TAG, "process expired");
                getView().showProcessExpired();

                reportEvent(ERROR_TAG, "processExpired");
            } else if (error instanceof IdentityNeedHelpStatus) {
                WalletLogger.debug(TAG, "identity need help");
                IdentityNeedHelpStatus status = (IdentityNeedHelpStatus) error;
                String desc = status.getDescription();
                Entry entry = status.getIdentityStatusEntry();
                getView().showFaq(desc, errorCode, entry);
                reportEvent(ERROR_TAG, "FAQ[" + errorCode + "] " + value);
            } else {
                if (errorCode == 2010033) {
                    WalletLogger.debug(TAG, "age limited");
                    getView().showAgeLimit(value);
                } else {
                    getView().showFaq(value, errorCode, null);
                }
                reportEvent(ERROR_TAG, "FAQ[" + errorCode + "] " + value);
            }
        }
    };

    /**
     * Both outcomes open the password screen with pwdExists false, matching the submitCheckInfo
     * branch taken when mIsPassSet is false.
     */
    private BindCardCheckModel.UploadIdInfoCallback mUploadIdInfoCallback
            = new BindCardCheckModel.UploadIdInfoCallback() {
        @Override
        public void onFailed() {
            getView().navigateToPassword(false);
        }

        @Override
        public void onSuccess() {
            getView().navigateToPassword(false);
        }
    };

    public BindCardCheckInfoPresenter() {
        super(BindCardCheckInfoContract.CheckInfoView.class);
    }

    /**
     * DeviceInfoTask runs on the io scheduler and its result is delivered on the main thread. The
     * second value of each pair becomes one line number, and an empty result shows nothing.
     */
    private void fetchLineNumbers() {
        DeviceInfoTask task = new DeviceInfoTask(getContext());
        rx.Observable.create(task).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DeviceInfoTask.Result>(getContext()) {

                    @Override
                    protected void onResult(DeviceInfoTask.Result result) {
                        WalletLogger.debug(TAG, "fetch line number, size: " + result.pairs.size());

                        if (result.pairs.isEmpty()) {
                            return;
                        }

                        List<String> lineNumbers = new ArrayList<String>();
                        for (int index = 0; index < result.pairs.size(); ++index) {
                            lineNumbers.add(result.pairs.get(index).second);
                        }
                        getView().showLineNumbers(lineNumbers);
                    }
                });
    }

    @Override
    public void continueBindCard() {
        // Only PARTNER_BANKCARD_CHOOSE goes on to the partner bind, keeping progress shown until
        // mPartnerCallback clears it. Every other process type goes to the SMS captcha.
        if (TextUtils.equals("PARTNER_BANKCARD_CHOOSE",
                mProcessType)) {
            mPartnerService.bindCard(mProcessId, mPartnerCallback);
        } else {
            getView().setProgress(false);
            getView().showSmsCaptcha();
        }
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);
        WalletLogger.debug(TAG, "handleResult requestCode : " + requestCode + " ; resultCode : " + resultCode);
        // Request 23 returns from the password screen and replays the saved check, 24 returns from
        // SMS and finishes with that screen's extras, and 25 retries the partner bind after
        // UnionPay. Non-OK results are only logged.
        if (requestCode == 23) {
            if (resultCode == Activity.RESULT_OK) {
                WalletLogger.debug(TAG, "set or check password success");
                reportEvent("partnerBindCardResult", "checkPwdSuccess_Normal");

                checkBankCardInfo(mBindId, mRealName, mIdCard, mCardNumber, mMobileNo);
            } else {
                WalletLogger.debug(TAG, "set or check password error resultCode : " + resultCode);
            }
        } else if (requestCode == 24) {
            if (resultCode == Activity.RESULT_OK) {
                getView().finishWithResult(resultCode, data.getExtras());
            } else {
                WalletLogger.debug(TAG, "check sms failed resultCode : " + resultCode);
            }
        } else if (requestCode == 25) {
            if (resultCode == Activity.RESULT_OK) {
                mPartnerService.bindCard(mProcessId, mPartnerCallback);
            } else {
                WalletLogger.debug(TAG, "open china union pay card failed , resultCode : " + resultCode);
            }
        }
    }

    @Override
    protected void onInit(Bundle savedState) {
        super.onInit(savedState);

        // The order matters: processId must be read first because it keys the session storage that
        // holds processType. The missing processId, processType or cardNumInfo throws before any
        // service is created or anything is shown.
        Bundle args = getArguments();
        mProcessId = args.getString("processId");
        if (TextUtils.isEmpty(mProcessId)) {
            throw new IllegalArgumentException(TAG + " processId can not be null");
        }
        mProcessType = getSession().getStorage().getString(mProcessId, "processType");
        if (TextUtils.isEmpty(mProcessType)) {
            throw new IllegalStateException("CheckBankCardInfo processType is null");
        }
        mCheckBankCardResult = (CheckBankCardResult) args.getSerializable("cardNumInfo");
        if (mCheckBankCardResult == null) {
            throw new IllegalArgumentException(TAG + "bank card info can not be null");
        }
        mCheckCardService = new BindCardCheckModel(getSession());
        mPartnerService = new BindCardModel(getSession());

        mFetchBankCardInfoResult = (FetchBankCardInfoResult) args.getSerializable("oneClickCardInfo");
        // When one-click data is present, its cert type is used and line numbers are never
        // fetched. Otherwise the first supported type is the default, and line numbers are fetched
        // only on MIUI.
        if (mFetchBankCardInfoResult != null) {
            WalletLogger.debug(TAG, "one click bind card check info");
            mCardType = mFetchBankCardInfoResult.mCertType;
        } else {
            WalletLogger.debug(TAG, "normal bind card check info" + ", isMiui : " + MiuiUtils.isMiui());
            ArrayList<CertType> supportedIdCardTypes = mCheckBankCardResult.mIDCardTypes;
            if (supportedIdCardTypes != null) {
                mCardType = supportedIdCardTypes.get(0);
            }

            if (MiuiUtils.isMiui()) {
                fetchLineNumbers();
            }
        }
        getView().showCardInfo(mCheckBankCardResult, mFetchBankCardInfoResult);
    }

    private void checkBankCardInfo(String realName, String idCard, String validDate, String cvv2, String mobile) {
        // Progress turns on here and is turned off by mCheckBankCardInfoCallback or, after a
        // continued bind, by mPartnerCallback.
        getView().setProgress(true);
        WalletLogger.debug(TAG, "checkBankCardInfo");

        // keyYear and keyMonth stay empty strings when no validity period is needed. When one is
        // needed, validDate must have at least two characters.
        String certType = mCardType.getCertType();
        String keyYear = "";
        String keyMonth = "";

        // When a validity period is needed, the validDate argument holds the expiry: first two
        // characters are the month, last two the year, e.g. "1226" gives month "12", year "26".
        if (mCheckBankCardResult.mBankCard.mNeedValidPeriod) {
            keyMonth = validDate.substring(0, 2);
            keyYear = validDate.substring(validDate.length() - 2);
        }
        mCheckCardService.checkBankCardInfo(mProcessId, realName, idCard, certType,
                cvv2, keyYear, keyMonth, mobile, mCheckBankCardInfoCallback);
    }

    private void uploadIdInfo(String idNo, String mobile) {
        WalletLogger.debug(TAG, "uploadIdInfo");
        String certType = mCardType.getCertType();
        // Only the IC cert type gets ID-card formatting, while the mobile number is always
        // formatted. Unlike checkBankCardInfo, this path does not show progress.
        if ("IC".equals(certType)) {
            idNo = CardNumUtils.format(idNo, CardNumUtils.CardType.TYPE_ID_CARD);
        }

        mobile = CardNumUtils.format(mobile, CardNumUtils.CardType.TYPE_PHONE);

        mCheckCardService.uploadIdInfo(mProcessId, idNo, certType, mobile, mUploadIdInfoCallback);
    }

    @Override
    public CertType getIdCardType() {
        return mCardType;
    }

    @Override
    public void submitOneClick(String validDate, String cvv2) {
        // Reads the name, ID and mobile from mFetchBankCardInfoResult, so it works only when
        // onInit received oneClickCardInfo.
        submitCheckInfo(mFetchBankCardInfoResult.mOneClickRealName,
                mFetchBankCardInfoResult.mOneClickIdCard, validDate,
                cvv2, mFetchBankCardInfoResult.mOneClickMobileNo);
    }

    @Override
    public void submitCheckInfo(String realName, String idCard, String validDate, String cvv2, String mobileNo) {
        mBindId = realName;
        mRealName = idCard;
        mIdCard = validDate;
        mCardNumber = cvv2;
        mMobileNo = mobileNo;

        // needPayPass defaults to true when storage has no value. The password screen then returns
        // as request 23, and handleResult runs the same check from the saved fields.
        if (mCheckBankCardResult.mIsPassSet) {
            boolean needCheckPayPass = getSession().getStorage().getBoolean(
                    mProcessId, "needPayPass", true);
            WalletLogger.debug(TAG, "handleNext needCheckPayPass : " + needCheckPayPass);
            if (needCheckPayPass) {
                getView().navigateToPassword(true);
            } else {
                checkBankCardInfo(realName, idCard, validDate, cvv2, mobileNo);
            }
        } else {
            uploadIdInfo(idCard, mobileNo);
        }
    }

    private void reportEvent(String eventId, String reason) {
        Map<String, String> info = new HashMap<String, String>();
        // An empty or null reason leaves the map empty rather than storing a blank reason.
        if (!TextUtils.isEmpty(reason)) {
            info.put("reason", reason);
        }

        TrackingUtils.recordEvent(eventId, info);
    }

    @Override
    public List<CertType> getIdCardTypes() {
        // Returns the list held in the card check result rather than a new one, so changes to it
        // show up in that result.
        return mCheckBankCardResult.mIDCardTypes;
    }

    @Override
    public void setIdCardType(CertType idCardType) {
        mCardType = idCardType;
    }
}
