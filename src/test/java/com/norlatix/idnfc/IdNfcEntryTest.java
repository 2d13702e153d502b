package com.norlatix.idnfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.norlatix.idnfc.ui.NfcIDActivity;
import com.xiaomi.jr.account.AccountManagerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;

/** norlatix.idNfc: the ID card is read by NFC; a phone without NFC is told so and the flow ends. */
@RunWith(RobolectricTestRunner.class)
public class IdNfcEntryTest {
    private Intent started;

    @Test
    public void withoutNfcTheReaderSaysSoAndEnds() {
        // An account whose boolean methods all answer false and whose other methods answer null.
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        // the bundle's entries, as the framework's background bundle loading after the app's start registers them
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.idnfc"});
        Bundle args = new Bundle();
        args.putString("processId", "p-1");
        // The launcher only records the intent, so the test can build the screen itself. The
        // request code 3 is not checked.
        EntryManager.getInstance().getEntry("norlatix.idNfc").enterForResult(new EntryProvider.ResultLauncher() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                started = intent;
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        }, args, 3);
        assertEquals(NfcIDActivity.class.getName(), started.getComponent().getClassName());

        // Nothing here provides NFC, so the screen takes its no-NFC path and shows the notice
        // dialog.
        Activity activity = Robolectric.buildActivity(NfcIDActivity.class, started).setup().get();
        // Runs the posted work so the dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.noSupp_NFC_txt),
                ((TextView) dialog.findViewById(R.id.message_ID)).getText().toString());

        // Confirming ends the flow with RESULT_OK. The outcome is carried by status "cleanBind",
        // not by the result code.
        dialog.findViewById(R.id.confirm_ID).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("cleanBind", shadowOf(activity).getResultIntent().getStringExtra("status"));
    }
}
