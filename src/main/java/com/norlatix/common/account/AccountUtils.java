package com.norlatix.common.account;

import android.accounts.Account;

/**
 * Utility class for account.
 */
public class AccountUtils {

    public static final int DEFAULT_VERSION = 2;

    /**
     * Return the current android.accounts.Account.
     *
     * @return android.accounts.Account or null.
     */
    public static Account getAccount() {
        // Throws NullPointerException if no AccountManagerApi has been set in AccountHolder.
        return AccountHolder.getAccount().getAccount();
    }

    /**
     * Returns a new loader on every call, so info loaded through one loader is not visible through
     * another.
     */
    public static AccountLoader getAccountLoader() {
        Account account = getAccount();
        if (account != null) {
            return new AccountLoader(account);
        }
        return null;
    }

    /**
     * Return account name of current user, not sensitive.
     *
     * @return account name of current user, or an empty string if there is none.
     */
    public static String getAccountName() {
        Account account = getAccount();
        if (account != null) {
            return account.name;
        }
        return "";
    }

    /**
     * True whenever an android.accounts.Account is present, whether or not a loader has loaded its
     * tokens.
     */
    public static boolean isLoggedIn() {
        return getAccount() != null;
    }

    private AccountUtils() {
    }

}
