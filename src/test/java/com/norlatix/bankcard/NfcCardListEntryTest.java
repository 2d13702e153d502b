package com.norlatix.bankcard;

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

import androidx.fragment.app.Fragment;

import com.norlatix.bankcard.ui.BankCardListActivity;
import com.norlatix.bankcard.ui.RecyclerBankCardListFragment;
import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.xiaomi.jr.account.AccountManagerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** norlatix.nfcCardList: the NFC card list is the wallet's own list for TSM clients 18..105. */
@RunWith(RobolectricTestRunner.class)
public class NfcCardListEntryTest {
    /**
     * Last intent handed to the launcher; null until an entry starts something.
     */
    private Intent started;

    private final EntryProvider.ResultLauncher launcher = new EntryProvider.ResultLauncher() {
        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            started = intent;
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }
    };

    @Before
    public void setUp() {
        // Every boolean method of the account proxy returns false and every other method null.
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        // EntryManager finds an entry only after its bundle is loaded.
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.bankcard"});
    }

    /**
     * Registers the TSM client package at the given version code.
     */
    private static void installTsmClient(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.miui.dalmedor";
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void aClientOf18OpensTheWalletCardList() {
        Application app = RuntimeEnvironment.getApplication();
        EntryProvider entry = EntryManager.getInstance().getEntry("norlatix.nfcCardList");
        // With no client installed the entry reports itself unavailable.
        assertFalse(entry.available(app));
        // 18 is the lowest version for which the wallet opens its own list.
        installTsmClient(18);
        assertTrue(entry.available(app));

        entry.enterForResult(launcher, new Bundle(), 1);
        assertEquals(BankCardListActivity.class.getName(), started.getComponent().getClassName());
        BankCardListActivity activity = Robolectric.buildActivity(BankCardListActivity.class, started)
                .setup().get();
        // The list fragment is added only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof RecyclerBankCardListFragment);
    }

    @Test
    public void aNewerClientKeepsItsOwnList() {
        // 106 is the first version above the range, so the intent goes to the client with
        // action=norlatix_list.
        installTsmClient(106);
        EntryManager.getInstance().getEntry("norlatix.nfcCardList").enterForResult(launcher, new Bundle(), 1);
        assertNotNull(started);
        assertEquals("com.miui.dalmedor", started.getPackage());
        assertEquals("norlatix_list", started.getData().getQueryParameter("action"));
    }
}
