/*
 * Chooses whether login goes through the device's system account or an in-app local account, and
 * implements AccountManagerApi on top of IXiaomiAccountManager instances obtained from
 * XiaomiAccountHelper. The mode lives in mUseSystem as a tri-state (null when logged out, TRUE for
 * system, FALSE for local). It is restored from the "use_local" preference in "user_profile" at
 * construction and rewritten by setAccountState. addAccount picks its path from device type,
 * region and API level. On API 26 and above it first asks the system manager, on a background
 * executor, to make the account visible, then branches on the returned error code.
 */
package com.xiaomi.jr.app.accounts;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Keep;

import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.AccountManagerApi;
import com.xiaomi.jr.account.AccountResultActivity;
import com.xiaomi.jr.app.AopSupportConfig;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.common.FlagSettings;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.permission.GrantState;
import com.xiaomi.jr.permission.NeedPermission;
import com.xiaomi.passport.accountmanager.IXiaomiAccountManager;
import com.xiaomi.passport.accountmanager.XiaomiAccountManagerCallback;
import com.xiaomi.passport.accountmanager.XiaomiAccountManagerFuture;
import com.xiaomi.passport.servicetoken.data.XmAccountVisibility;
import com.xiaomi.passport.utils.CUserIdUtil;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class MiFiAccountProviderImpl implements AccountManagerApi {
    /**
     * Stored as the negation of the mode: true means local, false means system, and an absent key
     * means no recorded login.
     */
    private static final String KEY_USE_LOCAL = "use_local";

    private static final String KEY_ACCOUNT_IS_CHILD = "is_child_account";
    private static final String KEY_SYSTEM_ACCOUNT_IS_CHILD = "xiaomi_account_is_child";
    private static final String ACCOUNT_EXTRA_DESCRIPTION_TEXT_OVERRIDE = "descriptionTextOverride";

    private static final Pattern PATTERN_MIUI_STABLE_VERSION = Pattern.compile(
            "^V(\\d+.\\d+.\\d+.\\d+).[A-Z]+$");
    private static final Pattern PATTERN_MIUI_V5_STABLE_VERSION = Pattern.compile("^[A-Z]+\\d+.\\d+$");

    private final Context mContext;
    /**
     * Tri-state login mode: null logged out, TRUE system, FALSE local; hasLogin tests only for
     * non-null.
     */
    private Boolean mUseSystem;

    public MiFiAccountProviderImpl(Context context) {
        mContext = context.getApplicationContext();

        AccountPreview.checkEnvironmentConsistency(context);
        mUseSystem = checkAccountState(context);
        Log.i("[mifi-login]", "checkAccountState: " + mUseSystem);

        // A manager is set up here only when a mode was restored; when logged out, the only
        // setupManager call so far is checkAccountState's probe with the local manager.
        if (hasLogin()) {
            Log.d("[mifi-login]", "Init account manager.");
            XiaomiAccountHelper.setupManager(context, mUseSystem);
        }
    }

    @Override
    public AccountManagerFuture<Bundle> addAccount(Activity activity, AccountManagerCallback<Bundle> callback) {
        boolean useSystem = AopSupportConfig.useSystemAccount;
        if (!DeviceUtils2.isMiuiDevice() || DeviceUtils2.isRestrictedRegion(activity.getApplicationContext())) {
            realAddAccount(activity, callback, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addAccountAboveO(activity, callback, useSystem);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 permissions are granted at install time, so the current account is read
            // with no runtime check; the system manager is chosen only when useSystem is set and
            // AccountManager2 reports no current account.
            realAddAccount(activity, callback, useSystem && AccountManager2.getCurrentAccount(mContext) == null);
        } else {
            // The permission-guarded call is used only when the account permission is needed;
            // otherwise realAddAccount is called directly.
            if (AppInfoUtils2.needsAccountPermission(activity)) {
                addAccountBetweenMAndO(activity, callback, useSystem);
            } else {
                realAddAccount(activity, callback,
                        useSystem && AccountManager2.getCurrentAccount(mContext) == null);
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private AccountManagerFuture<Bundle> addAccountAboveO(Activity activity,
                                                          AccountManagerCallback<Bundle> callback, boolean useSystem) {
        MifiLog.debug("addAccountAboveO - useSystem = " + useSystem);
        new SystemAccountVisibilityTask(activity, callback, useSystem)
                .executeOnExecutor(XiaomiPassportExecutor.getSingleton());
        return null;
    }

    /**
     * The GET_ACCOUNTS grant result arrives in grantStates. When granted, the same rule as below
     * API 23 applies; a denial forces the local manager whatever useSystem says.
     */
    @NeedPermission("android.permission.GET_ACCOUNTS")
    private void addAccountBetweenMAndO(Activity activity, AccountManagerCallback<Bundle> callback,
                                              boolean useSystem, GrantState... grantStates) {
        if (GrantState.isGranted(grantStates)) {
            realAddAccount(activity, callback, useSystem && AccountManager2.getCurrentAccount(mContext) == null);
        } else {
            realAddAccount(activity, callback, false);
        }
    }

    /**
     * Every add path ends here. setupManager selects the manager for the given mode, and that
     * manager starts addXiaomiAccount, which reports back through callback.
     */
    private static void realAddAccount(Activity activity, AccountManagerCallback<Bundle> callback, boolean useSystem) {
        MifiLog.debug("addAccount - useSystem = " + useSystem);
        Context context = activity.getApplicationContext();
        IXiaomiAccountManager accountManager = XiaomiAccountHelper.setupManager(context, useSystem);
        accountManager.addXiaomiAccount(null, null, callback, null);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static class SystemAccountVisibilityTask extends AsyncTask<Void, Void, XmAccountVisibility> {

        private WeakReference<Activity> activityRef;
        private AccountManagerCallback<Bundle> callback;
        private boolean useSystem;
        private IXiaomiAccountManager accountManager;

        SystemAccountVisibilityTask(Activity activity, AccountManagerCallback<Bundle> callback,
                                    boolean useSystem) {
            MifiLog.debug("SystemAccountVisibilityAsyncTask - useSystem = " + useSystem);
            activityRef = new WeakReference<>(activity);
            // Always set up with true, so makeAccountVisible queries the system account; the
            // useSystem field matters only in the ERROR_NO_ACCOUNT and ERROR_PRE_ANDROID_O
            // branches.
            accountManager = XiaomiAccountHelper.setupManager(activity.getApplicationContext(), true);
            this.callback = callback;
            this.useSystem = useSystem;
        }

        @Override
        protected XmAccountVisibility doInBackground(Void... params) {
            try {
                // get() blocks, which is acceptable only because this runs on the executor thread;
                // any failure is logged and becomes null.
                return (XmAccountVisibility) accountManager.makeAccountVisible(null, null).get();
            } catch (Exception e) {
                MifiLog.error(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(XmAccountVisibility visibility) {
            super.onPostExecute(visibility);
            // A failed lookup stops here, and the caller's callback is never run.
            if (visibility == null) {
                return;
            }

            switch (visibility.errorCode) {
                // When the system account is already visible, registration still goes through the
                // local manager.
                case ERROR_NONE:
                    addAccountIfNeeded(false);
                    break;
                case ERROR_NO_PERMISSION:
                    MifiLog.warn("Impossible! No GET_ACCOUNTS permission!");
                    break;
                // No system account present, or below O: the mode requested by the caller decides.
                case ERROR_NO_ACCOUNT:
                case ERROR_PRE_ANDROID_O:
                    addAccountIfNeeded(useSystem);
                    break;
                // Unless FlagSettings.forceLocalAccount forces the local path, the system's
                // account chooser from newChooseAccountIntent is started through
                // AccountResultActivity with request code 1 and an overridden description text;
                // callback is not run on this path.
                case ERROR_NOT_SUPPORT:
                    if (FlagSettings.forceLocalAccount) {
                        addAccountIfNeeded(false);
                        break;
                    }
                    Activity activity = activityRef.get();
                    if (activity == null) {
                        break;
                    }
                    Context context = activity.getApplicationContext();

                    Intent intent = visibility.newChooseAccountIntent;
                    intent.putExtra(ACCOUNT_EXTRA_DESCRIPTION_TEXT_OVERRIDE,
                            context.getString(R.string.confirm_to_access_xiaomi_system_account));
                    AccountResultActivity.start(context, intent, 1);
                    break;
                default:
                    break;
            }
        }

        /**
         * The parameter shadows the field, so the value passed in, not the task's useSystem, picks
         * the mode.
         */
        private void addAccountIfNeeded(boolean useSystem) {
            Activity activity = activityRef.get();
            if (activity != null) {
                realAddAccount(activity, callback, useSystem);
            }
        }
    }

    @Override
    public void removeAccount(Account account, AccountManagerCallback<Boolean> callback) {
        // With no caller callback, null is passed and no result is read. Otherwise "booleanResult"
        // is read (Bundle.getBoolean gives false when the key is missing; a null bundle gives
        // null), and any exception, including one from getResult, is printed while the callback is
        // skipped.
        XiaomiAccountManagerCallback accountManagerCallback = null;
        if (callback != null) {
            accountManagerCallback = future -> {
                try {
                    Bundle bundle = future.getResult();
                    Boolean result = bundle == null ? null : bundle.getBoolean("booleanResult");
                    callback.run(new AccountFutureWrapper(MiFiAccountProviderImpl.this, future, result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }
        XiaomiAccountHelper.getManager(mContext).removeXiaomiAccount(accountManagerCallback, null);
    }

    /**
     * When "use_local" exists, the mode is its negation, e.g. stored true gives FALSE (local).
     * When it is absent but a local manager still finds an account, the flag is taken as lost: it
     * is rewritten as true and FALSE is returned. Otherwise null means logged out.
     */
    private static Boolean checkAccountState(Context context) {
        if (SharedPrefsUtils.containsKey(context, "user_profile", KEY_USE_LOCAL)) {
            boolean useSystem = !SharedPrefsUtils.getBooleanOrFalse(context, "user_profile", KEY_USE_LOCAL);
            MifiLog.info("Account useSystem is " + useSystem);
            return useSystem;
        } else {
            if (XiaomiAccountHelper.setupManager(context, false).getXiaomiAccount() != null) {
                MifiLog.error("Account state lost. recovery local account.");
                SharedPrefsUtils.putBoolean(context, "user_profile", KEY_USE_LOCAL, true);
                return false;
            }
        }
        return null;
    }

    @Override
    public boolean hasLogin() {
        // Reflects only the stored mode, not whether an account is present right now.
        Log.i("[mifi-login]", "hasLogin: UseSystem = " + mUseSystem);
        return mUseSystem != null;
    }

    @Override
    public Account getAccount() {
        return getXiaomiAccount(mContext);
    }

    private static Account getXiaomiAccount(Context context) {
        return XiaomiAccountHelper.getManager(context).getXiaomiAccount();
    }

    @Override
    public String getCUserId() {
        return new CUserIdUtil(mContext).getCUserId();
    }

    /**
     * The account from getXiaomiAccount may be null and is passed as is; the passport future is
     * wrapped in ServiceTokenFuture to fit the AccountManagerFuture<Bundle> return type.
     */
    @Override
    public AccountManagerFuture<Bundle> getServiceToken(String servicedId) {
        Account account = getXiaomiAccount(mContext);
        IXiaomiAccountManager manager = XiaomiAccountHelper.getManager(mContext);
        XiaomiAccountManagerFuture tokenFuture = manager.getServiceToken(account, servicedId, null);
        return new ServiceTokenFuture(tokenFuture);
    }

    @Override
    public void invalidateServiceToken(Bundle token) {
        MifiLog.debug("invalidateServiceToken: bundle=" + token);
        try {
            IXiaomiAccountManager manager = XiaomiAccountHelper.getManager(mContext);
            XiaomiAccountManagerFuture tokenFuture = manager.invalidateServiceToken(ServiceTokenInfoParser.parse(token));
            Object result = tokenFuture.get();
            MifiLog.debug("invalidateServiceToken: result=" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isChildAccount(Context context) {
        if (isUseSystem()) {
            int isChild = Settings.Global.getInt(context.getContentResolver(), KEY_SYSTEM_ACCOUNT_IS_CHILD, -1);
            MifiLog.info("get isChild=" + isChild + ", system");
            return isChild == 1;
        } else {
            Account account = getXiaomiAccount(context);
            if (account == null) {
                return false;
            }
            IXiaomiAccountManager manager = XiaomiAccountHelper.getManager(context);
            String isChild = manager.getUserData(account, KEY_ACCOUNT_IS_CHILD);
            MifiLog.info("get isChild=" + isChild + ", not system");
            return "1".equals(isChild);
        }
    }

    @Override
    public boolean isUseSystem() {
        Boolean isUseSystem = XiaomiAccountHelper.isUsingCustomAdapter(mContext);
        Log.i("[mifi-login]", "isUseSystem = " + isUseSystem);
        return isUseSystem;
    }

    /**
     * Keeps mUseSystem, the "use_local" preference and the preview flag in step. Login stores the
     * negation of the current mode (system true gives use_local false). Logout clears all three,
     * so the next constructor reads null.
     */
    public void setAccountState(Context context, boolean login) {
        if (login) {
            mUseSystem = isUseSystem();
            SharedPrefsUtils.putBoolean(context, "user_profile", KEY_USE_LOCAL, !mUseSystem);
            AccountPreview.setPreviewFlag(context);
        } else {
            mUseSystem = null;
            SharedPrefsUtils.removeKey(context, "user_profile", KEY_USE_LOCAL);
            AccountPreview.removePreviewFlag(context);
        }
    }

    @Override
    public void confirmCredentials(Account account, Bundle options, Activity activity,
                                   AccountManagerCallback<Bundle> callback, Handler handler) {
        IXiaomiAccountManager manager = XiaomiAccountHelper.getManager(mContext);
        manager.confirmCredentials(account, options, callback, handler);
    }

    /**
     * Non-MIUI devices give false. A stable build counts from 8.2 up, e.g. major 9 gives true, 8.1
     * gives false, and a parse failure gives false. A build that does not match the stable pattern
     * counts as supported unless it matches PATTERN_MIUI_V5_STABLE_VERSION.
     */
    public static boolean isSystemWebloginSupported() {
        if (DeviceUtils2.isMiuiDevice()) {
            Matcher matcher = PATTERN_MIUI_STABLE_VERSION.matcher(Build.VERSION.INCREMENTAL);
            if (matcher.find()) {
                try {
                    String[] values = matcher.group(1).split("\\.");
                    int major = Integer.parseInt(values[0]);
                    int minor = Integer.parseInt(values[1]);
                    if ((major == 8 && minor >= 2) || major >= 9) {
                        return true;
                    }
                } catch (Exception e) {
                    MifiLog.warn("Exception thrown - " + e.toString());
                }
            } else {
                return !PATTERN_MIUI_V5_STABLE_VERSION.matcher(Build.VERSION.INCREMENTAL).find();
            }
        }
        return false;
    }
}
