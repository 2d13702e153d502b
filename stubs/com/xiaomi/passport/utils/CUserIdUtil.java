package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class CUserIdUtil {
    private final Context context;

    public CUserIdUtil(Context context) {
        this.context = context;
    }

    /** The encrypted user id kept in the account's user data. */
    public String getCUserId() {
        XiaomiAccountManager manager = XiaomiAccountManager.get(context);
        Account account = manager.getXiaomiAccount();
        return account == null ? null : manager.getUserData(account, "encrypted_user_id");
    }
}
