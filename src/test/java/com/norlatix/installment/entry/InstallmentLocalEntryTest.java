package com.norlatix.installment.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
 * Entry norlatix.installment: an order is paid in instalments through this app's
 * NORLATIX_CREDIT_INSTALLMENT intent, which the manifest hands to InstallmentEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallmentLocalEntryTest {
    private Intent started;

    /**
     * Records the intent the entry would start, so its extras and target can be checked.
     */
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

    @Test
    public void anOrderOpensTheInstallmentPage() {
        Bundle args = new Bundle();
        args.putString("order", "o-1");

        new InstallmentLocalEntry().enterForResult(launcher, args, 3);

        assertEquals("o-1", started.getStringExtra("order"));
        // Resolving through the package manager proves the manifest sends this intent to
        // InstallmentEntryActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(started, 0);
        assertNotNull(target);
        assertEquals("com.norlatix.installment.InstallmentEntryActivity", target.activityInfo.name);
    }

    @Test(expected = IllegalArgumentException.class)
    public void anEmptyOrderIsRefused() {
        // A bundle without "order" is refused with IllegalArgumentException, before anything is
        // started.
        new InstallmentLocalEntry().enterForResult(launcher, new Bundle(), 3);
    }
}
