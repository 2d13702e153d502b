package com.norlatix.wallet.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Entry norlatix.counter: an order is paid by the app's own NORLATIX_PAY_ORDER intent, which the
 * manifest hands to CounterEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CounterPayLocalEntryTest {
    private Intent started;
    private int startedCode;

    /**
     * Records the intent and request code instead of starting anything, so the test can inspect
     * what the entry would launch.
     */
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

    @Test
    public void anOrderOpensTheCounterOfThisApp() {
        Bundle extra = new Bundle();
        extra.putBoolean("skipSuccess", true);
        Bundle args = new Bundle();
        args.putString("order", "{\"tradeId\":\"t1\"}");
        // The extra bundle must reach the started intent intact, as checked below.
        args.putBundle("extra", extra);

        new CounterPayLocalEntry().enterForResult(launcher, args, 7);

        Application app = RuntimeEnvironment.getApplication();
        assertEquals(7, startedCode);
        assertEquals("com.xiaomi.action.NORLATIX_PAY_ORDER", started.getAction());
        // An explicit package limits resolution to this app, so no other app can take the order.
        assertEquals(app.getPackageName(), started.getPackage());
        assertEquals("{\"tradeId\":\"t1\"}", started.getStringExtra("order"));
        assertTrue(started.getBundleExtra("extra").getBoolean("skipSuccess"));
        // Resolving through the package manager checks that the manifest really maps the action to
        // CounterEntryActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
        assertNotNull(target);
        assertEquals("com.norlatix.counter.ui.CounterEntryActivity", target.activityInfo.name);
    }

    /**
     * A bundle without an order is rejected before any activity starts.
     */
    @Test(expected = IllegalArgumentException.class)
    public void anEmptyOrderIsRefused() {
        new CounterPayLocalEntry().enterForResult(launcher, new Bundle(), 7);
    }
}
