/*
 * Process-wide holder for the Application that initializes the core framework when the base
 * context is attached and starts it when onPostCTA is called.
 */
package com.norlatix.wallet;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.braneto.internal.util.PackageConstants;
import com.xiaomi.jr.common.utils.ProcessUtils;

@Keep
public class WalletApp {

    private static WalletApp sInstance;

    private Application mApplication;

    private WalletApp(Application app) {
        mApplication = app;
    }

    /**
     * The first Application passed creates the instance; later calls return that instance and
     * ignore their argument.
     */
    public static WalletApp get(Application app) {
        if (sInstance == null) {
            sInstance = new WalletApp(app);
        }

        return sInstance;
    }

    private Context getApplicationContext() {
        return mApplication.getApplicationContext();
    }

    public final void onAttachBaseContext(Context base) {
        // From Android P, processes may not share a WebView data directory, so any process other
        // than "com.norlatix.wallet" uses its own process name as the suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String procName = ProcessUtils.getCurrentProcessName();
            if (!"com.norlatix.wallet".equals(procName)) {
                WebView.setDataDirectorySuffix(procName);
            }
        }

        Framework.init(new ApplicationWrapper(mApplication));
        PackageConstants.setCurrentApplication(mApplication);
    }

    public final void onPostCTA() {
        Framework.get().start();
    }

    public final void onCreate() {
    }

    public final void onTerminate() {
    }

    public final void onLowMemory() {
    }

}
