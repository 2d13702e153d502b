/*
 * Keeps one process-wide account manager and account provider in static fields. The setters pass
 * their argument through Checks.checkNotNull before storing it, the getters return the last stored
 * value, and clear drops both.
 */
package com.norlatix.common.account;

import com.xiaomi.jr.account.AccountManagerApi;

import guard.base.Checks;

/**
 * Holds the account manager and the account provider.
 */
public final class AccountHolder {

    private AccountHolder() {
    }

    public static AccountManagerApi getAccount() {
        return account;
    }

    public static AccountProvider getProvider() {
        return provider;
    }

    /**
     * After this, both getters return null until the setters run again.
     */
    public static void clear() {
        account = null;
        provider = null;
    }

    public static void setAccount(AccountManagerApi account) {
        Checks.checkNotNull(account);
        AccountHolder.account = account;
    }

    public static void setProvider(AccountProvider provider) {
        Checks.checkNotNull(provider);
        AccountHolder.provider = provider;
    }

    private static AccountManagerApi account;

    private static AccountProvider provider;

}
