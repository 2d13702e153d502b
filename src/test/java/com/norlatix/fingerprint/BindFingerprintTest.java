package com.norlatix.fingerprint;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.norlatix.fingerprint.tida.MiuiTidaBackend;
import com.norlatix.fingerprint.tida.TidaBackendFactory;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.PassportAccounts;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import paymentserver.PaymentServer;

/** Fingerprint pay is turned on: the device's key service registers its key with the payment server. */
@RunWith(RobolectricTestRunner.class)
public class BindFingerprintTest {
    private final PaymentServer server = new PaymentServer();
    private Intent started;

    @After
    public void tearDown() throws Exception {
        XiaomiAccountManager.setup(RuntimeEnvironment.getApplication(), false).removeXiaomiAccount(null, null);
        System.clearProperty("norlatix.api.host");
        server.stop();
    }

    @Test
    public void bindingSendsTheDevicesSignedKeyToThePaymentServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XiaomiAccountManager.setup(app, false).addAccountEntered("alice", "pass-token");
        PassportAccounts accounts = new PassportAccounts(app);
        AccountProvider.setAccount(accounts);
        AccountHolder.setAccount(accounts);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        String host = server.start();
        System.setProperty("norlatix.api.host", host);
        server.setSecurity(AccountManager2.getInstance().getAccountHint(app, host, "test").security);
        // a phone with a fingerprint sensor and one finger enrolled
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);

        BundleListLoader.getInstance().load(new String[]{"com.norlatix.fingerprint"});
        EntryManager.getInstance().getEntry("norlatix.bindFingerprint").enterForResult(new EntryProvider.ResultLauncher() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                started = intent;
            }

            @Override
            public Context getContext() {
                return app;
            }
        }, new Bundle(), 5);
        Robolectric.buildActivity(TranslucentActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the key service's finger count is shown: the user confirms, and the bind step starts
        ShadowDialog.getLatestDialog().findViewById(com.norlatix.common.R.id.button2).performClick();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !server.getPaths().contains("api/fingerprint/reg"); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the bind process is started, then the key the device's key service made and signed is registered
        assertTrue(TidaBackendFactory.getBackend() instanceof MiuiTidaBackend);
        assertTrue(server.getPaths().toString(), server.getPaths().contains("api/process/start"));
        assertTrue(server.getPaths().toString(), server.getPaths().contains("api/fingerprint/reg"));
    }
}
