package com.xiaomi.jr.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's account: whether someone is logged in, who, the login flow (through
 * AccountResultActivity) and the service tokens (AccountHint) of the services the HTTP layer
 * calls. The account system itself is the AccountManagerApi that AccountProvider sets.
 */
public class AccountManager2 {
    public static final String ACCOUNT_TYPE = "com.xiaomi";
    private static final int LOGIN_FAILED = 4;

    private static final AccountManager2 INSTANCE = new AccountManager2();
    private static volatile AccountManagerApi sApi;
    private static volatile Context sContext;

    private final AccountCallbacks callbacks = new AccountCallbacks();
    private final Map<String, AccountHint> hints = new ConcurrentHashMap<>();

    public static AccountManager2 getInstance() {
        return INSTANCE;
    }

    public static AccountManager2 get() {
        return INSTANCE;
    }

    /** The login-result callbacks; AccountResultActivity reports the login result to them. */
    static AccountCallbacks getCallbacks() {
        return INSTANCE.callbacks;
    }

    public static void setAccountManagerApi(AccountManagerApi api) {
        sApi = api;
    }

    public static AccountManagerApi getAccountManager() {
        return sApi;
    }

    /** Same as setAccountManagerApi, for a caller that brings its own account system. */
    public static void setAccount(AccountManagerApi api) {
        sApi = api;
        INSTANCE.hints.clear();
        ServiceRequests.notifyUserId(getUserId());
    }

    static Context getContext() {
        return sContext;
    }

    private static void keepContext(Context context) {
        if (context != null && sContext == null) {
            sContext = context.getApplicationContext();
        }
    }

    public static Account getAccount() {
        AccountManagerApi api = sApi;
        return api != null ? api.getAccount() : null;
    }

    public static Account getXiaomiAccount() {
        return getAccount();
    }

    public static Account getCurrentAccount(Context context) {
        keepContext(context);
        return getAccount();
    }

