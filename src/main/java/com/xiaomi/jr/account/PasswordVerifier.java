/*
 * Asks the user to re-confirm the current account's credentials through the account manager and
 * maps the outcome to PASS, REJECT or CANCEL for a callback. The options bundle carries a boolean
 * flag, and isPasswordActivity reads that same key back from an activity's intent.
 */
package com.xiaomi.jr.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.xiaomi.jr.common.utils.ResultCallback;

public class PasswordVerifier {
    public enum VerifyResult {
        PASS,
        REJECT,
        CANCEL
    }

    private static final String PASSWORD_ACTIVITY_EXTRA = "is_password_activity";

    public static void verifyPassword(Activity activity, @NonNull final ResultCallback<VerifyResult> onVerifyResult) {
        Account account = AccountManager2.getAccount();
        // With no account, the method returns without ever calling onVerifyResult.
        if (account == null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putBoolean(PASSWORD_ACTIVITY_EXTRA, true);
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        AccountManager2.getAccountManager().confirmCredentials(account, extra, activity, future -> {
            try {
                // getBoolean defaults to false, so a missing key counts as REJECT, the same as an
                // explicit false.
                onVerifyResult.onResult(future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT) ? VerifyResult.PASS : VerifyResult.REJECT);
            } catch (OperationCanceledException e) {
                onVerifyResult.onResult(VerifyResult.CANCEL);
            } catch (Exception e) {
                onVerifyResult.onResult(VerifyResult.REJECT);
                e.printStackTrace();
            }
        }, new Handler());
    }

    public static boolean isPasswordActivity(Activity activity) {
        // Returns false when the intent lacks the extra.
        return activity.getIntent().getBooleanExtra(PasswordVerifier.PASSWORD_ACTIVITY_EXTRA, false);
    }
}
