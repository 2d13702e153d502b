/*
 * Takes an entry screen through a consent dialog and an optional account login, then reports to a
 * BaseEntryCallback. start() goes straight on when CtaPrefs says consent has passed, or shows
 * CtaDialog; confirming it leads through onPermissionGranted and proceedAfterPermission to
 * loginIfNeeded. loginIfNeeded either starts an AccountManager2 login, whose result arrives in
 * loginCallback, or calls proceedToEntry. mRequestingLogin is written by saveState and read back
 * by start, so a recreated activity can resume after a login. Failures report code 2 for a denied
 * dialog or a cancelled result, code 4 when no account loader exists, and the raw result code when
 * login fails.
 */
package com.norlatix.wallet.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.account.AccountUtils;
import com.norlatix.common.util.WalletLogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.account.AccountCallbacks;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.AccountUi;
import com.xiaomi.jr.scaffold.cta.CtaDialog;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;

public class BaseEntryHandler {
    private static final String TAG = "BaseEntryHandler";
    /**
     * Bundle key under which saveState stores mRequestingLogin and from which start reads it back.
     */
    private static final String EXTRA_IS_REQUEST_LOGIN = "is_request_login";

    /**
     * onActivityResult acts only on this request code; any other code is logged and ignored.
     */
    private static final int REQUEST_CODE_LOGIN = 1000;
    // cleared after the first login attempt or account notification in this process
    private static boolean sAutoLoginPending = true;

    private final Activity mActivity;
    private BaseEntryCallback mCallback;

    /**
     * Set true by proceedAfterPermission and cleared when entry proceeds; a failed login leaves it
     * true.
     */
    private boolean mRequestingLogin = false;
    /**
     * When false, loginIfNeeded skips login even if no account exists.
     */
    private boolean mNeedLogin = false;
    /**
     * When false and consent has not passed, start shows nothing, so neither callback fires.
     */
    private boolean mShowCtaDialog;

    /**
     * On RESULT_OK, clears the login flag and proceeds; any other result code is passed unchanged
     * to onEntryFailed.
     */
    private AccountCallbacks.LoginCallback loginCallback = new AccountCallbacks.LoginCallback() {
        @Override
        public void onResult(int resultCode) {
            if (resultCode == Activity.RESULT_OK) {
                WalletLogger.debug(TAG, "xiaomi account login success");
                mRequestingLogin = false;
                proceedToEntry();
            } else {
                WalletLogger.debug(TAG, "xiaomi account login failed, code: " + resultCode);
                mCallback.onEntryFailed(resultCode, "login failed");
            }
        }
    };

    /**
     * Only stores its arguments; nothing runs until start is called.
     */
    public BaseEntryHandler(BaseEntryCallback callback, Activity activity,
                            boolean needLogin, boolean showCtaDialog) {
        mCallback = callback;
        mActivity = activity;
        mNeedLogin = needLogin;
        mShowCtaDialog = showCtaDialog;
    }

    private void logPermissionGranted() {
        WalletLogger.debug(TAG, "do base permission granted");
    }

    /**
     * Login happens only with no account and mNeedLogin set. The static flag is cleared first, so
     * a later pass through the already-logged-in branch won't call onAccountReady.
     */
    private void loginIfNeeded() {
        if (AccountUtils.getAccount() == null && mNeedLogin) {
            sAutoLoginPending = false;
            AccountManager2.getInstance().login(getActivity(), loginCallback);
        } else {
            WalletLogger.debug(TAG, "already login");
            mRequestingLogin = false;
            proceedToEntry();
            // Runs after proceedToEntry, and at most once per process, because the flag is static
            // and is cleared here.
            if (sAutoLoginPending) {
                AccountUi.onAccountReady(mActivity);
                sAutoLoginPending = false;
            }
        }
    }

    private void onPermissionDenied() {
        WalletLogger.debug(TAG, "user not granted permissions");
        // Uses the same code, 2, that onActivityResult uses for a cancelled result.
        mCallback.onEntryFailed(2, "user not granted permissions");
    }

    private void onPermissionGranted() {
        WalletLogger.debug(TAG, "permission granted");
        logPermissionGranted();
        proceedAfterPermission();
    }

    private void showCtaDialog() {
        // The confirm listener grants and the cancel listener denies; the tracking call comes
        // after the handling in both.
        CtaDialog.showCtaWithListeners(mActivity, (dialog, which) -> {
                WalletLogger.debug(TAG, "cta dialog confirm btn clicked");
                onPermissionGranted();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }, (dialog, which) -> {
                WalletLogger.debug(TAG, "cta dialog cancel btn clicked");
                onPermissionDenied();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
    }

    /**
     * Pass the saved-state Bundle from activity creation; null means a fresh start.
     */
    public void start(Bundle savedInstanceState) {
        WalletLogger.debug(TAG, "start entry process");
        if (savedInstanceState != null) {
            mRequestingLogin = savedInstanceState.getBoolean(EXTRA_IS_REQUEST_LOGIN, false);
            if (mRequestingLogin) {
                // A restored login in progress proceeds without logging in again if an account
                // loader exists, or otherwise fails with code 4.
                if (AccountUtils.getAccountLoader() != null) {
                    proceedToEntry();
                    mRequestingLogin = false;
                } else {
                    WalletLogger.debug(TAG, "account loader is null");
                    onLoginUnavailable();
                }
            }

            // Checked apart from the login branch above, so a restored handler can both proceed
            // and show the dialog again.
            if (!CtaPrefs.getPassed() && mShowCtaDialog) {
                WalletLogger.debug(TAG, "show cta dialog again");
                showCtaDialog();
            }
        } else {
            if (CtaPrefs.getPassed()) {
                onPermissionGranted();
            } else if (mShowCtaDialog) {
                showCtaDialog();
            }
        }
    }

    /**
     * Protected hooks, so a subclass can change the failure code, the entry step or the
     * post-consent flow.
     */
    protected void onLoginUnavailable() {
        mCallback.onEntryFailed(4, "login failed");
    }

    protected void proceedToEntry() {
        mCallback.onEntryReady();
    }

    protected void proceedAfterPermission() {
        WalletLogger.debug(TAG, "on permission granted");

        // Set before loginIfNeeded, so a saveState during the login UI records that a login was
        // underway.
        mRequestingLogin = true;
        loginIfNeeded();
    }

    protected Activity getActivity() {
        return mActivity;
    }

    /**
     * Call from the activity's onSaveInstanceState so start can restore the flag.
     */
    public void saveState(Bundle outState) {
        outState.putBoolean(EXTRA_IS_REQUEST_LOGIN, mRequestingLogin);
    }

    protected void setRequestLogin(boolean requestLogin) {
        mRequestingLogin = requestLogin;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WalletLogger.debug(TAG,
                "activity result, requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                onPermissionGranted();
            } else {
                mCallback.onEntryFailed(2, "user canceled");
            }
        }
    }
}
