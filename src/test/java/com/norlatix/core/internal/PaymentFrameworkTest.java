package com.norlatix.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norlatix.core.internal.entry.EntryRegistry;
import com.norlatix.core.internal.extension.ExtensionManager;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.core.runtime.RuntimeBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import registry.entry.meta.EntryMeta;

/** The payment framework's start and its module registry (jobs 1-3 of the payment framework). */
@RunWith(RobolectricTestRunner.class)
public class PaymentFrameworkTest {

    /** Stands for a bundle's BuildConfig: its BUNDLE_NAME names the package of its ModuleExtension. */
    public static final class WalletBundle {
        /**
         * loadModules is given only the class name; the module is found from this value, so it
         * must stay a package that holds a ModuleExtension.
         */
        public static final String BUNDLE_NAME = "mitario";
    }

    public static final class BankCardBundle {
        public static final String BUNDLE_NAME = "selvavo";
    }

    /**
     * No module exists under this name, so loading must skip it without stopping the other two
     * bundles from registering.
     */
    public static final class NoModuleBundle {
        public static final String BUNDLE_NAME = "no.such.bundle";
    }

    @Test
    public void startRunsTheListedBundlesAndTheirActivators() {
        Application app = RuntimeEnvironment.getApplication();
        // init must come before Framework.get(); the same application goes in here and must come
        // out again by identity.
        Framework.init(new ApplicationWrapper(app));

        assertSame(app, Framework.get().getApplicationContext());
        assertNotNull(BundleManager.getInstance());
        // The bundles on BUNDLE_LIST that name an activator (com.norlatix.common does) started it
        // with the framework's application context; the last one started is active.
        assertSame(app, BundleActivator.getAppContext());
        RuntimeBundle started = BundleActivator.getBundleContext().getBundle();
        assertEquals(RuntimeBundle.BundleState.ACTIVE, started.getState());
        // Each name in BUNDLE_LIST ends with ';', so the suffix keeps one bundle name from
        // matching as the prefix of a longer one.
        assertTrue(com.xiaomi.jr.BuildConfig.BUNDLE_LIST.contains(started.getName() + ";"));
        assertFalse(((String) BundleUtils.readBuildConfigValue(started.getName(), "BUNDLE_ACTIVATOR")).isEmpty());
        // The bundles are already active after init, so this call must return without throwing.
        Framework.get().start();
    }

    @Test
    public void modulesRegisterEntriesAndExtensionsThatTheRegistryFinds() {
        ExtensionManager.getInstance().loadModules(WalletBundle.class.getName(),
                BankCardBundle.class.getName(), NoModuleBundle.class.getName());

        EntryMeta home = EntryRegistry.getInstance().getEntryMeta("norlatix.home");
        assertEquals("com.norlatix.wallet.entry.HomePageLocalEntry", home.getClassName());
        assertTrue(home.isEnabled());
        assertFalse(home.isBlocked());
        // Entries registered with setExported(false) are blocked for outside callers.
        assertTrue(EntryRegistry.getInstance().getEntryMeta("norlatix.feedback").isBlocked());
        // An id that no module registered gives null rather than throwing.
        assertNull(EntryRegistry.getInstance().getEntryMeta("norlatix.unknown"));
        assertTrue(EntryRegistry.getInstance().getEntryIds().contains("norlatix.nfcCardList"));

        // An entry of another provider is an extension of that point, not an entry.
        assertNull(EntryRegistry.getInstance().getEntryMeta("entry.bankServiceProvider"));
        assertEquals("com.norlatix.bankcard.extension.BankServiceProvider",
                ExtensionManager.getInstance().getExtension("entry.bankServiceProvider").getClassName());
    }
}
