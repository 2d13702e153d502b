package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.servicetoken.data.XmAccountVisibility;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class XiaomiAccountManager implements IXiaomiAccountManager {
    private static XiaomiAccountManager sInstance;

    /** The adapter in use: the in-app account or the system account. */
    private IXiaomiAccountManager mXiaomiAccountAdapter;

    private XiaomiAccountManager(IXiaomiAccountManager adapter) {
        mXiaomiAccountAdapter = adapter;
    }

    /** Chooses the system account (true) or the in-app account (false). */
    public static synchronized XiaomiAccountManager setup(Context context, boolean useSystem) {
        Context app = context.getApplicationContext();
        IXiaomiAccountManager adapter = useSystem ? new SystemXiaomiAccountManager(app) : new OwnAppXiaomiAccountManager(app);
        if (sInstance == null) {
            sInstance = new XiaomiAccountManager(adapter);
        } else {
            sInstance.mXiaomiAccountAdapter = adapter;
        }
        return sInstance;
    }

    public static synchronized XiaomiAccountManager get(Context context) {
        if (sInstance == null) {
            sInstance = new XiaomiAccountManager(new OwnAppXiaomiAccountManager(context));
        }
        return sInstance;
    }

    /** The login page's result: the entered account becomes the in-app account. */
    public void addAccountEntered(String name, String passToken) {
        if (mXiaomiAccountAdapter instanceof OwnAppXiaomiAccountManager) {
            ((OwnAppXiaomiAccountManager) mXiaomiAccountAdapter).addAccountEntered(name, passToken);
        }
    }

    @Override
    public Account getXiaomiAccount() {
        return mXiaomiAccountAdapter.getXiaomiAccount();
    }

    @Override
    public AccountManagerFuture<Bundle> addXiaomiAccount(String serviceId, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        return mXiaomiAccountAdapter.addXiaomiAccount(serviceId, activity, callback, handler);
    }

    @Override
    public XiaomiAccountManagerFuture<Bundle> removeXiaomiAccount(XiaomiAccountManagerCallback callback, Handler handler) {
        return mXiaomiAccountAdapter.removeXiaomiAccount(callback, handler);
    }

    @Override
    public XiaomiAccountManagerFuture<ServiceTokenResult> getServiceToken(Account account, String serviceId, Bundle options) {
        return mXiaomiAccountAdapter.getServiceToken(account, serviceId, options);
    }

    @Override
    public XiaomiAccountManagerFuture<ServiceTokenResult> invalidateServiceToken(ServiceTokenResult token) {
        return mXiaomiAccountAdapter.invalidateServiceToken(token);
    }

    @Override
    public String getUserData(Account account, String key) {
        return mXiaomiAccountAdapter.getUserData(account, key);
    }

    @Override
    public void setUserData(Account account, String key, String value) {
        mXiaomiAccountAdapter.setUserData(account, key, value);
    }

    @Override
    public AccountManagerFuture<Bundle> confirmCredentials(Account account, Bundle options,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        return mXiaomiAccountAdapter.confirmCredentials(account, options, callback, handler);
    }

    @Override
    public XiaomiAccountManagerFuture<XmAccountVisibility> makeAccountVisible(Object callback, Handler handler) {
        return mXiaomiAccountAdapter.makeAccountVisible(callback, handler);
    }

    @Override
    public XiaomiAccountManagerFuture<XiaomiUserCoreInfo> getUserInfo(Object callback, Handler handler) {
        return mXiaomiAccountAdapter.getUserInfo(callback, handler);
    }

    @Override
    public void handleAccountAuthenticatorResponse(Parcelable response, Bundle result) {
        mXiaomiAccountAdapter.handleAccountAuthenticatorResponse(response, result);
    }

    @Override
    public Intent getAccountNotificationActivityIntent(String serviceId, String notificationUrl, Bundle options, Object extra) {
        return mXiaomiAccountAdapter.getAccountNotificationActivityIntent(serviceId, notificationUrl, options, extra);
    }
}
