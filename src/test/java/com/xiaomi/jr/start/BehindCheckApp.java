package com.xiaomi.jr.start;

import android.app.Application;
import android.content.Context;

import com.norlatix.wallet.WalletApp;
import com.tencent.tinker.lib.tinker.Tinker;
import com.xiaomi.jr.agreement.AgreementManager;
import com.xiaomi.jr.app.screenshot.ScreenShotMonitor;
import com.xiaomi.jr.app.WalletAppLifecycleImpl;
import com.xiaomi.jr.app.app.MiFinanceTinkerApp;
import com.xiaomi.jr.app.scan.ScanWhiteListManager;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.feature.stock.StockAccountManager;
import com.xiaomi.jr.guard.GuardManager;
import com.xiaomi.jr.guard.fingerprint.FingerprintAuthenticator;
import com.xiaomi.jr.reminder.ReminderTaskQueue;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycle;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;
import com.xiaomi.jr.screenshot.ScreenshotManager;

import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * The tests' Application (robolectric.properties): the app's own Tinker application, whose Tinker
 * loader creates MiFinanceApp by its class name with the lifecycle that ProductApp gives it,
 * WalletAppLifecycleImpl, so the main-process start runs as in the app (lifecycle registrations,
 * the payment framework, doPostCTA after consent). That lifecycle ends its onCreate with the
 * release-signature check, which refuses this unsigned app and ends it (unInit): the tests begin
 * behind that refusal, and exits asked for later end the app as usual. The tests' user accepted the
 * privacy consent on an earlier run; the consent tests take it back with {@link #firstRun}.
 */
public class BehindCheckApp extends MiFinanceTinkerApp {
    public BehindCheckApp() {
        super(15, "com.xiaomi.jr.app.app.MiFinanceApp", "com.tencent.tinker.loader.TinkerLoader", false, false);
    }

    /** Each test is a new process: the singletons the previous test's start set are dropped. */
    @Override
    protected void attachBaseContext(Context base) {
        MiFiAppLifecycle.setImpl(new Lifecycle(this));
        forget(WalletApp.class, null, "sInstance", null);
        forget(Tinker.class, null, "sInstance", null);
        forget(StockAccountManager.class, null, "instance", null);
        forget(GuardManager.class, GuardManager.getInstance(), "receiverRegistered", false);
        forget(ScreenShotMonitor.class, null, "screenShotManager", null);
        forget(ScreenshotManager.class, null, "sInstance", null);
        forget(ReminderTaskQueue.class, null, "pendingTasks", new LinkedList<>());
        forget(FingerprintAuthenticator.class, null, "instance", null);
        forget(ScanWhiteListManager.class, null, "instance", null);
        forget(AgreementManager.class, AgreementManager.getInstance(), "agreementApi", null);
        SharedPrefsUtils.putBooleanSync(base, "user_settings", CtaPrefs.PASS_CTA_KEY, true);
        super.attachBaseContext(base);
    }

    /** The consent not yet given, as on the app's first run. */
    public static void firstRun(Context context) {
        SharedPrefsUtils.putBooleanSync(context, "user_settings", CtaPrefs.PASS_CTA_KEY, false);
        CtaPrefs.loadPassed(context);
    }

    /** ProductApp's lifecycle; the end its signature check asks for at the start is not taken. */
    static final class Lifecycle extends WalletAppLifecycleImpl {
        private boolean started;

        Lifecycle(Application application) {
            super(application);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            started = true;
        }

        @Override
        public void unInit() {
            if (started) {
                super.unInit();
            }
        }
    }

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
