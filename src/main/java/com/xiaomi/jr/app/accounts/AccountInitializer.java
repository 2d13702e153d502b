/*
 * Sets up account handling at application start. It chooses between a custom login dialog and the
 * system one, configures the account manager and login intent provider to match, and registers a
 * stop listener and the handler with id 112. It then installs the account provider and the state
 * lifecycle. If AccountProvider reports that the system account changed, the stored login state,
 * sessions and cache are cleared before the new provider is registered.
 */
package com.xiaomi.jr.app.accounts;

import android.app.Application;
import android.content.Intent;

import com.xiaomi.jr.account.ResultNotifier;
import com.xiaomi.jr.account.SessionCleaner;
import com.xiaomi.jr.common.FlagSettings;
import com.xiaomi.jr.common.HandlerRegistry;
import com.xiaomi.jr.common.lifecycle.ActivityLifecycleListener;
import com.xiaomi.jr.common.lifecycle.LifecycleDispatcher;
import com.xiaomi.jr.scaffold.account.AccountHolder;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.jr.scaffold.app.MiFiAppController;
import com.xiaomi.passport.interfaces.AuthenticatorIntentInterface;

public class AccountInitializer {
    public static void initialize(Application context) {
        // True when FlagSettings.secondFlag is set or system weblogin is unsupported. setupManager
        // receives the opposite value.
        boolean useCustomAuthDialog = FlagSettings.secondFlag
                || !MiFiAccountProviderImpl.isSystemWebloginSupported();

        XiaomiAccountHelper.setupManager(context, !useCustomAuthDialog);
        AuthenticatorIntentInterface.set(new LoginIntentProvider(useCustomAuthDialog));

        LifecycleDispatcher.getInstance().addListener(ActivityLifecycleListener.LifecycleEvent.STOP, STOP_LISTENER);

        HandlerRegistry.registerHandler(112, objects -> {
            AccountPageLauncher.openAccountPage(context);
            return null;
        });

        MiFiAccountProviderImpl accountProvider = new MiFiAccountProviderImpl(context);
        if (AccountProvider.clearAccountIfSystemChanged(context)) {
            accountProvider.setAccountState(context, false);

            SessionCleaner.clean(context);
            MiFiAppController.get().clearCache(context);
        }
        AccountProvider.setAccount(accountProvider);
        AccountHolder.setAccount(new AccountStateLifecycle());
    }

    public static final ActivityLifecycleListener STOP_LISTENER = (activity, savedInstanceState) -> {
        Intent intent = activity.getIntent();
        // Compares object references, so only an activity launched with that exact Intent object
        // is finished on stop. The listener returns true in every case.
        if (ResultNotifier.resultIntent == intent) {
            activity.finish();
        }

        return true;
    };
}
