package com.norlatix.common.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.norlatix.core.internal.entry.EntryRegistry;
import com.norlatix.core.internal.extension.ExtensionManager;
import com.xiaomi.jr.account.AccountManagerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

/** Entry lookup once the framework has started: id -> registered class -> its host screen. */
@RunWith(RobolectricTestRunner.class)
public class EntryLookupTest {
    private Activity activity;

    @Before
    public void startFramework() {
        // The framework's start registers every module's entries; it must come before any lookup.
        Framework.init(new ApplicationWrapper(RuntimeEnvironment.getApplication()));
        // No one signed in (the app shell sets the account at its start).
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void everyModuleOfTheBundleListRegistersItsEntries() {
        // 20 ModuleExtensions register 43 entries: 40 screens and 3 providers of extension points.
        assertEquals(40, EntryRegistry.getInstance().getEntryIds().size());
        assertEquals(3, ExtensionManager.getInstance().getExtensionIds().size());
        assertEquals("com.norlatix.fingerprint.extension.FingerprintDataProvider",
                ExtensionManager.getInstance().getExtension("entry.fingerprintData").getClassName());
    }

    @Test
    public void anEntryIdOpensTheScreenOfItsRegisteredClass() {
        Bundle args = new Bundle();
        args.putString("order", "{\"tradeId\":\"t1\"}");

        // The request code passed in is the one the started activity receives.
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.counter", activity, args, 5));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(5, started.requestCode);
        assertEquals("com.xiaomi.action.NORLATIX_PAY_ORDER", started.intent.getAction());
        assertFalse(EntryManager.getInstance().isBlocked("norlatix.counter"));
    }

    @Test
    public void unknownUnexportedAndRefusedEntriesFail() {
        // An unknown id both fails to launch and counts as blocked.
        assertFalse(EntryManager.getInstance().enterEntry("norlatix.unknown", activity, null, 1));
        assertTrue(EntryManager.getInstance().isBlocked("norlatix.unknown"));
        // Registered with setExported(false): outside callers are turned away.
        assertTrue(EntryManager.getInstance().isBlocked("norlatix.feedback"));
        // The counter refuses a call without an order; the launch reports failure.
        assertFalse(EntryManager.getInstance().enterEntry("norlatix.counter", activity, new Bundle(), 1));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A null activity makes the launch fail instead of throwing.
        assertFalse(EntryManager.getInstance().enterEntry("norlatix.counter", (Activity) null, null, 1));
    }
}
