/*
 * Asks the server, through signOneClickBind, for the bank URL to open for a one-click bind, given
 * the process, identity and card details. The name and ID number are encrypted with a
 * MessageCrypto created in the constructor. The call is built at once and run by RxUtils. The
 * CallBankUrlResult, or the error code, description and cause, is passed to the optional callback
 * after the base ApiCallback handling.
 */
package com.norlatix.bindcard.model2;

import com.lorvatix.mobile.messagecrypto.MessageCrypto;
import com.norlatix.bindcard.api.BindCardApi;
import com.norlatix.bindcard.model.CallBankUrlResult;
import com.norlatix.common.base.PresenterBase;
import com.norlatix.common.data.Params;
import com.norlatix.common.data.Session;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.WalletUtils;

/**
 * 查询绑卡跳转的银行URL
 */
public class OpenBankUrlModel extends PresenterBase {

    private static final String LOG_TAG = "BindCardQueryOpenBankUrlModel";

    /**
     * Stays null if creation fails in the constructor. getEncryptedInfo still receives it.
     */
    private MessageCrypto messageCrypto;

    public OpenBankUrlModel(Session session) {
        super(session);

        try {
            messageCrypto = MessageCrypto.createInstance(getContext());
        } catch (com.lorvatix.mobile.messagecrypto.MessageCryptoException e) {
            // The failure is only logged, so construction still succeeds.
            WalletLogger.debug(LOG_TAG, "init crypto failed", e);
        }
    }

    public interface OpenBankUrlCallback {
        /**
         * 成功回调
         */
        void onSuccess(CallBankUrlResult result);

        /**
         * 失败
         */
        void onFailed(int errorCode, String errorDesc, Throwable t);
    }

    /**
     * 查询跳转的银行URL
     */
    public void queryOpenBankUrl(
            final String processId,
            final String userName,
            final String idCard,
            final String certType,
            String bankId,
            String cardType,
            final OpenBankUrlCallback callback) {

        Params params = new Params();
        // Name and ID are encrypted; certificate type, bank id and card type travel as plain
        // arguments.
        params.put("userName", userName).put("idCard", idCard);
        // bankId and cardType need no final modifier because only this call uses them; the
        // anonymous callback below does not capture them.
        retrofit2.Call<CallBankUrlResult> call =
                ServiceCache.getInstance(BindCardApi.class)
                        .signOneClickBind(
                                processId,
                                certType,
                                bankId,
                                cardType,
                                WalletUtils.getEncryptedInfo(
                                        getSession(), processId, params, messageCrypto));
        RxUtils.executeCall(
                call,
                new ApiCallback<CallBankUrlResult>(getContext()) {

                    @Override
                    protected void handleSuccess(CallBankUrlResult result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(LOG_TAG, "query open bank url success");
                        // The whole result goes to the callback; this model checks none of its
                        // fields.
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable t) {
                        super.handleError(errorCode, errorDesc, t);
                        WalletLogger.debug(LOG_TAG, "query open bank url failed : " + errorCode + " , " + errorDesc, t);
                        if (callback != null) {
                            // The error code, the description and the cause are all forwarded, so
                            // callers can inspect the original throwable.
                            callback.onFailed(errorCode, errorDesc, t);
                        }
                    }
                });
    }
}
