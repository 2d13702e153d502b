package com.xiaomi.account.privacy_data.master;

/* Stand-in for the Xiaomi account SDK's privacy-data helper of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public enum PrivacyDataType {
    DEVICE_ID,
    ICCID,
    IMSI,
    LINE_1_NUMBER,
    MCCMNC,
    NETWORK_MCCMNC,
    MOBILE_DATA_ENABLE
}
