package com.norlatix.sdk;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.os.Handler;

/**
 * Where the payment SDK gets the user's account and its tokens (the AccountManager calls it
 * needs), handed in by the app that pays.
 */
public interface INorlatixAccountProvider {
    /**
     * Returns the accounts of the given type; the payment SDK sees only what the paying app
     * returns here.
     */
    Account[] getAccountsByType(String type);

    /**
     * Takes the arguments of AccountManager.getAuthToken, so an app can forward the call
     * unchanged.
     */
    AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                                              boolean notifyAuthFailure,
                                              AccountManagerCallback<Bundle> callback, Handler handler);

    /**
     * Mirrors AccountManager.invalidateAuthToken, for clearing a token that stopped working.
     */
    void invalidateAuthToken(String accountType, String authToken);
}
