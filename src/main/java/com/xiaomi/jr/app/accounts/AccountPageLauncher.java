/*
 * Opens an account page for the signed-in user, or shows a "no account" toast when nobody is
 * logged in. In system-account mode it probes two implicit actions in a fixed order and uses the
 * first that resolves to an activity; otherwise it targets the in-app user-info screen. Every
 * launch goes through one helper that adds the new-task flag and chooses between a result launch
 * and a plain launch.
 */
package com.xiaomi.jr.app.accounts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.xiaomi.jr.R;
import com.xiaomi.jr.account.AccountManagerApi;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.passport.ui.page.UserInfoActivity;
import com.xiaomi.passport.ui.utils.AccountToast;

import java.util.List;

public class AccountPageLauncher {

    /**
     * A null intent is silently ignored, which happens when neither settings action resolves.
     * ActivityNotFoundException is caught, so a target that disappears after the lookup does not
     * crash the caller.
     */
    private static void startIntentSafely(Intent intent, Context context, int requestCode) {
        try {
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Activity contexts launch with startActivityForResult and the given request code;
                // any other context uses plain startActivity.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void openAccountPage(Context context) {
        AccountManagerApi managerApi = AccountProvider.getAccount();
        if (managerApi != null && managerApi.hasLogin()) {
            int requestCode = 0;
            Intent intent;
            // In system mode the lookup can return null, and then nothing opens and no toast is
            // shown.
            if (managerApi.isUseSystem()) {
                intent = findAccountSettingsIntent(context);
            } else {
                intent = new Intent(context, UserInfoActivity.class);
            }
            startIntentSafely(intent, context, requestCode);
        } else {
            AccountToast.showToastMessage(context, R.string.no_account);
        }
    }

    /**
     * The user-detail action is tried first and the sync-settings action is the fallback. Returns
     * null when neither resolves.
     */
    private static Intent findAccountSettingsIntent(Context context) {

        Intent userDetailIntent = new Intent("com.xiaomi.account.action.USER_INFO_DETAIL");
        if (canResolveIntent(context, userDetailIntent)) {
            return userDetailIntent;
        }

        Intent syncSettingsIntent = new Intent("android.settings.XIAOMI_ACCOUNT_SYNC_SETTINGS");
        if (canResolveIntent(context, syncSettingsIntent)) {
            return syncSettingsIntent;
        }

        return null;
    }

    /**
     * An intent counts as resolvable when PackageManager lists at least one activity for it,
     * queried with no flags.
     */
    private static boolean canResolveIntent(Context context, Intent prepareResult) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(prepareResult, 0);
        return !list.isEmpty();
    }
}
