package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Base64;

import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import com.xiaomi.passport.interfaces.AuthenticatorIntentInterface;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.servicetoken.data.XmAccountVisibility;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.security.SecureRandom;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/* Stand-in for the Xiaomi passport SDK's in-app account adapter: the account that was entered on
 * the stand-in login page (AccountLoginActivity) is kept in this app's preferences, together with
 * its user data and the service tokens handed out for it. */
public class OwnAppXiaomiAccountManager implements IXiaomiAccountManager {
    public static final String ACCOUNT_TYPE = "com.xiaomi";
    static final String PREFS = "passport_stand_in_account";
    static final String KEY_NAME = "account_name";
    private static final String TOKEN_PREFIX = "token_";
    private static final SecureRandom RANDOM = new SecureRandom();

    protected final Context context;

    public OwnAppXiaomiAccountManager(Context context) {
        this.context = context.getApplicationContext();
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public Account getXiaomiAccount() {
        String name = prefs().getString(KEY_NAME, null);
        return name == null ? null : new Account(name, ACCOUNT_TYPE);
    }

    /** Stores the account entered on the login page; it is then the logged-in account. */
    public void addAccountEntered(String name, String passToken) {
        prefs().edit().clear().putString(KEY_NAME, name).putString("passToken", passToken).apply();
    }

    private static <V> XiaomiAccountManagerFuture<V> run(Callable<V> callable) {
        XiaomiAccountManagerFuture<V> future = new XiaomiAccountManagerFuture<>(callable);
        XiaomiPassportExecutor.getSingleton().execute(future);
        return future;
    }

    @Override
    public AccountManagerFuture<Bundle> addXiaomiAccount(String serviceId, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        Bundle result = new Bundle();
        Account account = getXiaomiAccount();
        if (account != null) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
        } else {
            Intent intent = AuthenticatorIntentInterface.getAccountLoginActivityIntent(context);
            if (serviceId != null) {
                intent.putExtra("service_id", serviceId);
            }
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return deliver(result, callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> confirmCredentials(Account account, Bundle options,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT,
                account != null && account.equals(getXiaomiAccount()));
        return deliver(result, callback, handler);
    }

    private AccountManagerFuture<Bundle> deliver(final Bundle result, final AccountManagerCallback<Bundle> callback,
            Handler handler) {
        final AccountManagerFuture<Bundle> future = new DoneFuture(result);
        if (callback != null) {
            Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
            target.post(() -> callback.run(future));
        }
        return future;
    }

    @Override
    public XiaomiAccountManagerFuture<Bundle> removeXiaomiAccount(final XiaomiAccountManagerCallback callback, final Handler handler) {
        final XiaomiAccountManagerFuture<Bundle>[] holder = new XiaomiAccountManagerFuture[1];
        holder[0] = run(() -> {
            prefs().edit().clear().commit();
            Bundle result = new Bundle();
            result.putBoolean("booleanResult", true);
            if (callback != null) {
                Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
                target.post(() -> callback.run(holder[0]));
            }
            return result;
        });
        return holder[0];
    }

    @Override
    public XiaomiAccountManagerFuture<ServiceTokenResult> getServiceToken(final Account account, final String serviceId, Bundle options) {
        // Service tokens here are random strings created and stored on the device, with no server
        // asked, unlike the passport SDK, where the account service issues them.
        return run(() -> {
            if (account == null || !account.equals(getXiaomiAccount())) {
                return new ServiceTokenResult.Builder(serviceId)
                        .errorCode(ServiceTokenResult.ErrorCode.ERROR_USER_INTERACTION_NEEDED)
                        .errorMessage("no account").build();
            }
            SharedPreferences prefs = prefs();
            String token = prefs.getString(TOKEN_PREFIX + serviceId, null);
            String security = prefs.getString(TOKEN_PREFIX + serviceId + "_security", null);
            if (token == null) {
                token = randomToken();
                security = randomToken();
                prefs.edit().putString(TOKEN_PREFIX + serviceId, token)
                        .putString(TOKEN_PREFIX + serviceId + "_security", security).commit();
            }
            return new ServiceTokenResult.Builder(serviceId).serviceToken(token).security(security)
                    .userId(account.name).cUserId(getUserData(account, "encrypted_user_id")).build();
        });
    }

    @Override
    public XiaomiAccountManagerFuture<ServiceTokenResult> invalidateServiceToken(final ServiceTokenResult token) {
        return run(() -> {
            if (token != null && token.serviceToken != null
                    && token.serviceToken.equals(prefs().getString(TOKEN_PREFIX + token.sid, null))) {
                prefs().edit().remove(TOKEN_PREFIX + token.sid).remove(TOKEN_PREFIX + token.sid + "_security").commit();
            }
            return token;
        });
    }

    private static String randomToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    @Override
    public String getUserData(Account account, String key) {
        if (account == null || !account.equals(getXiaomiAccount())) {
            return null;
        }
        return prefs().getString("data_" + key, null);
    }

    @Override
    public void setUserData(Account account, String key, String value) {
        if (account != null && account.equals(getXiaomiAccount())) {
            prefs().edit().putString("data_" + key, value).apply();
        }
    }

    @Override
    public XiaomiAccountManagerFuture<XmAccountVisibility> makeAccountVisible(Object callback, Handler handler) {
        return run(() -> new XmAccountVisibility(getXiaomiAccount() != null
                ? XmAccountVisibility.ErrorCode.ERROR_NONE : XmAccountVisibility.ErrorCode.ERROR_NO_ACCOUNT,
                getXiaomiAccount(), null));
    }

    @Override
    public XiaomiAccountManagerFuture<XiaomiUserCoreInfo> getUserInfo(Object callback, Handler handler) {
        return run(() -> {
            Account account = getXiaomiAccount();
            if (account == null) {
                return null;
            }
            String userName = getUserData(account, "acc_user_name");
            return new XiaomiUserCoreInfo(account.name, userName != null ? userName : account.name);
        });
    }

    @Override
    public void handleAccountAuthenticatorResponse(Parcelable response, Bundle result) {
        if (!(response instanceof AccountAuthenticatorResponse)) {
            return;
        }
        AccountAuthenticatorResponse authenticatorResponse = (AccountAuthenticatorResponse) response;
        if (result != null && result.containsKey(AccountManager.KEY_ACCOUNT_NAME)) {
            authenticatorResponse.onResult(result);
        } else {
            authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
        }
    }

    @Override
    public Intent getAccountNotificationActivityIntent(String serviceId, String notificationUrl, Bundle options, Object extra) {
        Intent intent = com.xiaomi.passport.ui.internal.PassportJsbWebViewActivity.makeIntent(context, notificationUrl);
        intent.putExtra("service_id", serviceId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static class DoneFuture implements AccountManagerFuture<Bundle> {
        private final Bundle result;

        DoneFuture(Bundle result) {
            this.result = result;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException {
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException {
            return result;
        }
    }
}
