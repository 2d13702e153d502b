package com.norlatix.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * The account provider of the system AccountManager.
 */
public class DefaultAccountProvider implements INorlatixAccountProvider {
    private final AccountManager accountManager;

    public DefaultAccountProvider(Context context) {
        // The application context stops the manager from holding on to an activity.
        accountManager = AccountManager.get(context.getApplicationContext());
    }

    @Override
    public Account[] getAccountsByType(String type) {
        return accountManager.getAccountsByType(type);
    }

    @Override
    @SuppressWarnings("deprecation")
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                                                     boolean notifyAuthFailure,
                                                     AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }

    @Override
    public void invalidateAuthToken(String accountType, String authToken) {
        // Only drops the token from the cache, so the next getAuthToken fetches a new one.
        accountManager.invalidateAuthToken(accountType, authToken);
    }
}
