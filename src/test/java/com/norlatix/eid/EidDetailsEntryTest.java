package com.norlatix.eid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.norlatix.eid.ui.EidActivity;
import com.norlatix.eid.ui.EidDetailsActivity;
import com.norlatix.eid.ui.EidDispatchFragment;
import com.norlatix.eid.ui.EidDetailsFragment;
import com.norlatix.idnfc.ui.NfcIDActivity;
import com.xiaomi.jr.start.Touch;
import com.xiaomi.jr.account.AccountManagerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** norlatix.eID and eIDdetails: the eID screens open on top of an open one, never twice. */
@RunWith(RobolectricTestRunner.class)
public class EidDetailsEntryTest {
    private Intent started;

    @Test
    public void detailsEntryOpensTheDetailsScreen() {
        // Only boolean methods answer (false); all others, the account getter included, return
        // null.
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        // the bundle's entries, as the framework's background bundle loading after the app's start registers them
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.eid"});
        // The launcher only records the intent; nothing is started, so the activity is built from
        // that intent below.
        EntryManager.getInstance().getEntry("norlatix.eIDdetails").enterForResult(new EntryProvider.ResultLauncher() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                started = intent;
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        }, null, 2);
        assertEquals(EidDetailsActivity.class.getName(), started.getComponent().getClassName());
        // SINGLE_TOP with CLEAR_TOP brings an already open details screen to the front instead of
        // stacking a second one.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        EidDetailsActivity activity = Robolectric.buildActivity(EidDetailsActivity.class, started)
                .setup().get();
        // The fragment transaction is posted, so the looper must be drained before
        // findFragmentById can see it.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof EidDetailsFragment);
    }

    @Test
    public void eidEntryOpensTheOpeningScreenAtItsConsentStep() {
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.eid"});
        Bundle args = new Bundle();
        // processId must reach the started intent as a top-level string extra.
        args.putString("processId", "p-2");
        EntryManager.getInstance().getEntry("norlatix.eID").enterForResult(new EntryProvider.ResultLauncher() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                started = intent;
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        }, args, 3);
        assertEquals(EidActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(EidDispatchFragment.class.getName(), started.getStringExtra("fragment"));
        assertEquals("p-2", started.getStringExtra("processId"));
        // Only CLEAR_TOP is required here, unlike the details entry.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // the consent step shows; with its agreement ticked, next goes on to reading the ID card by NFC
        EidActivity activity = Robolectric.buildActivity(EidActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View next = activity.findViewById(com.norlatix.eid.R.id.protocol_next_ID);
        // Next stays disabled until the agreement box is ticked.
        assertFalse(next.isEnabled());
        Touch.tap(activity.findViewById(com.norlatix.eid.R.id.check_ID));
        Touch.tap(next);
        // The NFC reading is started for a result, so its outcome comes back to this activity.
        Intent nfc = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NfcIDActivity.class.getName(), nfc.getComponent().getClassName());
    }
}
