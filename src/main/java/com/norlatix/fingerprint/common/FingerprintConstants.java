/*
 * Holds the endpoint paths, the form and JSON field names, and the action codes shared by the
 * fingerprint API and its response classes. It extends the wallet key holder, so those inherited
 * keys can be reached through this class as well.
 */
package com.norlatix.fingerprint.common;

import com.norlatix.wallet.api.WalletApiKeys;

public class FingerprintConstants extends WalletApiKeys {
    public static final String REG_API = "api/fingerprint/reg";
    public static final String BIND_API = "api/fingerprint/bind";
    public static final String VALIDATE_API = "api/fingerprint/validate";
    public static final String FIELD_FINGER_BIND_ID = "fingerBindId";
    public static final String FIELD_FINGER_DEVICE_INFO = "fingerDeviceInfo";
    public static final String FIELD_FINGER_PAY_PASS = "fingerPayPass";
    public static final String FIELD_FINGER_SET = "fingerSet";
    public static final String FIELD_DEVICE_MODEL = "deviceModel";
    public static final String FIELD_IS_FINGER_BIND_ID_VALID = "isFingerBindIdValid";
    /**
     * Distinct integer codes that tell the bind action apart from the validate action.
     */
    public static final int FINGER_ACTION_BIND = 1;
    public static final int FINGER_ACTION_VALIDATE = 2;
    public static final String FINGERPRINT_SCENE = "fingerprint";
}
