/*
 * When an activity is created from an entry URL, decides whether the signed-in account differs
 * from the one the URL asks for, and if so shows a dialog that offers to restart the app. LISTENER
 * takes the URL from the intent's "url" extra or, for ACTION_VIEW intents, from the intent data,
 * and hands it to handleEntryUrl. That method logs through MifiLogAspect and returns early when
 * nobody is logged in. It then takes one of two paths: a deferred check against the name fetched
 * by ServiceRequests, or an immediate comparison in shouldCheckAccount with the account from
 * AccountManager2. Both paths end in showAccountChangeDialog.
 */
package com.xiaomi.jr.app.accounts;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.supportlite.app.AlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.ServiceRequests;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.lifecycle.ActivityLifecycleListener;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.dialog.DialogManager;
import com.xiaomi.jr.scaffold.app.MiFiAppController;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;
import com.xiaomi.jr.scaffold.helpers.NativeBridge;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AccountCheck {
    /**
     * Built once in the static block. handleEntryUrl uses urlLogStaticPart and shouldCheckAccount
     * uses accountLogStaticPart when they route their log calls through MifiLogAspect.
     */
    private static JoinPoint.StaticPart urlLogStaticPart;
    private static JoinPoint.StaticPart accountLogStaticPart;

    static {
        // Must run before any log call, because the log join points are built from these static
        // parts.
        initStaticParts();
    }

    /**
     * Returns true only when the dialog was shown synchronously. It returns false when CtaPrefs
     * has not reported a pass, when no URL is found, or when the check is deferred or not needed.
     */
    public static final ActivityLifecycleListener LISTENER = (activity, savedInstanceState) -> {
        if (!CtaPrefs.getPassed()) {
            return false;
        }

        Intent intent = activity.getIntent();

        // first get url from intent extra
        String url = intent.getStringExtra("url");

        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("url");

            if (TextUtils.isEmpty(url)) {
                // then get url from intent data
                Uri data = intent.getData();
                // Intent data is used only for ACTION_VIEW intents; other actions with data leave
                // url empty, and the listener returns false.
                if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null) {
                    url = data.toString();
                }
            }
        }

        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            result = handleEntryUrl(url, activity);
        }

        return result;
    };

    private AccountCheck() {}

    // join point descriptions of the woven MifiLog.d calls
    private static void initStaticParts() {
        Factory factory = new Factory("MiFiAccountCheck.java", AccountCheck.class);
        urlLogStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog",
                        "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 57);
        accountLogStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog",
                        "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 96);
    }

    /**
     * Returns true only on the synchronous path that shows the dialog. The deferred path returns
     * false at once and may still show the dialog later from its callback.
     */
    private static boolean handleEntryUrl(String urlString, Activity activity) {
        try {
            if (TextUtils.isEmpty(urlString)) {
                return false;
            }
            String message = "openEntryUrlWithAccountCheck - url = " + urlString;
            String[] options = new String[0];
            // The state array holds message, options and join point in that order, and
            // PreAccountCheckLogClosure reads them back by those indexes, so the order must stay
            // aligned.
            JoinPoint joinPoint = Factory.makeJP(urlLogStaticPart, null, null, message, options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            Object[] state = {message, options, joinPoint};
            aspect.aroundCallAutoTaggedMifiLog(new PreAccountCheckLogClosure(state).linkClosureAndJoinPoint(0));

            if (!AccountManager2.getInstance().isLogin()) {
                // not logged in, nothing to check
                return false;
            }

            // A non-empty login-check name selects the deferred path, and shouldCheckAccount is
            // then never reached for this URL.
            String accountName = NativeBridge.getLoginCheckAccountName(urlString);

            if (!TextUtils.isEmpty(accountName)) {
                // the account is compared once the account name request returns
                ServiceRequests.requestAccountName(s -> ThreadUtils.post(() -> {
                    if (isAccountMismatch(urlString)) {
                        showAccountChangeDialog(activity);
                    }
                }));
                return false;
            }

            if (!shouldCheckAccount(urlString)) {
                return false;
            }

            showAccountChangeDialog(activity);

            return true;
        } catch (Throwable throwable) {
            // shouldCheckAccount declares Throwable, so anything caught here is rethrown unchanged
            // through sneakyThrow instead of being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Target of PreAccountCheckLogClosure.run; the around advice in MifiLogAspect decides whether
     * this real MifiLog.d call happens.
     */
    static final void logBeforeCall(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    /**
     * Target of PostAccountCheckLogClosure.run, reached the same way as logBeforeCall.
     */
    static final void logAfterCall(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    /**
     * Returns true only when the URL carries an account name and the AccountManager2 account
     * exists with a different name. For example, URL name "a" with account "b" gives true, and "a"
     * with "a" gives false. A missing URL name or a missing account never triggers the dialog.
     */
    public static boolean shouldCheckAccount(String urlString) throws Throwable {
        String accountNameFromUrl = NativeBridge.getAccountNameFromUrl(urlString);

        if (TextUtils.isEmpty(accountNameFromUrl)) {
            return false;
        }

        Account account = AccountManager2.getXiaomiAccount();

        String message = "openEntryUrlWithAccountCheck - current account = " + account
                + ", account name in url = " + accountNameFromUrl;
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(accountLogStaticPart, null, null, message, options);
        MifiLogAspect aspect = MifiLogAspect.aspectOf();
        Object[] state = {message, options, joinPoint};
        aspect.aroundCallAutoTaggedMifiLog(new PostAccountCheckLogClosure(state).linkClosureAndJoinPoint(0));

        return account != null && !TextUtils.isEmpty(accountNameFromUrl) &&
                !TextUtils.equals(accountNameFromUrl, account.name);
    }

    /**
     * An empty login-check name in the URL gives false. A non-empty URL name counts as a mismatch
     * when the stored name is null or different.
     */
    public static boolean isAccountMismatch(String urlString) {
        String accountNameFromJs = NativeBridge.getLoginCheckAccountName(urlString);

        if (TextUtils.isEmpty(accountNameFromJs)) {
            return false;
        }
        String accountName = ServiceRequests.getAccountName();

        return !TextUtils.isEmpty(accountNameFromJs) && !TextUtils.equals(accountNameFromJs, accountName);
    }

    /**
     * Does nothing for a dead activity. The dialog cannot be cancelled by back or outside touch.
     * Confirm clears the app and restarts it with the activity's intent; cancel only records the
     * click.
     */
    public static void showAccountChangeDialog(Activity activity) {
        if (!ActivityStateChecker.isActivityAlive(activity)) {
            return;
        }
        String msg = activity.getString(R.string.mifi_message_change_account);
        AlertDialog accountDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.mifi_title_change_account)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.mifi_change_account_confirm, (dialog, which) -> {
                    // relaunch app
                    MiFiAppController.get().clearAndRestart(activity.getIntent());

                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .setNegativeButton(R.string.mifi_change_account_cancel, (dialog, which) -> {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }).create();
        DialogManager.showDialog(accountDialog, activity, "mifinance_account_change_dialog");
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked throwable escape without a throws clause. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
