/*
 * Application subclass whose only added behaviour is installing the wallet lifecycle as the global
 * MiFiAppLifecycle implementation; its constructor forwards all six arguments unchanged to
 * MiFinanceApp.
 */
package com.xiaomi.jr.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.xiaomi.jr.app.app.MiFinanceApp;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycle;

@Keep
public class ProductApp extends MiFinanceApp {

    public ProductApp(Application application, int trackIndex, boolean metaDataContains,
                      long uninstallTimeStamp, long firstInstallTimeStamp, Intent original) {
        super(application, trackIndex, metaDataContains, uninstallTimeStamp, firstInstallTimeStamp,
                original);
    }

    @Override
    protected void init(Context context) {
        // The lifecycle is built from the host Application, so its later callbacks run against
        // that Application.
        MiFiAppLifecycle.setImpl(new WalletAppLifecycleImpl(getApplication()));
    }
}
