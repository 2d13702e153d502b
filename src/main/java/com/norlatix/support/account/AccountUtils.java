/*
 * Looks up the first account of type com.xiaomi through the given provider and returns it or its
 * name. A null provider or no matching account yields null from getMiAccount and an empty string
 * from getMiUserId.
 */
package com.norlatix.support.account;

import android.accounts.Account;

import com.norlatix.sdk.INorlatixAccountProvider;

public class AccountUtils {
    public static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";

    public static Account getMiAccount(INorlatixAccountProvider accountProvider) {
        if (accountProvider == null) {
            return null;
        }

        Account[] accounts = accountProvider.getAccountsByType(XIAOMI_ACCOUNT_TYPE);
        if (accounts.length == 0) {
            return null;
        }

        return accounts[0];
    }

    public static String getMiUserId(INorlatixAccountProvider accountProvider) {
        if (accountProvider == null) {
            return "";
        }

        Account[] accounts = accountProvider.getAccountsByType(XIAOMI_ACCOUNT_TYPE);
        if (accounts.length > 0) {
            return accounts[0].name;
        }

        return "";
    }
}
