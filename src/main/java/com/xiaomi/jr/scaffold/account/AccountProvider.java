/*
 * Holds the shared account API and checks whether the device's system account still matches the
 * user id saved in shared preferences. The account field starts null, so setAccount must run
 * before getAccount callers rely on it; setAccount also passes the same API to AccountManager2. On
 * a mismatch, clearAccountIfSystemChanged logs a warning through the logging aspect and returns
 * true. It clears nothing itself, so the caller acts on the result. The static join-point part the
 * warning needs is built once in the static initializer, before any method of the class can run.
 */
package com.xiaomi.jr.scaffold.account;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.AccountManagerApi;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AccountProvider {
    private static AccountManagerApi account;
    /**
     * Describes the MifiLog.w call site and is shared by every warning made through
     * clearAccountIfSystemChanged.
     */
    private static JoinPoint.StaticPart ajc$staticPart;

    static {
        ajc$preClinit();
    }

    private AccountProvider() {
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("MiFiAccountProvider.java", AccountProvider.class);
        ajc$staticPart = factory.makeSJP("method-call", factory.makeMethodSig("89", "w", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 37);
    }

    public static AccountManagerApi getAccount() {
        return account;
    }

    public static void setAccount(AccountManagerApi api) {
        account = api;
        AccountManager2.setAccountManagerApi(api);
    }

    public static boolean clearAccountIfSystemChanged(Context context) {
        String savedUserId = SharedPrefsUtils.getString3(context, "xiaomi_account_manager", "system_user_id");
        // An empty or missing saved id means there is nothing to compare against, so the method
        // returns false.
        if (!TextUtils.isEmpty(savedUserId)) {
            Account systemAccount = AccountManager2.getSystemAccount(context);
            // A missing system account compares as null, so a saved id with no system account also
            // counts as a change.
            if (!TextUtils.equals(savedUserId, systemAccount != null ? systemAccount.name : null)) {
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(ajc$staticPart, null, null, "The previous account info will be cleared, since the system account state has been changed.", options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                AccountClearWarnClosure accountClearWarnClosure = new AccountClearWarnClosure(new Object[]{"The previous account info will be cleared, since the system account state has been changed.", options, joinPoint});
                // Any failure in the logging path is swallowed, so a detected change still returns
                // true.
                try {
                    aspect.aroundCallAutoTaggedMifiLog(accountClearWarnClosure.linkClosureAndJoinPoint(0));
                } catch (Throwable ignored) {
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Called from AccountClearWarnClosure.run; the join point argument is not used here.
     */
    static final void logWarn(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }
}
