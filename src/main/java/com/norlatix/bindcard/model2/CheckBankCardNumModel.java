/*
 * Sends a bank card number, encrypted, to the card-type query endpoint for a process. It returns
 * the server result together with the number the caller passed in. A MessageCrypto is created once
 * per model. The call is built and encrypted immediately within checkBankCardNum, before RxUtils
 * executes it, and the outcome goes to the callback after the base ApiCallback handling.
 */
package com.norlatix.bindcard.model2;

import com.lorvatix.mobile.messagecrypto.MessageCrypto;
import com.norlatix.bindcard.api.BindCardApi;
import com.norlatix.bindcard.model.CheckBankCardResult;
import com.norlatix.common.base.PresenterBase;
import com.norlatix.common.data.Params;
import com.norlatix.common.data.Session;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.WalletUtils;

/**
 * 查询银行卡类型
 */
public class CheckBankCardNumModel extends PresenterBase {

    private static final String LOG_TAG = "CheckBankCardNumModel";

    /**
     * Stays null if creation fails in the constructor. getEncryptedInfo then still receives that
     * null.
     */
    private MessageCrypto messageCrypto;

    public CheckBankCardNumModel(Session session) {
        super(session);
        try {
            messageCrypto = MessageCrypto.createInstance(getContext());
        } catch (com.lorvatix.mobile.messagecrypto.MessageCryptoException e) {
            // Only logged, so the model is still constructed when crypto initialisation fails.
            WalletLogger.debug(LOG_TAG, "init crypto failed", e);
        }
    }

    public interface CheckBankCardNumCallback {
        /**
         * 查询成功
         */
        void onSuccess(String cardNo, CheckBankCardResult result);

        /**
         * 失败
         */
        void onError(int errorCode, String errorDesc, Throwable t);
    }

    /**
     * 查询银行卡返回可支持的卡类型
     */
    public void checkBankCardNum(
            final String processId,
            final String bankCardNo,
            String bizType,
            final CheckBankCardNumCallback callback) {
        WalletLogger.debug(LOG_TAG, "start check bank card no");
        Params params = new Params();
        // Only the card number goes into the encrypted payload. processId and bizType are sent as
        // plain arguments.
        params.put("cardNo", bankCardNo);
        retrofit2.Call<CheckBankCardResult> call =
                ServiceCache.getInstance(BindCardApi.class)
                        .queryCardType(
                                true,
                                processId,
                                bizType,
                                WalletUtils.getEncryptedInfo(
                                        getSession(), processId, params, messageCrypto));
        RxUtils.executeCall(
                call,
                new ApiCallback<CheckBankCardResult>(getContext()) {

                    @Override
                    protected void handleSuccess(CheckBankCardResult result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(LOG_TAG, "check bank card number success");
                        // The requested number is returned next to the result so the caller can
                        // match the result to the number it asked about. The callback has no null
                        // check, so callers must pass a non-null one.
                        callback.onSuccess(bankCardNo, result);
                    }

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable t) {
                        super.handleError(errorCode, errorDesc, t);
                        WalletLogger.debug(LOG_TAG, "check bank card number failed " + errorCode + " ; " + errorDesc, t);
                        // The callback is dereferenced here without a guard as well, so a null
                        // callback throws on the error path too.
                        callback.onError(errorCode, errorDesc, t);
                    }
                });
    }

}
