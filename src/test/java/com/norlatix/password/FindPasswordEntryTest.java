package com.norlatix.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.norlatix.password.ui.FindPasswordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** norlatix.findPassword: the wallet's entry opens the find-password step of the password screens. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordEntryTest {

    @Test
    public void findPasswordEntryOpensItsStep() {
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.wallet.platform"});
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.findPassword", caller, new Bundle(), 6));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(6, started.requestCode);
        assertEquals(FindPasswordFragment.class.getName(), started.intent.getStringExtra("fragment"));

        TranslucentActivity host = Robolectric.buildActivity(TranslucentActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof FindPasswordFragment);
    }
}
