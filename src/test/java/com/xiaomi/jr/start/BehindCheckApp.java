package com.xiaomi.jr.start;

import android.app.Application;
import android.content.Context;

import com.norlatix.common.data.DeviceManager;
import com.norlatix.common.data.SessionManager;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.wallet.WalletApp;
import com.tencent.tinker.lib.tinker.Tinker;
import com.xiaomi.jr.agreement.AgreementManager;
import com.xiaomi.jr.app.screenshot.ScreenShotMonitor;
import com.xiaomi.jr.app.WalletAppLifecycleImpl;
import com.xiaomi.jr.app.accounts.AccountSystemInitializer;
import com.xiaomi.jr.app.app.MiFiAppLifecycleImpl;
import com.xiaomi.jr.app.app.MiFinanceTinkerApp;
import com.xiaomi.jr.app.scan.ScanWhiteListManager;
import com.xiaomi.jr.app.settings.DefaultBackgroundStyler;
import com.xiaomi.jr.app.settings.PreferenceBackgroundHelper;
import com.xiaomi.jr.common.HandlerRegistry;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.feature.stock.StockAccountManager;
import com.xiaomi.jr.guard.GuardManager;
import com.xiaomi.jr.guard.fingerprint.FingerprintAuthenticator;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.reminder.ReminderTaskQueue;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycle;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;
import com.xiaomi.jr.screenshot.ScreenshotManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

import compat.os.SystemProperties;

/**
 * The tests' Application (robolectric.properties): the app's own Tinker application, whose Tinker
 * loader creates MiFinanceApp by its class name, so the main-process start runs as in the app
 * (lifecycle registrations, the payment framework, doPostCTA after consent). ProductApp's
 * WalletAppLifecycleImpl ends its onCreate with the release-signature check (the app exits unless
 * release-signed): {@link Lifecycle} runs that onCreate's steps before the check through the app's
 * own code, and the tests begin behind the check, which is not reached. The tests' user accepted the
 * privacy consent on an earlier run; the consent tests take it back with {@link #firstRun}.
 */
public class BehindCheckApp extends MiFinanceTinkerApp {
    /**
     * The JVM's own handler: each start's crash handlers chain onto it, not onto the last start's. With
     * none set, it prints the error as the JVM does (Tinker's handler hands every error on to it).
     */
    private static final Thread.UncaughtExceptionHandler FIRST_HANDLER = Thread.getDefaultUncaughtExceptionHandler() != null
            ? Thread.getDefaultUncaughtExceptionHandler() : (thread, e) -> {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                e.printStackTrace();
            };

    public BehindCheckApp() {
        // The class names are those the Tinker loader is given to load and create.
        super(15, "com.xiaomi.jr.app.app.MiFinanceApp", "com.tencent.tinker.loader.TinkerLoader", false, false);
    }

    /** Each test is a new process: the singletons the previous test's start set are dropped. */
    @Override
    protected void attachBaseContext(Context base) {
        // Reset before the start installs its handlers, so they chain onto the JVM's and not onto
        // a previous test's.
        Thread.setDefaultUncaughtExceptionHandler(FIRST_HANDLER);
        // Set before super.attachBaseContext, so the start runs this lifecycle and never reaches
        // the check.
        MiFiAppLifecycle.setImpl(new Lifecycle(this));
        // A null owner sets a static field; the two calls that pass an instance reset a field of
        // that singleton.
        forget(WalletApp.class, null, "sInstance", null);
        forget(Tinker.class, null, "sInstance", null);
        forget(StockAccountManager.class, null, "instance", null);
        forget(GuardManager.class, GuardManager.getInstance(), "receiverRegistered", false);
        forget(ScreenShotMonitor.class, null, "screenShotManager", null);
        forget(ScreenshotManager.class, null, "sInstance", null);
        // A new empty queue, so tasks queued by an earlier test do not run in this one.
        forget(ReminderTaskQueue.class, null, "pendingTasks", new LinkedList<>());
        forget(FingerprintAuthenticator.class, null, "instance", null);
        forget(ScanWhiteListManager.class, null, "instance", null);
        forget(ClientHolder.class, null, "client", null);
        forget(AgreementManager.class, AgreementManager.getInstance(), "agreementApi", null);
        forget(SessionManager.class, null, "sSession", null);
        forget(DeviceManager.class, null, "instance", null);
        // MiuiUtils reads the device's MIUI version once a process, at its class load
        forget(MiuiUtils.class, null, "sMiuiEnabled", !SystemProperties.get("ro.miui.ui.version.code", "").isEmpty());
        // Written before the start reads it, so every start sees the consent already given.
        SharedPrefsUtils.putBooleanSync(base, "user_settings", CtaPrefs.PASS_CTA_KEY, true);
        super.attachBaseContext(base);
    }

    /** The consent not yet given, as on the app's first run. */
    public static void firstRun(Context context) {
        SharedPrefsUtils.putBooleanSync(context, "user_settings", CtaPrefs.PASS_CTA_KEY, false);
        // Reloads the in-memory value, which otherwise keeps the consent read at start.
        CtaPrefs.loadPassed(context);
    }

    /**
     * ProductApp's lifecycle, its onCreate run through the app's own steps up to the
     * release-signature check (account setup, handler 116, the main lifecycle, the more-settings
     * link, the preference styler); the check is not reached, and the tests begin behind it.
     */
    static final class Lifecycle extends MiFiAppLifecycleImpl {
        private final WalletAppLifecycleImpl product;

        Lifecycle(Application application) {
            super(application);
            product = new WalletAppLifecycleImpl(application);
        }

        @Override
        public void onCreate() {
            // The steps run in the order the class comment lists; super.onCreate is the main
            // lifecycle.
            AccountSystemInitializer.initAccounts(getApplication());
            HandlerRegistry.invoke(116, getApplication());
            super.onCreate();
            try {
                // The method is private; reflection reaches it, and a failure there stops the
                // start with IllegalStateException.
                Method settingsLink = WalletAppLifecycleImpl.class.getDeclaredMethod("configSettingsDeeplink");
                settingsLink.setAccessible(true);
                settingsLink.invoke(product);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            PreferenceBackgroundHelper.setStyler(new DefaultBackgroundStyler());
        }
    }

    /**
     * Sets the named declared field of type on owner, or the static field when owner is null; a
     * missing field throws IllegalStateException.
     */
    private static void forget(Class<?> type, Object owner, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
