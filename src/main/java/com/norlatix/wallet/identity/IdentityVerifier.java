/*
 * Requests real-name identity info for a process and reports the outcome through a VerifyCallback.
 * A plain success, and also an error that still carries a RealNameTask, both reach onSuccess. An
 * error with a throwable goes to IdentityErrorHandler. Its two registered handlers turn
 * NeedIdentityVerifyStatus into onPartnerFailure and VerifyIdentityFailedStatus into onFailure,
 * and its onError forwards to the callback's onError. An error without a throwable becomes
 * onFailure. All inner classes read the one mCallback field, which each verifyIdentity call
 * overwrites.
 */
package com.norlatix.wallet.identity;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.base.PresenterBase;
import com.norlatix.common.data.Session;
import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.error.ErrorManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.task.ErrorHandlingTask;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.RealNameTask;
import com.norlatix.wallet.error.NeedIdentityVerifyStatus;
import com.norlatix.wallet.error.VerifyIdentityFailedStatus;
import com.norlatix.wallet.service.PlatformApiUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityVerifier extends PresenterBase {
    private static final String TAG = "CheckIdentityModel";
    /**
     * Read when a response arrives, not when the request starts, so a second verifyIdentity call
     * redirects any pending response to the newer callback.
     */
    private VerifyCallback mCallback;

    public IdentityVerifier(Session session) {
        super(session);
    }

    public void verifyIdentity(String processId, VerifyCallback callback) {
        // A null callback is allowed; every report below checks for it.
        mCallback = callback;
        PlatformApiUtil.loadIdentityInfo(getSession(), processId, new ApiCallback<RealNameTask>(getContext()) {
            @Override
            protected void handleSuccess(RealNameTask result) {
                super.handleSuccess(result);
                WalletLogger.debug(TAG, "verify identity success");
                if (mCallback != null) {
                    mCallback.onSuccess(result);
                }
            }

            @Override
            protected void handleError(int code, String errorDesc, Throwable throwable) {
                super.handleError(code, errorDesc, throwable);
                WalletLogger.debug(TAG, "verify identity failed code : " + code + " ; errDesc : " + errorDesc, throwable);
                // A throwable is classified by type through the handler chain; without one there
                // is only a code and description to report.
                if (throwable != null) {
                    new IdentityErrorHandler(IdentityVerifier.this.getContext())
                            .call(throwable);
                } else {
                    if (mCallback != null) {
                        // Title is the description and summary appends the code, e.g. code 1001
                        // with desc "failed" gives onFailure("failed", "failed[1001]").
                        mCallback.onFailure(errorDesc, errorDesc + "[" + code + "]");
                    }
                }
            }

            @Override
            protected boolean handleError(int code, String errorDesc, Throwable throwable, RealNameTask realNameTask) {
                WalletLogger.debug(TAG, "verify identity failed code : " + code + " ; errDesc : " + errorDesc, throwable);
                if (mCallback != null) {
                    // 走成功回调
                    mCallback.onSuccess(realNameTask);
                }

                return true;
            }
        });
    }

    public interface VerifyCallback {
        void onSuccess(RealNameTask result);

        void onError(int code, String errorDesc, Throwable throwable);

        void onFailure(String title, String summary);

        /**
         * canCancel and skipSuccess come from the NeedIdentityVerifyStatus that triggered the
         * call.
         */
        void onPartnerFailure(boolean canCancel, boolean skipSuccess, String title, String summary);
    }

    /**
     * Serializable so it can be passed in a Bundle; from defaults to "MiWallet" because fromJson
     * never sets it.
     */
    public static class IdentityParams implements Serializable {
        /**
         * 发起方名称
         */
        public String from = "MiWallet";

        /**
         * 服务商ID
         */
        public String partnerId;

        public String feePartnerId;

        public String logId;

        /**
         * 是否需要绑定partnerId
         */
        public boolean needBindPartnerId;

        /**
         * 流程ID
         */
        public String processId;

        /**
         * 是否跳过默认成功页面
         */
        public boolean skipDefaultSuccessPage;

        /**
         * 拍照最小长度
         */
        public int photoMinLength;

        /**
         * 是否跳过默认失败页面
         */
        public boolean skipDefaultFailurePage;
        /**
         * 签名 必传字段
         */
        public String sign;

        /**
         * 签名时间戳 必传字段
         */
        public String signTimeStamp;

        /**
         * partnerId, logId, sign and timeStamp are required, and getString throws JSONException if
         * any is missing. The rest fall back to defaults, with photoMinLength at -1 when absent.
         * The signature timestamp is read from the key "timeStamp", not "signTimeStamp".
         */
        public static IdentityParams fromJson(JSONObject jsonObject) throws JSONException {
            IdentityParams identityParams =  new IdentityParams();
            identityParams.feePartnerId = jsonObject.optString("feePartnerId");
            identityParams.partnerId = jsonObject.getString("partnerId");
            identityParams.logId = jsonObject.getString("logId");
            identityParams.needBindPartnerId = jsonObject.optBoolean("needBindPartnerId", false);
            identityParams.processId = jsonObject.optString("processId", "");
            identityParams.skipDefaultSuccessPage = jsonObject.optBoolean("skipDefaultSuccessPage", false);
            identityParams.skipDefaultFailurePage = jsonObject.optBoolean("skipDefaultFailurePage", false);
            identityParams.photoMinLength = jsonObject.optInt("photoMinLength", -1);
            identityParams.sign = jsonObject.getString("sign");
            identityParams.signTimeStamp = jsonObject.getString("timeStamp");
            return identityParams;
        }
    }

    /**
     * Built per failed request; the constructor registers the partner and card handlers on the
     * inherited error handler before call() runs.
     */
    private class IdentityErrorHandler extends ErrorHandlingTask {
        public IdentityErrorHandler(Context context) {
            super(context);

            getErrorHandler().addHandler(new PartnerExceptionHandler())
                    .addHandler(new CardExceptionHandler());
        }

        @Override
        protected void onError(int errorCode, String errorDesc, Throwable throwable) {
            // Reports through the outer mCallback, so it uses whatever callback the latest
            // verifyIdentity call set.
            if (mCallback != null) {
                mCallback.onError(errorCode, errorDesc, throwable);
            }
        }
    }

    private class PartnerExceptionHandler implements ErrorManager.ExceptionHandler {

        @Override
        public Class<? extends Throwable> getExceptionClass() {
            return NeedIdentityVerifyStatus.class;
        }

        @Override
        public boolean handle(Throwable throwable, Bundle bundle, ErrorManager errorManager) {
            // The cast relies on getExceptionClass above returning this exact type for the handler
            // registration.
            NeedIdentityVerifyStatus e = (NeedIdentityVerifyStatus) throwable;
            if (mCallback != null) {
                mCallback.onPartnerFailure(e.isCanCancel(), e.isSkipSuccess(), e.getTitle(), e.getSummary());
            }
            // Returns true once the failure is passed to the callback; a null callback still
            // returns true.
            return true;
        }
    }

    private class CardExceptionHandler implements ErrorManager.ExceptionHandler {

        @Override
        public Class<? extends Throwable> getExceptionClass() {
            return VerifyIdentityFailedStatus.class;
        }

        @Override
        public boolean handle(Throwable throwable, Bundle bundle, ErrorManager errorManager) {
            VerifyIdentityFailedStatus e = (VerifyIdentityFailedStatus) throwable;
            if (mCallback != null) {
                mCallback.onFailure(e.getTitle(), e.getSummary());
            }
            return true;
        }
    }
}
