package com.xiaomi.passport.servicetoken.data;

import android.accounts.Account;
import android.content.Intent;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class XmAccountVisibility {
    public enum ErrorCode {
        ERROR_NONE,
        ERROR_NO_ACCOUNT,
        ERROR_NO_PERMISSION,
        ERROR_PRE_ANDROID_O,
        ERROR_NOT_SUPPORT,
        ERROR_EXECUTION
    }

    public final ErrorCode errorCode;
    public final Account account;
    public final Intent newChooseAccountIntent;

    public XmAccountVisibility(ErrorCode errorCode, Account account, Intent newChooseAccountIntent) {
        this.errorCode = errorCode;
        this.account = account;
        this.newChooseAccountIntent = newChooseAccountIntent;
    }
}
