package com.xiaomi.accountsdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/* Stand-in for the Xiaomi account (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class MiuiCUserIdUtil {
    private final Context context;
    private final Account account;

    public MiuiCUserIdUtil(Context context, Account account) {
        this.context = context;
        this.account = account;
    }

    /** The encrypted user id that the system account keeps in its user data. */
    public String getCUserId() {
        if (account == null) {
            return null;
        }
        return AccountManager.get(context).getUserData(account, "encrypted_user_id");
    }
}
