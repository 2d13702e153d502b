/*
 * Parses and holds the server's description of a wallet process: its type and id, the
 * forget-password kind, whether a password is set, public keys, a server random and the encryption
 * method to use. The string constants name the process types that isSupportedProcessType accepts
 * and the forget-password kinds; the static helpers compare a type against one of them. doParse
 * reads every field into locals, checks them and downgrades the encryption choice when its inputs
 * are missing. Only then does it copy the values into the fields.
 */
package com.norlatix.wallet.api;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessInfo extends NorlatixResponse implements Serializable {
    private static final String TAG = "ProcessInfo";

    /**
     * Process type values; each of these constants is accepted by isSupportedProcessType.
     */
    public static final String PAY = "PAY";
    public static final String BINDCARD = "BINDCARD";
    public static final String UNBINDCARD = "UNBINDCARD";
    public static final String CHANGE_PAYPASS = "CHANGE_PAYPASS";
    public static final String FORGET_PAYPASS = "FORGET_PAYPASS";
    public static final String BINDRING = "BINDRING";
    public static final String UNBINDRING = "UNBINDRING";
    public static final String ACTIVATERING = "ACTIVATERING";
    public static final String ACTIVATE_FINGERPRINT = "ACTIVATE_FINGERPRINT";
    public static final String BINDFINGER = "BINDFINGER";
    public static final String QR_CODE_PAY = "QR_CODE_PAY";
    public static final String INSTALLMENT_PAY = "INSTALLMENT_PAY";

    /**
     * Forget-password kinds, checked against forgetType only when the process type is
     * FORGET_PAYPASS.
     */
    public static final String NEVER = "NEVER";
    public static final String BIND = "BIND";
    public static final String UNBIND = "UNBIND";

    public static final String RECHARGE = "RECHARGE";
    public static final String WITHDRAW = "WITHDRAW";
    public static final String TRANSFER = "TRANSFER";
    public static final String VERIFY_IDENTITY = "VERIFY_IDENTITY";
    public static final String PARTNER_BANKCARD_CHOOSE = "PARTNER_BANKCARD_CHOOSE";

    public String mProcessId;
    public String mProcessType;
    public String mForgetType;
    public boolean mIsPassSet;
    public String mPubKey;
    public String mSm2PubKey;
    /**
     * Encryption method name as left by doParse's downgrades; server values other than the two
     * downgraded ones are kept unchanged.
     */
    public String mEncryptPriority;
    public String mServerRandom;

    public static boolean isInstallmentPay(String processType) {
        return TextUtils.equals(processType, INSTALLMENT_PAY);
    }

    public static boolean isForgetPassProcess(String processType) {
        return TextUtils.equals(processType, ProcessInfo.FORGET_PAYPASS);
    }

    public static boolean isPayProcess(String processType) {
        return TextUtils.equals(processType, ProcessInfo.PAY);
    }

    public static boolean isRechargeProcess(String processType) {
        return TextUtils.equals(processType, ProcessInfo.RECHARGE);
    }

    public static boolean isTransferProcess(String processType) {
        return TextUtils.equals(processType, ProcessInfo.TRANSFER);
    }

    /**
     * Null or any string outside the seventeen process-type constants gives false, since
     * TextUtils.equals is false against null.
     */
    public static boolean isSupportedProcessType(String processType) {
        return TextUtils.equals(processType, PAY) ||
                TextUtils.equals(processType, BINDCARD) ||
                TextUtils.equals(processType, UNBINDCARD) ||
                TextUtils.equals(processType, CHANGE_PAYPASS) ||
                TextUtils.equals(processType, FORGET_PAYPASS) ||
                TextUtils.equals(processType, RECHARGE) ||
                TextUtils.equals(processType, WITHDRAW) ||
                TextUtils.equals(processType, BINDRING) ||
                TextUtils.equals(processType, UNBINDRING) ||
                TextUtils.equals(processType, ACTIVATERING) ||
                TextUtils.equals(processType, PARTNER_BANKCARD_CHOOSE) ||
                TextUtils.equals(processType, TRANSFER) ||
                TextUtils.equals(processType, ACTIVATE_FINGERPRINT) ||
                TextUtils.equals(processType, BINDFINGER) ||
                TextUtils.equals(processType, QR_CODE_PAY) ||
                TextUtils.equals(processType, INSTALLMENT_PAY) ||
                TextUtils.equals(processType, VERIFY_IDENTITY);
    }

    public static boolean isWithdrawProcess(String processType) {
        return TextUtils.equals(processType, ProcessInfo.WITHDRAW);
    }

    @Override
    public void doParse(JSONObject response) throws PaymentException {
        String processType;
        String processId;
        String forgetType;
        boolean isPassSet;
        String pubKey;
        String sm2PubKey;
        String encryptPriority;
        String serverRandom;

        try {
            // processType, processId and isPassSet are required and throw when missing; the other
            // keys are optional.
            processType = response.getString("processType");
            processId = response.getString("processId");
            forgetType = response.optString("forgetType");
            isPassSet = response.getBoolean("isPassSet");
            pubKey = response.optString("pubKey");
            sm2PubKey = response.optString("sm2PubKey");
            // 获取不到时默认使用 SM2_SM3
            encryptPriority = response.optString("encryptPriority", "SM2_SM3");
            serverRandom = response.optString("serverRandom", "");
        } catch (JSONException e) {
            throw new ServerException(e);
        }

        if (!isSupportedProcessType(processType)) {
            throw new ServerException();
        }

        // getString can return an empty string, so an empty id is rejected here.
        if (!AppUtils.allNotEmpty(processId)) {
            throw new ServerException();
        }

        // Only FORGET_PAYPASS processes check forgetType, which must then be NEVER, UNBIND or
        // BIND; other types keep whatever came, "" if it was absent.
        if (TextUtils.equals(processType, FORGET_PAYPASS) &&
                !TextUtils.equals(forgetType, NEVER) &&
                !TextUtils.equals(forgetType, UNBIND) &&
                !TextUtils.equals(forgetType, BIND)) {
            throw new ServerException();
        }

        // 若加密方式不可用则降级
        // 1.加密方式为CFCA_SIP但serverRandom为空时，降级为SM2_SM3
        if (TextUtils.equals("CFCA_SIP", encryptPriority) &&
                TextUtils.isEmpty(serverRandom)) {
            WalletLogger.debug(TAG, "first downgrade");
            encryptPriority = "SM2_SM3";
        }

        // 2.加密方式为SM2_SM3但无法获取sm2公钥时，说明无法使用SM2_SM3，降级为RSA_DOUBLE_MD5
        if (TextUtils.equals("SM2_SM3", encryptPriority) &&
                TextUtils.isEmpty(sm2PubKey)) {
            WalletLogger.debug(TAG, "second downgrade");
            encryptPriority = "RSA_DOUBLE_MD5";
        }

        // Fields are written only after every check passes, so a failed parse leaves earlier
        // values untouched.
        mProcessType = processType;
        mProcessId = processId;
        mForgetType = forgetType;
        mIsPassSet = isPassSet;
        mPubKey = pubKey;
        mSm2PubKey = sm2PubKey;
        mEncryptPriority = encryptPriority;
        mServerRandom = serverRandom;
    }
}
