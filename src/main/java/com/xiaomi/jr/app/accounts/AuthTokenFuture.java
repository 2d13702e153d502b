/*
 * Requests an auth token from the Android AccountManager and reshapes the answer into a bundle
 * with sid, serviceToken, security, cUserId, ph and slh entries. When user interaction is needed,
 * the bundle instead holds an error code plus the login intent. The request starts in the
 * constructor. cancel, isCancelled and isDone forward to it and report false when it is null. Each
 * getResult overload waits on the token future, then builds the bundle, also reading per-account
 * user data.
 */
package com.xiaomi.jr.app.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.jr.StatisticsTracker;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AuthTokenFuture implements AccountManagerFuture<Bundle> {
    private final String authType;
    private final Context context;
    private final Account account;
    private final AccountManagerFuture<Bundle> tokenFuture;

    private static final String USER_ID_KEY = "encrypted_user_id";

    public AuthTokenFuture(Context context, Account account, String authType) {
        AccountManager accountManager = AccountManager.get(context);
        // Called with null options, callback and handler, and with notifyAuthFailure true;
        // getResult later blocks on the returned future. A null future is only tracked here.
        tokenFuture = accountManager.getAuthToken(account, authType, null, true, null, null);
        if (tokenFuture == null) {
            StatisticsTracker.track("service_login", "get_account_info", "AuthTokenFuture from wallet is null");
        }
        this.context = context;
        this.authType = authType;
        this.account = account;
    }

    /**
     * "sid" is always set to authType, even when the raw bundle is null, and the user-data lookups
     * below run whether or not a token was found.
     */
    private Bundle buildResultBundle(Bundle rawTokenBundle)
            throws OperationCanceledException, IOException, AuthenticatorException{
        Bundle result = new Bundle();
        result.putString("sid", authType);

        if (rawTokenBundle != null) {
            Intent intent = rawTokenBundle.getParcelable(AccountManager.KEY_INTENT);
            // With an intent present the method returns at once, so no token or user data are
            // added.
            if (intent != null) {
                // if the raw bundle has intent, send the user to the specific login page
                result.putInt("errorCode", ServiceTokenResult.ErrorCode.ERROR_USER_INTERACTION_NEEDED.ordinal());
                result.putParcelable(AccountManager.KEY_INTENT, intent);
                return result;
            } else {
                String authToken = rawTokenBundle.getString(AccountManager.KEY_AUTHTOKEN);
                if (!TextUtils.isEmpty(authToken)) {
                    // Tokens for "weblogin:" types are stored as is. Others must be
                    // "serviceToken,security": "abc,xyz" gives serviceToken "abc" and security
                    // "xyz", and a token that fails to parse adds neither key.
                    if (authType.startsWith("weblogin:")) {
                        result.putString("serviceToken", authToken);
                    } else {
                        ServiceTokenPair pair = ServiceTokenPair.parse(authToken);
                        if (pair != null && !TextUtils.isEmpty(pair.serviceToken) &&
                                !TextUtils.isEmpty(pair.security)) {
                            result.putString("serviceToken", pair.serviceToken);
                            result.putString("security", pair.security);
                        }
                    }
                }
            }
        }

        AccountManager am = AccountManager.get(context);
        String userId = am.getUserData(account, USER_ID_KEY);
        if (!TextUtils.isEmpty(userId)) {
            result.putString("cUserId", userId);
        }

        // The value must have exactly two comma-separated parts, and only the second is kept. For
        // authType "s" the key is "s_ph", and a value "x,y" gives ph "y"; "y" alone or "x,y,z"
        // adds nothing.
        String ph = am.getUserData(account, authType + "_ph");
        if (!TextUtils.isEmpty(ph)) {
            String [] parts = ph.split(",");
            if (parts.length == 2 && !TextUtils.isEmpty(parts[1])) {
                result.putString("ph", parts[1]);
            }
        }

        // Same two-part format as ph, read from the authType + "_slh" key.
        String maskedPhone = am.getUserData(account, authType + "_slh");
        if (!TextUtils.isEmpty(maskedPhone)) {
            String [] parts = maskedPhone.split(",");
            if (parts.length == 2 && !TextUtils.isEmpty(parts[1])) {
                result.putString("slh", parts[1]);
            }
        }

        return result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // the token future may be null
        return tokenFuture != null && tokenFuture.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return tokenFuture != null && tokenFuture.isCancelled();
    }

    @Override
    public boolean isDone() {
        return tokenFuture != null && tokenFuture.isDone();
    }

    @Override
    public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
        // Blocks until the token request finishes; exceptions from the token future propagate
        // unchanged.
        return buildResultBundle(tokenFuture.getResult());
    }

    @Override
    public Bundle getResult(long timeout, TimeUnit unit)
            throws OperationCanceledException, IOException, AuthenticatorException {
        return buildResultBundle(tokenFuture.getResult(timeout, unit));
    }
}
