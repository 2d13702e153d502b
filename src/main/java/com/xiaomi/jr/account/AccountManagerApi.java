/*
 * Declares the account operations an implementation supplies: adding and removing an account,
 * checking login and child-account state, reading the current account and cUserId, fetching and
 * invalidating service tokens, and confirming credentials. It also defines string keys for reading
 * fields out of result bundles. Asynchronous calls follow the android.accounts pattern of
 * AccountManagerFuture results and AccountManagerCallback callbacks.
 */
package com.xiaomi.jr.account;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public interface AccountManagerApi {

    AccountManagerFuture<Bundle> addAccount(Activity activity,
                                            AccountManagerCallback<Bundle> callback);

    void removeAccount(Account account, AccountManagerCallback<Boolean> callback);

    boolean isUseSystem();

    boolean isChildAccount(Context context);

    String getCUserId();

    Account getAccount();

    AccountManagerFuture<Bundle> getServiceToken(String serviceId);

    void invalidateServiceToken(Bundle serviceTokenBundle);

    boolean hasLogin();

    /**
     * PasswordVerifier calls this with the current account, an options bundle holding its own
     * flag, and a fresh Handler. Its callback reads AccountManager.KEY_BOOLEAN_RESULT from the
     * future's result.
     */
    void confirmCredentials(Account account, Bundle options,
                            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler);

    String SID_KEY = "sid";
    String SERVICE_TOKEN_KEY = "serviceToken";
    String SECURITY_KEY = "security";
    String SLH_KEY = "slh";
    String PH_KEY = "ph";
    String C_USER_ID_KEY = "cUserId";
    String INTENT_KEY = "intent";
    String ERROR_CODE_KEY = "errorCode";
    String ERROR_MESSAGE_KEY = "errorMessage";
}
