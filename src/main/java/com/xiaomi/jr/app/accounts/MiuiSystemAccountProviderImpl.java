/*
 * Implements AccountManagerApi on top of Android's AccountManager for the "com.xiaomi" account
 * type and reports system mode unconditionally. Each account-dependent call reads the first
 * account of that type again, so login state, the user id and token futures reflect the system at
 * call time. Token invalidation rebuilds a comma-joined pair from the entries in the given bundle.
 */
package com.xiaomi.jr.app.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.xiaomi.accountsdk.utils.MiuiCUserIdUtil;
import com.xiaomi.accountsdk.utils.SystemXiaomiAccountPackageName;
import com.xiaomi.jr.account.AccountManagerApi;
import com.xiaomi.jr.common.utils.MifiLog;

@Keep
public class MiuiSystemAccountProviderImpl implements AccountManagerApi {
    private static final String ACCOUNT_TYPE = "com.xiaomi";

    /**
     * Holds the application context taken in the constructor, so a long-lived instance does not
     * retain an activity.
     */
    private Context mContext;

    public MiuiSystemAccountProviderImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * When several accounts exist, only the first is used. An empty array yields null, which
     * hasLogin reports as logged out.
     */
    private static Account getXiaomiAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    @Override
    public AccountManagerFuture<Bundle> addAccount(Activity activity, AccountManagerCallback<Bundle> callback) {
        // The activity parameter is not passed on. With a null activity, AccountManager returns
        // the login intent in the result bundle instead of starting it, and with a null handler
        // the callback runs on the main thread.
        return AccountManager.get(mContext).addAccount(ACCOUNT_TYPE, null, null, null, null, callback, null);
    }

    @Override
    public void confirmCredentials(Account account, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        AccountManager.get(mContext).confirmCredentials(account, options, activity, callback, handler);
    }

    @Override
    public Account getAccount() {
        return getXiaomiAccount(mContext);
    }

    @Override
    public String getCUserId() {
        // When nobody is logged in, the account is null and is handed to MiuiCUserIdUtil as is.
        return new MiuiCUserIdUtil(mContext, getXiaomiAccount(mContext)).getCUserId();
    }

    @Override
    public AccountManagerFuture<Bundle> getServiceToken(String serviceId) {
        // The future is built from the account current at call time, which may be null.
        return new AuthTokenFuture(mContext, getXiaomiAccount(mContext), serviceId);
    }

    @Override
    public boolean hasLogin() {
        return getXiaomiAccount(mContext) != null;
    }

    @Override
    public void invalidateServiceToken(Bundle serviceToken) {
        MifiLog.d("invalidateServiceToken: bundle=" + serviceToken);
        // The "serviceToken" and "security" entries are joined with a comma; for example, "abc"
        // and "xyz" become "abc,xyz". Nothing is invalidated if either entry is empty or missing,
        // and exceptions are printed and swallowed.
        String cacheName = serviceToken.getString("serviceToken");
        String cacheValue = serviceToken.getString("security");
        if (!TextUtils.isEmpty(cacheName) && !TextUtils.isEmpty(cacheValue)) {
            String tokenPair = cacheName + "," + cacheValue;
            try {
                AccountManager.get(mContext).invalidateAuthToken(ACCOUNT_TYPE, tokenPair);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean isChildAccount(Context context) {
        String packageName = SystemXiaomiAccountPackageName.getValid(context);
        // Reports a child account only when a valid system account package is found and the global
        // setting equals 1. The default of -1 covers a missing setting. This method uses the
        // passed context, not the stored one.
        return !TextUtils.isEmpty(packageName) && Settings.Global.getInt(context.getContentResolver(), "xiaomi_account_is_child", -1) == 1;
    }

    @Override
    public void removeAccount(Account account, AccountManagerCallback<Boolean> callback) {
        AccountManager.get(mContext).removeAccount(account, callback, null);
    }

    @Override
    public boolean isUseSystem() {
        // Because this returns true, AccountPageLauncher takes its settings-lookup path for this
        // provider.
        return true;
    }
}
