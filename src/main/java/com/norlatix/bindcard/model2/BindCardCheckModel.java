/*
 * Sends identity and bank card verification data for a bind-card process to the server and
 * encrypts the sensitive fields. Each call builds a Params map and passes it, together with the
 * session, the process id and a shared MessageCrypto, to WalletUtils.getEncryptedInfo. The result
 * is sent through BindCardApi. Outcomes reach the caller's callback only after the base
 * ApiCallback handling has run. uploadIdInfo builds its call right away. checkBankCardInfo builds
 * its call inside an ApiRequest, so the per-process values in session storage are read only when
 * that request is created.
 */
package com.norlatix.bindcard.model2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvatix.mobile.messagecrypto.MessageCrypto;
import com.norlatix.bindcard.api.BindCardApi;
import com.norlatix.bindcard.model.BankCardCheckResult;
import com.norlatix.common.base.PresenterBase;
import com.norlatix.common.data.Params;
import com.norlatix.common.data.Session;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ApiRequest;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.WalletUtils;

/**
 * 检查绑卡信息
 */
public class BindCardCheckModel extends PresenterBase {
    private static final String LOG_TAG = "BindCardCheckInfoModel";

    /**
     * Created once in the constructor and shared by both requests. It stays null if creation
     * fails, and that null is still passed to getEncryptedInfo.
     */
    private MessageCrypto messageCrypto;

    public BindCardCheckModel(Session s) {
        super(s);

        try {
            messageCrypto = MessageCrypto.createInstance(getContext());
        } catch (com.lorvatix.mobile.messagecrypto.MessageCryptoException e) {
            // The failure is only logged, so the model is still constructed and usable without a
            // crypto instance.
            WalletLogger.debug(LOG_TAG, "init crypto failed", e);
        }
    }

    public interface UploadIdInfoCallback {
        /**
         * 上传身份信息成功
         */
        void onSuccess();

        /**
         * 上传身份信息失败
         */
        void onFailed();
    }

    /**
     * 上传用户身份信息
     */
    public void uploadIdInfo(
            String processId,
            String cardId,
            String certType,
            String mobileNum,
            final UploadIdInfoCallback callback) {
        WalletLogger.debug(LOG_TAG, "start upload id info");

        // Identity card and mobile number go into the encrypted payload; the certificate type is
        // sent as a separate argument.
        Params params = new Params();
        params.put("idCard", cardId).put("mobileNo", mobileNum);
        // The call, including the encrypted payload, is built within this method before RxUtils
        // executes it. Only certType and processId travel outside the encryption.
        retrofit2.Call<NorlatixResponse> call =
                ServiceCache.getInstance(BindCardApi.class)
                        .saveIdInfo(
                                processId,
                                certType,
                                WalletUtils.getEncryptedInfo(
                                        getSession(), processId, params, messageCrypto));
        RxUtils.executeCall(
                call,
                new ApiCallback<NorlatixResponse>(getContext()) {

                    @Override
                    protected void handleSuccess(NorlatixResponse result) {
                        // Base handling runs before the caller is notified. A null callback is
                        // allowed, and then the outcome is only logged.
                        super.handleSuccess(result);
                        WalletLogger.debug(LOG_TAG, "upload id info success");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable t) {
                        super.handleError(errorCode, errorDesc, t);
                        WalletLogger.debug(LOG_TAG, "upload id info failed, error " + errorCode + " ; " + errorDesc, t);
                        // onFailed receives no code or description, so a caller learns only that
                        // the upload failed. The details exist only in the log line above.
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                });
    }

    /**
     * onSuccess receives the server check result; onError receives the raw code, description and
     * cause.
     */
    public interface CheckBankCardInfoCallback {
        /**
         * 检查银行卡信息成功
         */
        void onSuccess(BankCardCheckResult result);

        /**
         * 检查银行卡信息失败
         */
        void onError(int errorCode, String errorDesc, Throwable t);
    }

    /**
     * 检查银行卡信息
     *
     * @param priPhone  银行预留手机号
     */
    public void checkBankCardInfo(
            final String processId,
            final String userName,
            final String cardId,
            final String certType,
            final String cvc,
            final String cardValidYear,
            final String cardValidMonth,
            final String priPhone,
            final CheckBankCardInfoCallback callback) {
        WalletLogger.debug(LOG_TAG, "start check bank card info");
        // The call is built in createCall rather than up front, so the storage reads and the
        // encryption below happen when the factory asks for the call, not when this method is
        // entered.
        RxUtils.executeFactory(new ApiRequest<BankCardCheckResult>() {

            @NonNull
            @Override
            public retrofit2.Call<BankCardCheckResult> createCall() throws PaymentException {
                String validMonth = cardValidMonth;
                String validYear = cardValidYear;
                // The expiry is sent as a pair or not at all. If either part is empty, both become
                // empty strings. For example, month "08" with year "" sends "" and "".
                if (TextUtils.isEmpty(cardValidMonth) || TextUtils.isEmpty(cardValidYear)) {
                    validMonth = "";
                    validYear = "";
                }
                // retainActId comes from per-process storage. It is blanked when the process is
                // flagged isTermPay or when nothing is stored, so the API receives "" instead of
                // null. BindCardModel applies the same rule.
                String retainActId = getSession().getStorage().getString(processId, "retainActId");
                if (getSession().getStorage().getBoolean(processId, "isTermPay") || retainActId == null) {
                    retainActId = "";
                }

                // Name, ID, CVV, phone and expiry go only inside the encrypted payload; the
                // certificate type is sent separately.
                Params params = new Params();
                // Six values go into the encrypted payload: name, ID, CVV, phone, and expiry month
                // and year. The expiry values are the possibly blanked copies, not the raw
                // arguments.
                params.put("realName", userName)
                        .put("idCard", cardId)
                        .put("cvv2", cvc)
                        .put("mobileNo", priPhone)
                        .put("validMonth", validMonth)
                        .put("validYear", validYear);
                // processId, certType and retainActId are passed in plain form next to the
                // encrypted blob.
                return ServiceCache.getInstance(BindCardApi.class)
                        .checkBankCard(
                                processId,
                                certType,
                                retainActId,
                                WalletUtils.getEncryptedInfo(
                                        getSession(), processId, params, messageCrypto));
            }
        }, new ApiCallback<BankCardCheckResult>(getContext()) {

            @Override
            protected void handleSuccess(BankCardCheckResult result) {
                super.handleSuccess(result);
                WalletLogger.debug(LOG_TAG, "check bank card info success");
                // The server result is handed over as received; no field is checked here.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable t) {
                super.handleError(errorCode, errorDesc, t);
                // Base handling runs first. notifyError then logs the failure and forwards the
                // code, the description and the cause unchanged.
                notifyError(errorCode, errorDesc, t);
            }

            // The null check lets callers pass no callback and still get logging.
            private void notifyError(int errorCode, String errorDesc, Throwable t) {
                WalletLogger.debug(LOG_TAG, "check bank card info failed errorCode : " + errorCode + " ; errorDesc : " + errorDesc, t);
                if (callback != null) {
                    callback.onError(errorCode, errorDesc, t);
                }

            }
        });
    }
}
