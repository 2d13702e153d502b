package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/* Stand-in for the Xiaomi passport SDK's system-account adapter: the account is the device's
 * Xiaomi account (android.accounts, type com.xiaomi); the rest works as the in-app adapter. */
public class SystemXiaomiAccountManager extends OwnAppXiaomiAccountManager {
    public SystemXiaomiAccountManager(Context context) {
        super(context);
    }

    @Override
    public Account getXiaomiAccount() {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
            return accounts.length > 0 ? accounts[0] : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public String getUserData(Account account, String key) {
        try {
            return AccountManager.get(context).getUserData(account, key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
