package com.xiaomi.jr.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.norlatix.core.internal.Framework;
import com.xiaomi.jr.app.MiFinanceActivity;
import com.xiaomi.jr.app.WalletAppLifecycleImpl;
import com.xiaomi.jr.app.app.MiFiAppLifecycleImpl;
import com.xiaomi.jr.deeplink.DeeplinkPolicy;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.genericverification.GenericVerificationAdapter;
import com.xiaomi.jr.hybrid.HybridRegistry;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycle;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.verification.VerificationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the Tinker application has Tinker create MiFinanceApp by its class name,
 * whose lifecycle registers the hybrid features, deep links and verifiers, while the wallet
 * starts the payment framework; then the manifest's launcher comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startRegistersTheAppsPartsAndOpensTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application that Robolectric creates has already run the start, so the lifecycle is
        // set before the test body runs.
        assertTrue(MiFiAppLifecycle.get() instanceof MiFiAppLifecycleImpl);
        assertSame(app, MiFiAppLifecycle.get().getApplication());

        // Each feature the lifecycle registers must be there; the feature name is the assertion
        // message, so a failure names the missing one.
        for (String feature : new String[]{"Data", "System", "Share", "WeiXin", "Scan", "Video", "MiPos",
                "Counter", "UCashier", "Eid", "Tsm", "Alipay", "FaceV2", "OneClickBindCard", "FinApplet"}) {
            assertNotNull(feature, HybridRegistry.getFeature(feature));
        }
        DeeplinkPolicy.Target home = DeeplinkUtils.resolve(app, UrlConstants.APP_HOME_URL);
        // The cast fails if home resolves to anything other than an activity target.
        assertEquals(MiFinanceActivity.class, ((DeeplinkPolicy.ActivityTarget) home).activityClass);
        assertTrue(VerificationConfig.getProvider() instanceof GenericVerificationAdapter);
        // After the start, data source 1 is the only one listed.
        assertEquals("1", VerificationConfig.getDataSourceList());
        assertSame(app, Framework.get().getApplicationContext());

        Activity launcher = AppStart.launch();
        assertTrue(launcher instanceof MiFinanceActivity);
    }

    /** The product's lifecycle ends its start with the signature check: an unsigned app ends. */
    @Test
    public void unsignedAppEndsAtTheSignatureCheck() throws Exception {
        // try-with-resources removes the security manager even when an assertion fails, so later
        // tests can exit normally.
        try (ProcessExit exit = ProcessExit.watch()) {
            new WalletAppLifecycleImpl(RuntimeEnvironment.getApplication()).onCreate();
            // Runs the check posted to the main looper. The exit comes from another thread, and
            // await waits up to five seconds for it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(exit.await());
        }
    }
}
