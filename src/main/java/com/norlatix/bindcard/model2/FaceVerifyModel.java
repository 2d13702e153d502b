/*
 * Handles a face-verification step in a bind-card process with two independent requests.
 * queryFaceVerifyParams fetches the parameters needed to start verification and sends the user's
 * name and ID encrypted. uploadFaceVerify sends the fields of a VerifyRequest as plain arguments.
 * Both report through a FaceVerifyCallback whose onError gets only the code and description. For
 * the upload, onSuccess is called with null, and only when the response's isSuccess() is true.
 */
package com.norlatix.bindcard.model2;

import com.lorvatix.mobile.messagecrypto.MessageCrypto;
import com.norlatix.bindcard.api.BindCardApi;
import com.norlatix.bindcard.model.FaceVerifyResult;
import com.norlatix.common.base.PresenterBase;
import com.norlatix.common.data.Params;
import com.norlatix.common.data.Session;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.WalletUtils;
import com.xiaomi.jr.verification.token.VerifyRequest;

/**
 * 做人脸识别验证
 */
public class FaceVerifyModel extends PresenterBase {

    private static final String LOG_TAG = "b";

    /**
     * Used only by queryFaceVerifyParams; uploadFaceVerify sends no encrypted payload. It is null
     * if creation failed in the constructor.
     */
    private MessageCrypto messageCrypto;

    public FaceVerifyModel(Session session) {
        super(session);
        try {
            messageCrypto = MessageCrypto.createInstance(getContext());
        } catch (com.lorvatix.mobile.messagecrypto.MessageCryptoException e) {
            // The failure is only logged, so the upload request still works without crypto.
            WalletLogger.debug(LOG_TAG, "init crypto failed", e);
        }
    }

    public interface FaceVerifyCallback {
        /**
         * 查询人脸识别参数成功
         * @param result 查询结果
         */
        void onSuccess(FaceVerifyResult result);

        /**
         * 失败
         */
        void onError(int errorCode, String errorDesc);
    }

    /**
     * 查询人脸识别所需的参数
     */
    public void queryFaceVerifyParams(
            final String processId, final String name, final String idCard,  String certType,
            final FaceVerifyCallback callback) {

        // Name and ID go into the encrypted payload. processId, certType and a fixed "1" are
        // passed as plain arguments.
        Params params = new Params();
        params.put("userName", name).put("idCard", idCard);
        retrofit2.Call<FaceVerifyResult> call =
                ServiceCache.getInstance(BindCardApi.class)
                        .callFaceVerify(
                                processId,
                                certType,
                                "1",
                                WalletUtils.getEncryptedInfo(
                                        getSession(), processId, params, messageCrypto));
        RxUtils.executeCall(
                call,
                new ApiCallback<FaceVerifyResult>(getContext()) {

                    @Override
                    protected void handleSuccess(FaceVerifyResult result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(LOG_TAG, "face verify params success");
                        if (callback != null) {
                            // The FaceVerifyResult is handed to the caller unchecked.
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable t) {
                        super.handleError(errorCode, errorDesc, t);
                        WalletLogger.debug(LOG_TAG, "face verify params failed : " + errorCode + " , " + errorDesc, t);
                        if (callback != null) {
                            // The throwable is logged above but not passed to the callback, which
                            // takes only the code and the description.
                            callback.onError(errorCode, errorDesc);
                        }
                    }
                });
    }

    /**
     * 上传人脸识别结果
     */
    public void uploadFaceVerify(
            final String processId, VerifyRequest request, final FaceVerifyCallback callback) {
        // request must be non-null. Its fields are read directly, including pass and sign, and no
        // encryption is applied in this method.
        retrofit2.Call<NorlatixResponse> call =
                ServiceCache.getInstance(BindCardApi.class)
                        .uploadFaceVerifyResult(
                                processId,
                                request.code,
                                request.desc,
                                request.partnerId,
                                request.data,
                                request.pass,
                                request.sign);
        RxUtils.executeCall(
                call,
                new ApiCallback<NorlatixResponse>(getContext()) {

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable t) {
                        super.handleError(errorCode, errorDesc, t);
                        WalletLogger.debug(LOG_TAG, "face verify upload failed : " + errorCode + " , " + errorDesc, t);
                        if (callback != null) {
                            // Upload failures reach the same onError as parameter-query failures,
                            // so a caller sharing one callback must track which request it
                            // started.
                            callback.onError(errorCode, errorDesc);
                        }
                    }

                    @Override
                    protected void handleSuccess(NorlatixResponse result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(LOG_TAG, "face verify upload success");
                        // A response that reaches handleSuccess but reports isSuccess() false
                        // calls neither onSuccess nor onError. This method then gives the caller
                        // no callback at all.
                        if (result.isSuccess() && callback != null) {
                            callback.onSuccess(null);
                        }

                    }
                });
    }
}
