package com.norlatix.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.norlatix.common.data.SessionManager;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.norlatix.password.ui.FindPasswordFragment;
import com.norlatix.password.ui.InputPasswordFragment;
import com.norlatix.wallet.ui.BottomSheetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The pay password screens as their entries open them: find the password, and enter it to authorise. */
@RunWith(RobolectricTestRunner.class)
public class PasswordEntriesTest {

    @Test
    public void findPasswordEntryOpensItsStep() {
        // The findPassword entry is registered by the wallet platform bundle, not by a password
        // bundle.
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.wallet.platform"});
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The entry opens with no arguments at all. The request code 6 must come back unchanged.
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.findPassword", caller, new Bundle(), 6));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(6, started.requestCode);
        assertEquals(FindPasswordFragment.class.getName(), started.intent.getStringExtra("fragment"));

        TranslucentActivity host = Robolectric.buildActivity(TranslucentActivity.class, started.intent).setup().get();
        // Runs posted work so the step is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The host places its step in the content view, which is why it is found by
        // android.R.id.content.
        assertTrue(host.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof FindPasswordFragment);
    }

    @Test
    public void authorityWithoutFingerprintAsksForThePayPassword() {
        // The authority entry is registered by its own bundle.
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.authority"});
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("processId", "p-3");
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.authority", caller, args, 8));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // This path opens the pay password step in a bottom sheet, with the caller's processId
        // passed through.
        assertEquals(BottomSheetActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(InputPasswordFragment.class.getName(), started.intent.getStringExtra("fragment"));
        assertEquals("p-3", started.intent.getBundleExtra("fragmentArguments").getString("processId"));

        // the password step of the process the caller started (kept as PlatformApiUtil keeps it) comes
        // up with its extend view inflated (the forget-password link's place)
        SessionManager.getSession(caller).getStorage().putInProcess("p-3", "processType", "AUTHORITY");
        // Built only after the process type is stored under p-3, the process id the step receives
        // in its arguments.
        BottomSheetActivity host = Robolectric.buildActivity(BottomSheetActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof InputPasswordFragment);
        // The extend view's id comes from the library's resources, not from this module's.
        assertTrue(host.findViewById(com.xiaomi.jr.R.id.tv_extend_pwd) instanceof TextView);
    }
}
