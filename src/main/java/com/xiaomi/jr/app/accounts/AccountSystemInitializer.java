/*
 * Wires up the account layer when the application starts. It sets up the passport account manager
 * and, only when the stored account no longer matches the system one, runs account-change handling
 * and clears the app controller's cache. It then installs the MIUI system provider and a lifecycle
 * holder. It also registers handler 112, which opens account settings either through a router
 * activity on tablets or through the system sync-settings screen.
 */
package com.xiaomi.jr.app.accounts;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.xiaomi.jr.account.AccountChangeHandler;
import com.xiaomi.jr.app.AccountRouterActivity;
import com.xiaomi.jr.common.HandlerRegistry;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.scaffold.ActivityStack;
import com.xiaomi.jr.scaffold.account.AccountHolder;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.jr.scaffold.app.MiFiAppController;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

public class AccountSystemInitializer {
    public static void initAccounts(Application application) {
        XiaomiAccountManager.setup(application, true);
        // The change handling and cache clear run only when clearAccountIfSystemChanged returns
        // true, and both happen before the new provider is installed.
        if (AccountProvider.clearAccountIfSystemChanged(application)) {
            AccountChangeHandler.onAccountChanged(application);
            MiFiAppController.get().clearCache(application);
        }
        AccountProvider.setAccount(new MiuiSystemAccountProviderImpl(application));
        AccountHolder.setAccount(new AccountLifecycleBase());

        // Handler that opens the system account settings
        HandlerRegistry.registerHandler(112,
                os -> {
                    // On a tablet with a live top activity, the router activity is started and the
                    // handler returns early. Otherwise, or when the top activity is not alive, it
                    // falls through to the system sync settings.
                    if (DeviceUtils2.isTablet) {
                        Activity activity = ActivityStack.getInstance().getTopActivity();
                        if (ActivityStateChecker.isActivityAlive(activity)) {
                            activity.startActivity(new Intent(activity, AccountRouterActivity.class));
                            return null;
                        }
                    }
                    try {
                        Intent intent = new Intent("android.settings.XIAOMI_ACCOUNT_SYNC_SETTINGS");
                        // Pinning the package limits the implicit action to that package. If the
                        // package has no matching activity, the exception is logged and the
                        // handler still returns null.
                        intent.setPackage("com.xiaomi.account");
                        // The first handler argument is passed to DeeplinkUtils as the launch
                        // source, so an empty argument array would throw here.
                        DeeplinkUtils.startActivity(os[0], intent);
                    } catch (ActivityNotFoundException e) {
                        MifiLog.e("android.settings.XIAOMI_ACCOUNT_SYNC_SETTINGS not found");
                    }
                    return null;
                });
    }
}
