/*
 * Tinker application-like delegate that sets up multidex and patching in every process. Only in
 * the main process does it install the controller and lifecycle implementations and forward
 * attach, create, configuration and terminate events to MiFiAppLifecycle and WalletApp. The
 * main-process flag computed in onBaseContextAttached gates each later callback, so that method
 * must run first.
 */
package com.xiaomi.jr.app.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.norlatix.wallet.WalletApp;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.xiaomi.jr.app.flutter.ThemeModeChannel;
import com.xiaomi.jr.app.patch.TinkerPatchManager;
import com.xiaomi.jr.base.settings.AppSettings;
import com.xiaomi.jr.base.settings.DarkModeUtils;
import com.xiaomi.jr.common.utils.ProcessUtils;
import com.xiaomi.jr.scaffold.app.MiFiAppController;
import com.xiaomi.jr.scaffold.app.MiFiAppDelegate;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycle;

/**
 * 应用的 {@link Application}.
 */
public class MiFinanceApp extends DefaultApplicationLike {

    public static final String TAG = "MiFinanceApp";

    protected String mProcessName;
    /**
     * True only when the current process name equals the package name, which is the default
     * process; every later callback returns early when it is false.
     */
    protected boolean mIsMainProcess = false;


    public MiFinanceApp(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                        long applicationStartElapsedTime, long applicationStartMillisTime,
                        Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);

        mProcessName = ProcessUtils.getCurrentProcessName();
        mIsMainProcess = base.getPackageName().equals(mProcessName);
        Log.i("[mifi-login]","onBaseContextAttached:mIsMainProcess: " + mIsMainProcess);

        // MultiDex and patch management run in every process, before the main-process check.
        MultiDex.install(getApplication());

        TinkerPatchManager.init(this);

        if (!mIsMainProcess) {
            return;
        }

        // Hook for subclasses, called before the implementations are installed; it is empty here.
        init(base);

        MiFiAppDelegate.setContext(getApplication());
        MiFiAppController.setImpl(new MiFiAppControllerImpl(getApplication()));

        // A lifecycle implementation that was set earlier, for example from init, is kept rather
        // than replaced.
        if (MiFiAppLifecycle.get() == null) {
            MiFiAppLifecycle.setImpl(new MiFiAppLifecycleImpl(getApplication()));
        }

        MiFiAppLifecycle.get()
                .onAttachBaseContext(base);
        WalletApp.get(getApplication()).onAttachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!mIsMainProcess) {
            return;
        }

        // With night mode on, this sends 2 if DarkModeUtils.isDarkMode agrees and 1 otherwise;
        // with night mode off it sends 1; an undefined night mask sends nothing. AppSettings is
        // refreshed in every case.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active
                if (DarkModeUtils.isDarkMode(getApplication())) {
                    ThemeModeChannel.sendThemeMode(2);
                } else {
                    ThemeModeChannel.sendThemeMode(1);
                }

                break;
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active
                ThemeModeChannel.sendThemeMode(1);
                break;
            default:
                break;
        }

        AppSettings.refresh(getApplication());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (!mIsMainProcess) {
            return;
        }

        MiFiAppLifecycle.get().onCreate();
        WalletApp.get(getApplication()).onCreate();
    }

    @Override
    public void onTerminate() {
        // Outside the main process only the base terminate runs. In the main process, lifecycle
        // teardown (which schedules the process exit) and WalletApp's terminate both run before
        // the base call.
        if (!mIsMainProcess) {
            super.onTerminate();
            return;
        }

        MiFiAppLifecycle.get().unInit();
        WalletApp.get(getApplication()).onTerminate();
        super.onTerminate();
    }

    protected void init(Context context) {
    }
}
