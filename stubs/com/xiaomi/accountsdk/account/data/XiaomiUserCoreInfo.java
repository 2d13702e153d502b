package com.xiaomi.accountsdk.account.data;

/* Stand-in for the Xiaomi account (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class XiaomiUserCoreInfo {
    public final String userId;
    public final String userName;

    public XiaomiUserCoreInfo(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }
}
