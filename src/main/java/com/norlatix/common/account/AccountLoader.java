package com.norlatix.common.account;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.jr.account.AccountHint;
import com.xiaomi.jr.account.AccountManager2;

/**
 * Loads mi account info.
 */
public class AccountLoader {

    private static final int TIMEOUT_MS = 30 * 1000;

    private static final String LOG_TAG = "MiAccountLoader";

    /**
     * Builder default: every field, including the account type, is null.
     */
    private static final AccountInfo EMPTY_INFO = new AccountInfo.Builder().build();

    private final Account account;

    private AccountInfo accountInfo;

    AccountLoader(Account account) {
        this.account = account;
    }

    /**
     * Get sensitive account info.
     *
     * @return AccountInfo, refresh explicitly by {@link #refresh(Context, String, String)}
     */
    public synchronized AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * Get account name of current user, the same to {@link AccountUtils#getAccountName()}.
     *
     * @return account name of current user
     */
    public String getAccountName() {
        // Name of the account captured at construction, not of the account currently set.
        return account.name;
    }

    /**
     * Check if account is changed.
     *
     * @return true if account is changed.
     */
    public boolean isAccountChanged() {
        // TextUtils.equals treats two nulls as equal; once logged out, the current name is "", so
        // a loaded account counts as changed.
        return !TextUtils.equals(AccountUtils.getAccountName(), getAccountName());
    }

    /**
     * Login AccountManager2 to load the sensitive account info of specified user.
     *
     * @param context  context.
     * @param userName account name to login.
     * @param password password
     */
    public synchronized void login(Context context, String userName, String password) {
        AccountHint info = AccountManager2.getInstance().login(context, userName, password);

        // A null result leaves any earlier accountInfo unchanged rather than clearing it.
        if (info == null) {
            return;
        }

        this.accountInfo = toAccountInfo(info);
    }


    /**
     * Refreshes the account info via AccountManager2; keeps the old info if nothing is returned.
     */
    public synchronized void refresh(Context context, String userName, String password) {
        AccountHint accountInfo = AccountManager2.getInstance().refresh(context, userName, password);
        if (accountInfo == null) {
            return;
        }

        this.accountInfo = toAccountInfo(accountInfo);
    }

    /**
     * The account name comes from the captured Account, not from the AccountHint; extras are left
     * null.
     */
    private AccountInfo toAccountInfo(AccountHint info) {
        AccountInfo.Builder builder = new AccountInfo.Builder();
        return builder.setAccountType(AccountInfo.MI_ACCOUNT_TYPE)
                .setAccountName(getAccountName())
                .setServiceToken(info.serviceToken)
                .setSecurityToken(info.securityToken)
                .setUserId(info.userId)
                .setServiceId(info.serviceId)
                .setPassToken(info.passToken)
                .setNonce(info.nonce).build();
    }

}
