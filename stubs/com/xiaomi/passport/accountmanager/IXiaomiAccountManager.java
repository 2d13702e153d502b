package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.servicetoken.data.XmAccountVisibility;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public interface IXiaomiAccountManager {
    Account getXiaomiAccount();

    AccountManagerFuture<Bundle> addXiaomiAccount(String serviceId, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler);

    XiaomiAccountManagerFuture<Bundle> removeXiaomiAccount(XiaomiAccountManagerCallback callback, Handler handler);

    XiaomiAccountManagerFuture<ServiceTokenResult> getServiceToken(Account account, String serviceId, Bundle options);

    XiaomiAccountManagerFuture<ServiceTokenResult> invalidateServiceToken(ServiceTokenResult token);

    String getUserData(Account account, String key);

    void setUserData(Account account, String key, String value);

    AccountManagerFuture<Bundle> confirmCredentials(Account account, Bundle options,
            AccountManagerCallback<Bundle> callback, Handler handler);

    XiaomiAccountManagerFuture<XmAccountVisibility> makeAccountVisible(Object callback, Handler handler);

    XiaomiAccountManagerFuture<XiaomiUserCoreInfo> getUserInfo(Object callback, Handler handler);

    void handleAccountAuthenticatorResponse(Parcelable response, Bundle result);

    Intent getAccountNotificationActivityIntent(String serviceId, String notificationUrl, Bundle options, Object extra);
}
