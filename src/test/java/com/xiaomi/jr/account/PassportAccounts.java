package com.xiaomi.jr.account;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.util.concurrent.TimeUnit;

/** The account system as the app wires it: the in-app Xiaomi account of the passport SDK. */
public class PassportAccounts implements AccountManagerApi {
    private final XiaomiAccountManager manager;

    public PassportAccounts(Context context) {
        manager = XiaomiAccountManager.setup(context, false);
    }

    @Override
    public AccountManagerFuture<Bundle> addAccount(Activity activity, AccountManagerCallback<Bundle> callback) {
        // Opens the passport SDK's login UI from the given activity.
        return manager.addXiaomiAccount(null, activity, callback, null);
    }

    @Override
    public void removeAccount(Account account, AccountManagerCallback<Boolean> callback) {
        manager.removeXiaomiAccount(null, null);
    }

    @Override
    public boolean isUseSystem() {
        return false;
    }

    @Override
    public boolean isChildAccount(Context context) {
        return false;
    }

    @Override
    public String getCUserId() {
        return null;
    }

    @Override
    public Account getAccount() {
        return manager.getXiaomiAccount();
    }

    @Override
    public AccountManagerFuture<Bundle> getServiceToken(String serviceId) {
        // Blocks the calling thread for up to 5 seconds. Any failure, a timeout included, is
        // rethrown wrapped in IllegalStateException.
        final ServiceTokenResult token;
        try {
            token = manager.getServiceToken(getAccount(), serviceId, null).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The token is already in hand, so the future is done from the start: cancel refuses, and
        // getResult ignores any timeout.
        final Bundle bundle = new Bundle();
        bundle.putString(SERVICE_TOKEN_KEY, token.serviceToken);
        bundle.putString(SECURITY_KEY, token.security);
        return new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean b) {
                return false;
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public Bundle getResult() {
                return bundle;
            }

            public Bundle getResult(long timeout, TimeUnit unit) {
                return bundle;
            }
        };
    }

    @Override
    public void invalidateServiceToken(Bundle serviceTokenBundle) {
        try {
            // Rebuilds the token from the bundle's SID_KEY and SERVICE_TOKEN_KEY only; a wait of
            // more than 5 seconds or any failure is rethrown as IllegalStateException.
            manager.invalidateServiceToken(new ServiceTokenResult.Builder(serviceTokenBundle.getString(SID_KEY))
                    .serviceToken(serviceTokenBundle.getString(SERVICE_TOKEN_KEY)).build()).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean hasLogin() {
        // Logged in exactly when the manager holds an account.
        return getAccount() != null;
    }

    @Override
    public void confirmCredentials(Account account, Bundle options, Activity activity,
                                   AccountManagerCallback<Bundle> callback, Handler handler) {
        // The activity is not passed on.
        manager.confirmCredentials(account, options, callback, handler);
    }
}
