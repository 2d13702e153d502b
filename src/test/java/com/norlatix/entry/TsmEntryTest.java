package com.norlatix.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.xiaomi.jr.account.AccountManagerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

/** NFC cards (bundle sydenix): the card entries go to the secure-element client, com.miui.dalmedor. */
@RunWith(RobolectricTestRunner.class)
public class TsmEntryTest {
    private Intent started;
    private int startedCode;

    private final EntryProvider.ResultLauncher launcher = new EntryProvider.ResultLauncher() {
        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            started = intent;
            startedCode = requestCode;
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }
    };

    @Before
    public void loadBundle() {
        // getEntry looks entries up by id, so the bundle must be loaded before each test.
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.tsm"});
    }

    /**
     * Installs the client under its package name with this versionCode; the test relies on a later
     * call replacing the earlier version.
     */
    private static void installTsmClient(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.miui.dalmedor";
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void trafficCardEntryOpensTheCardListOfTheTsmClient() throws InterruptedException {
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        Bundle params = new Bundle();
        params.putString("source", "test");
        EntryManager.getInstance().getEntry("norlatix.nfcTrafficCard").enterForResult(launcher, params, 4);
        // The request code given to enterForResult must reach the launcher unchanged.
        assertEquals(4, startedCode);
        // A translucent activity starts first and opens the client's screen once the card query
        // ends.
        assertEquals(TranslucentActivity.class.getName(), started.getComponent().getClassName());

        TranslucentActivity activity = Robolectric.buildActivity(TranslucentActivity.class, started)
                .setup().get();
        ShadowActivity.IntentForResult next = null;
        // the client's card query runs on the payment framework's task thread: wait for it in real time
        for (int i = 0; i < 1500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivityForResult();
            if (next == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull(next);
        // No client answers: no cards, so the client's card list opens with the caller's params.
        assertEquals("com.miui.dalmedor.action.ENTER_DALMEDOR", next.intent.getAction());
        assertEquals("com.miui.dalmedor", next.intent.getPackage());
        // The default of -1 tells a missing extra apart from a count of 0.
        assertEquals(0, next.intent.getIntExtra("key_card_quantity", -1));
        assertEquals("test", next.intent.getStringExtra("source"));
    }

    @Test
    public void bankCardEntriesAskTheTsmClientToIssueABankCard() {
        // Both ids, with NFC and without it, must give the same issue request.
        for (String id : new String[]{"norlatix.nfcBankCard", "norlatix.noNfcBankCard"}) {
            Bundle params = new Bundle();
            params.putString("processId", "p-1");
            // Cleared each round so the first id's intent cannot pass for the second's.
            started = null;
            EntryManager.getInstance().getEntry(id).enterForResult(launcher, params, 5);
            // The id is the failure message, naming which entry failed.
            assertEquals(id, "com.miui.dalmedor", started.getPackage());
            assertEquals("issue", started.getData().getQueryParameter("action"));
            assertEquals("BANKCARD", started.getData().getQueryParameter("type"));
            assertEquals("p-1", started.getStringExtra("processId"));
        }
    }

    @Test
    public void cardEmulatorNeedsClientVersion28() {
        Application app = RuntimeEnvironment.getApplication();
        EntryProvider entry = EntryManager.getInstance().getEntry("norlatix.cardEmulator");
        // With the client missing the entry is unavailable; version 27 is still below the minimum,
        // and 28 meets it.
        assertFalse(entry.available(app));
        installTsmClient(27);
        assertFalse(entry.available(app));
        installTsmClient(28);
        assertTrue(entry.available(app));

        Bundle params = new Bundle();
        // key_intent_flags from the params are added to the started intent's flags.
        params.putInt("key_intent_flags", Intent.FLAG_ACTIVITY_NEW_TASK);
        entry.enterForResult(launcher, params, 9);
        assertEquals("com.miui.dalmedor", started.getPackage());
        assertEquals("MIFARE_ENTRANCE", started.getData().getQueryParameter("type"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void ctaActionIsServedByTheWalletConsentScreen() {
        // The package restricts resolution to this app, so the check names which of its activities
        // serves the action.
        Intent cta = new Intent("com.norlatix.action.CTA").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals("com.norlatix.tsm.NorlatixCTADialogEntryActivity", RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(cta, 0).activityInfo.name);
    }
}
