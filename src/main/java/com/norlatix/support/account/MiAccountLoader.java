/*
 * Fetches an auth token for a service from the first com.xiaomi account and turns it into an
 * AccountToken. load fetches directly, while reload first asks the provider to invalidate the old
 * token. Both go through one synchronized method, so calls on the same loader run one at a time.
 * That method waits for the result and checks that the account name and a parseable
 * "token,security" value are present. It reports every failure as an AtPaymentException, wrapping
 * a RetryableException where the result came back incomplete.
 */
package com.norlatix.support.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.exception.AtPaymentException;
import com.norlatix.exception.SslConnectionException;
import com.norlatix.exception.PaymentException;
import com.norlatix.exception.RetryableException;
import com.norlatix.sdk.INorlatixAccountProvider;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MiAccountLoader {

    public static final String TAG = "MiAccountLoader";

    public static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";
    /**
     * The value is in milliseconds, so 30000 means 30 seconds.
     */
    public static final int GET_AUTHTOKEN_TIMEOUT = 30 * 1000;

    public final INorlatixAccountProvider mAccountProvider;
    public final Account mAccount;

    public MiAccountLoader(INorlatixAccountProvider accountProvider) {
        if (accountProvider == null) {
            throw new IllegalArgumentException("accountProvider is null");
        }
        this.mAccountProvider = accountProvider;
        // Resolved once here; it may be null when the provider has no such account.
        mAccount = AccountUtils.getMiAccount(accountProvider);
    }

    private void invalidAuthToken(String authToken) {
        Log.d(TAG, "invalid authToken");
        // Null or empty tokens are skipped because there is nothing to invalidate.
        if (TextUtils.isEmpty(authToken)) {
            return;
        }
        mAccountProvider.invalidateAuthToken(XIAOMI_ACCOUNT_TYPE, authToken);
    }

    private synchronized AccountToken loadAccountInfo(Context context, String serviceId)
            throws PaymentException {
        AccountManagerFuture<Bundle> future =
                mAccountProvider.getAuthToken(mAccount, serviceId, null, true, null, null);
        try {
            // Blocks the calling thread for up to 30 seconds.
            Bundle result = future.getResult(GET_AUTHTOKEN_TIMEOUT, TimeUnit.MILLISECONDS);
            if (!future.isDone() || result == null) {
                throw new AtPaymentException();
            }

            String uId = result.getString(AccountManager.KEY_ACCOUNT_NAME);
            String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            if (TextUtils.isEmpty(authToken)) {
                // We failed to get authToken, start the intent returned with the result
                Intent intent = (Intent) result.getParcelable(AccountManager.KEY_INTENT);

                if (intent != null) {
                    // Only an Activity context launches the returned intent; any other context
                    // fails at once. After a successful launch the method continues with the empty
                    // token, which then fails a later check, so the caller still gets an
                    // AtPaymentException.
                    if (context instanceof Activity) {
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "loadAccountInfo error", e);
                            throw new AtPaymentException("Your account is not safe.");
                        }
                    } else {
                        throw new AtPaymentException("Your account is not safe.");
                    }
                } else {
                    // getInt yields 0 when no error code is present, giving for example "authToken
                    // is empty due to error 0: null".
                    int errCode = result.getInt(AccountManager.KEY_ERROR_CODE);
                    String errMsg = result.getString(AccountManager.KEY_ERROR_MESSAGE);
                    throw new AtPaymentException(new RetryableException("authToken is empty due to error " + errCode + ": " + errMsg));
                }
            }

            if (TextUtils.isEmpty(uId)) {
                throw new AtPaymentException(new RetryableException("uid is empty"));
            }

            // The token must have the form "token,security" with both parts non-empty, as checked
            // in ExtendedAuthToken.parse.
            ExtendedAuthToken extendedAuthToken = ExtendedAuthToken.parse(authToken);
            if (extendedAuthToken == null) {
                throw new AtPaymentException(new RetryableException("Cannot parse ext token"));
            }

            if (TextUtils.isEmpty(extendedAuthToken.authToken)
                    || TextUtils.isEmpty(extendedAuthToken.security)) {
                throw new AtPaymentException(new RetryableException("serviceToken or security is empty"));
            }

            AccountToken.Builder accountTokenBuilder = new AccountToken.Builder();
            accountTokenBuilder.setAccountType(AccountToken.MI_ACCOUNT_TYPE);
            accountTokenBuilder.setUserId(uId);
            // The full raw value goes into authToken and its two halves into serviceToken and
            // security; CUserId, Ph, Sid and Slh stay null.
            accountTokenBuilder.setAuthToken(authToken);
            accountTokenBuilder.setServiceToken(extendedAuthToken.authToken);
            accountTokenBuilder.setSecurity(extendedAuthToken.security);
            return accountTokenBuilder.build();
        } catch (OperationCanceledException e) {
            throw new AtPaymentException(e);
        } catch (IOException e) {
            // I/O failures are wrapped twice, first as SslConnectionException and then as
            // AtPaymentException.
            throw new AtPaymentException(new SslConnectionException(e));
        } catch (AuthenticatorException e) {
            throw new AtPaymentException(e);
        }

    }

    public AccountToken load(Context context, String serviceId) throws PaymentException {
        Log.d(TAG, "load authToken");
        return loadAccountInfo(context, serviceId);
    }

    public AccountToken reload(Context context, String serviceId, String oldAuthToken) throws PaymentException {
        Log.d(TAG, "reload authToken");

        // The old token is invalidated before the fetch, so the provider has been told it is stale
        // by the time a new one is requested.
        invalidAuthToken(oldAuthToken);
        return loadAccountInfo(context, serviceId);
    }
}
