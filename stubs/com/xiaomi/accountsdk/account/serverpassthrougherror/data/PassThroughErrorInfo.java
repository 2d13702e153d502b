package com.xiaomi.accountsdk.account.serverpassthrougherror.data;

/* Stand-in for the Xiaomi account (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class PassThroughErrorInfo {
    private final String title;
    private final String tips;

    public PassThroughErrorInfo(String title, String tips) {
        this.title = title;
        this.tips = tips;
    }

    public String getTitle() {
        return title;
    }

    public String getTips() {
        return tips;
    }
}
