package com.xiaomi.passport.utils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class AccountHelper {
    /** The result an AccountAuthenticatorResponse gets: the account on RESULT_OK, else an error. */
    public static Bundle getAccountAuthenticatorResponseResult(int code, String accountName, String message) {
        Bundle result = new Bundle();
        if (code == Activity.RESULT_OK && accountName != null) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.xiaomi");
        } else {
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_CANCELED);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, message != null ? message : "canceled");
        }
        return result;
    }
}
