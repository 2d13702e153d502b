package com.xiaomi.jr.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.jr.common.utils.ResultCallback;
import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Account facts that other parts wait for: the user id (observed) and the account's display
 * name (read from the account's user data, else its name).
 */
public class ServiceRequests {
    static final String KEY_USER_NAME = "acc_user_name";

    private static final List<ResultCallback<String>> userIdObservers = new CopyOnWriteArrayList<>();
    private static volatile String accountName;

    /** Calls the observer with the current user id now and on every login or logout. */
    public static void observeUserId(ResultCallback<String> observer) {
        userIdObservers.add(observer);
        observer.onResult(AccountManager2.getUserId());
    }

    static void notifyUserId(String userId) {
        if (userId == null) {
            accountName = null;
        }
        for (ResultCallback<String> observer : userIdObservers) {
            observer.onResult(userId);
        }
    }

    public static String getAccountName() {
        return accountName;
    }

    public static void requestAccountName(ResultCallback<String> callback) {
        new Thread(() -> {
            accountName = readAccountName();
            callback.onResult(accountName);
        }, "account-name").start();
    }

    private static String readAccountName() {
        Account account = AccountManager2.getAccount();
        if (account == null) {
            return null;
        }
        String name = null;
        Context context = AccountManager2.getContext();
        if (context != null) {
            try {
                name = AccountManager.get(context).getUserData(account, KEY_USER_NAME);
            } catch (Exception e) {
                MifiLog.d("read account name failed: " + e);
            }
        }
        return TextUtils.isEmpty(name) ? account.name : name;
    }

    static final void aroundBody0(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
