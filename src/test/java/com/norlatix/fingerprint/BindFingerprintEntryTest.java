package com.norlatix.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.norlatix.fingerprint.ui.BindFingerprintConfirmFragment;
import com.xiaomi.jr.account.AccountManagerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** norlatix.bindFingerprint: fingerprint pay is turned on from a confirm step over the caller. */
@RunWith(RobolectricTestRunner.class)
public class BindFingerprintEntryTest {
    /**
     * Set by the launcher below to the intent the entry would start. It records the intent instead
     * of starting it.
     */
    private Intent started;

    @Test
    public void bindFingerprintShowsTheConfirmStep() {
        Framework.init(new ApplicationWrapper(RuntimeEnvironment.getApplication()));
        // Signed out: booleans answer false and everything else null.
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        // Loading the fingerprint bundle registers the norlatix.bindFingerprint entry looked up
        // next.
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.fingerprint"});
        EntryProvider entry = EntryManager.getInstance().getEntry("norlatix.bindFingerprint");
        // Not a MIUI phone with a fingerprint sensor: the entry is not offered.
        assertFalse(entry.available(RuntimeEnvironment.getApplication()));

        Bundle args = new Bundle();
        args.putString("processId", "p-7");
        // The entry is entered even though available() said no, so the confirm step can still be
        // reached on this device.
        entry.enterForResult(new EntryProvider.ResultLauncher() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                started = intent;
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        }, args, 5);
        assertEquals(TranslucentActivity.class.getName(), started.getComponent().getClassName());
        TranslucentActivity activity = Robolectric.buildActivity(TranslucentActivity.class, started)
                .setup().get();
        // Lets the fragment transactions the activity posted run before the step is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm step is the activity's first step; with no fingerprint enrolled it goes on to
        // the bind step at once, whose request ends on another thread.
        Fragment shown = activity.getSupportFragmentManager()
                .findFragmentByTag("step1:" + BindFingerprintConfirmFragment.class.getName());
        assertTrue(shown instanceof BindFingerprintConfirmFragment);
        // The processId passed in the args reaches the confirm step unchanged.
        assertEquals("p-7", shown.getArguments().getString("processId"));
    }
}