    /** The Xiaomi account signed in on the device, or null. */
    public static Account getSystemAccount(Context context) {
        keepContext(context);
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
            return accounts.length > 0 ? accounts[0] : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getUserId() {
        Account account = getAccount();
        return account != null ? account.name : null;
    }

    public static String getXiaomiId() {
        return getUserId();
    }

    public static String getCUserId() {
        AccountManagerApi api = sApi;
        return api != null && getAccount() != null ? api.getCUserId() : null;
    }

    public boolean isLogin() {
        AccountManagerApi api = sApi;
        return api != null && api.hasLogin();
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public boolean isUseSystemAccount() {
        AccountManagerApi api = sApi;
        return api != null && api.isUseSystem();
    }

    /**
     * Logs in through the account system; the callback hears RESULT_OK or a failure code. An
     * account that is already there answers at once.
     */
    public void login(final Activity activity, AccountCallbacks.LoginCallback callback) {
        keepContext(activity);
        if (callback != null) {
            callbacks.addResultListener(callback);
        }
        if (isLogin()) {
            callbacks.finish(activity, Activity.RESULT_OK);
            return;
        }
        AccountManagerApi api = sApi;
        if (api == null) {
            MifiLog.d("login: no account system");
            callbacks.finish(activity, LOGIN_FAILED);
            return;
        }
        api.addAccount(activity, future -> {
            int code = LOGIN_FAILED;
            try {
                Bundle result = future.getResult();
                Intent intent = result.getParcelable(AccountManagerApi.INTENT_KEY);
                if (intent == null) {
                    intent = result.getParcelable(AccountManager.KEY_INTENT);
                }
                if (intent != null) {
                    // the login page reports to AccountResultActivity, which finishes the callbacks
                    AccountResultActivity.start(activity, intent, AccountResultActivity.REQUEST_LOGIN);
                    return;
                }
                if (!TextUtils.isEmpty(result.getString(AccountManager.KEY_ACCOUNT_NAME)) || isLogin()) {
                    code = Activity.RESULT_OK;
                }
            } catch (Exception e) {
                MifiLog.d("login failed: " + e);
            }
            callbacks.finish(activity, code);
        });
    }

    public void logout(final Context context, final Runnable onDone) {
        keepContext(context);
        AccountManagerApi api = sApi;
        Account account = getAccount();
        if (api == null || account == null) {
            onLoggedOut(context, onDone);
            return;
        }
        api.removeAccount(account, future -> onLoggedOut(context, onDone));
    }

    private void onLoggedOut(Context context, Runnable onDone) {
        callbacks.clearSession(context);
        ServiceRequests.notifyUserId(null);
        if (onDone != null) {
            onDone.run();
        }
    }

    void clearHints() {
        hints.clear();
    }

    /**
     * The service id that AccountRegistry holds for the base URL url starts with; a URL under no
     * registered base uses its host.
     */
    static String findServiceId(String url) {
        if (url == null) {
            return null;
        }
        for (AccountInfo service : AccountRegistry.all()) {
            if (service.id != null && url.startsWith(service.id)) {
                return service.name;
            }
        }
        return Uri.parse(url).getHost();
    }

    /** The service token of the service that serves url, fetched once and then cached. */
    public AccountHint getAccountHint(Context context, String url, String reason) {
        keepContext(context);
        String sid = findServiceId(url);
        if (sid == null || !isLogin()) {
            return null;
        }
        AccountHint hint = hints.get(sid);
        if (hint == null) {
            hint = fetchHint(sid, reason);
            if (hint != null) {
                hints.put(sid, hint);
            }
        }
        return hint;
    }

    public AccountHint getHint(Context context, String url, String reason) {
        return getAccountHint(context, url, reason);
    }

    /** Drops the cached (expired) token of url's service and fetches a new one. */
    public AccountHint refreshAccountHint(Context context, String url, String reason) {
        String sid = findServiceId(url);
        AccountHint old = sid != null ? hints.remove(sid) : null;
        AccountManagerApi api = sApi;
        if (old != null && api != null) {
            api.invalidateServiceToken(toBundle(old));
        }
        return getAccountHint(context, url, reason);
    }

    public AccountHint refreshServiceToken(Context context, String url, String reason) {
        return refreshAccountHint(context, url, reason);
    }

    /** The token of the default service for userName, when userName is the logged-in account. */
    public AccountHint login(Context context, String userName, String password) {
        keepContext(context);
        if (!isLogin() || !TextUtils.equals(userName, getUserId())) {
            return null;
        }
        return fetchHint(ACCOUNT_TYPE, "login");
    }

    public AccountHint refresh(Context context, String userName, String password) {
        return login(context, userName, password);
    }

    private AccountHint fetchHint(String sid, String reason) {
        AccountManagerApi api = sApi;
        if (api == null) {
            return null;
        }
        try {
            AccountManagerFuture<Bundle> future = api.getServiceToken(sid);
            Bundle bundle = future != null ? future.getResult() : null;
            if (bundle == null || TextUtils.isEmpty(bundle.getString(AccountManagerApi.SERVICE_TOKEN_KEY))) {
                MifiLog.d("no service token for " + sid + " (" + reason + ")");
                return null;
            }
            AccountHint hint = new AccountHint();
            hint.userId = getUserId();
            hint.cUserId = bundle.getString(AccountManagerApi.C_USER_ID_KEY);
            hint.serviceId = sid;
            hint.serviceToken = bundle.getString(AccountManagerApi.SERVICE_TOKEN_KEY);
            hint.security = bundle.getString(AccountManagerApi.SECURITY_KEY);
            hint.securityToken = hint.security;
            hint.slh = bundle.getString(AccountManagerApi.SLH_KEY);
            hint.ph = bundle.getString(AccountManagerApi.PH_KEY);
            hint.keyPrefix = sid;
            hint.value = hint.ph;
            return hint;
        } catch (Exception e) {
            MifiLog.d("get service token of " + sid + " failed: " + e);
            return null;
        }
    }

    private static Bundle toBundle(AccountHint hint) {
        Bundle bundle = new Bundle();
        bundle.putString(AccountManagerApi.SID_KEY, hint.serviceId);
        bundle.putString(AccountManagerApi.SERVICE_TOKEN_KEY, hint.serviceToken);
        bundle.putString(AccountManagerApi.SECURITY_KEY, hint.security);
        bundle.putString(AccountManagerApi.SLH_KEY, hint.slh);
        bundle.putString(AccountManagerApi.PH_KEY, hint.ph);
        bundle.putString(AccountManagerApi.C_USER_ID_KEY, hint.cUserId);
        return bundle;
    }

    /** Woven log bodies run by AccountTaskA-C. */
    public static class AccountOperations {
        static final void aroundBody0(AccountOperations target, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }

        static final void aroundBody1(AccountOperations target, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }

        static final void aroundBody2(AccountOperations target, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }
    }
}
