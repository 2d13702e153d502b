package com.xiaomi.jr.scaffold.account;

/**
 * Holds the listener of account changes that the app sets at start.
 */
public class AccountHolder {
    /**
     * Null until setAccount is called; callers of getAccount must allow for that.
     */
    private static AccountChangeListener sAccount;

    public static void setAccount(AccountChangeListener account) {
        sAccount = account;
    }

    public static AccountChangeListener getAccount() {
        return sAccount;
    }
}
