package com.norlatix.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.FullScreenActivity;
import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;

import com.xiaomi.jr.account.AccountManagerApi;
import com.xiaomi.jr.start.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

/** Card OCR (norlatix.ocr): the entry opens the scan step full screen, with the caller's arguments, and the
 * recognised number goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class OCREntryTest {

    @Test
    public void theEntryOpensTheScanStepFullScreen() {
        // The framework is set up before the entry is looked up by id.
        Framework.init(new ApplicationWrapper(RuntimeEnvironment.getApplication()));
        // Account proxy: boolean methods answer false, all others null.
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("from", "bindCard");
        // True only when the entry is found and has started the caller's activity. The request
        // code 7 must come back unchanged.
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.ocr", caller, args, 7));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(7, started.requestCode);
        assertEquals(FullScreenActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(OCRFragment.class.getName(), started.intent.getStringExtra("fragment"));
        // The caller's arguments reach the scan step unchanged through "fragmentArguments".
        assertEquals("bindCard", started.intent.getBundleExtra("fragmentArguments").getString("from"));

        // Camera permission is granted before the host is built, so the scan step starts with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FullScreenActivity host = Robolectric.buildActivity(FullScreenActivity.class, started.intent).setup().get();
        OCRFragment scan = null;
        // The host may hold other fragments, so the scan step is picked out by type.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OCRFragment) {
                scan = (OCRFragment) fragment;
            }
        }
        assertNotNull(scan);
        View next = scan.getView().findViewById(R.id.next);
        // The next button stays hidden until a card has been recognised.
        assertEquals(View.GONE, next.getVisibility());
        // what the presenter shows once the recogniser reports a card
        scan.showResult("Bank", "6222 0200 1234 5678", null);
        assertEquals("Bank", ((TextView) scan.getView().findViewById(R.id.bankcard_title)).getText().toString());
        // Tapping next returns the number as "result" with RESULT_OK and finishes the host.
        Touch.tap(next);
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("6222 0200 1234 5678", shadowOf(host).getResultIntent().getStringExtra("result"));
    }
}
