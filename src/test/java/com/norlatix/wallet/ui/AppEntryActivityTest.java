package com.norlatix.wallet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.xiaomi.jr.account.AccountManagerApi;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

/** An outside link opens a wallet entry through AppEntryActivity; entries closed to outside callers fail. */
@RunWith(RobolectricTestRunner.class)
public class AppEntryActivityTest {

    @Before
    public void startFramework() {
        Framework.init(new ApplicationWrapper(RuntimeEnvironment.getApplication()));
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        // Consent already settled, so the link goes straight to its entry.
        CtaPrefs.setForced(true);
    }

    @After
    public void reset() {
        CtaPrefs.setForced(false);
    }

    private static AppEntryActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), AppEntryActivity.class);
        return Robolectric.buildActivity(AppEntryActivity.class, intent).setup().get();
    }

    @Test
    public void anExportedEntryOpensItsScreen() {
        AppEntryActivity activity = open("norlatix://walletapp/entry?id=norlatix.tradeRecord&miref=test");

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(1001, started.requestCode);
        assertEquals("com.norlatix.traderecord.ui.TradeRecordListFragment",
                started.intent.getStringExtra("fragment"));
    }

    @Test
    public void theScreenALinkOpensGetsTheEntrySession() {
        AppEntryActivity activity = open("norlatix://walletapp/entry?id=norlatix.tradeRecord");

        assertNotNull(activity.getSession());
        assertSame(activity.getSession(), shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("session"));
    }

    @Test
    public void anEntryClosedToOutsideCallersFailsWithCode7() {
        AppEntryActivity activity = open("norlatix://walletapp/entry?id=norlatix.feedback");

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("code", -1));
    }

    @Test
    public void aLinkOfAnotherHostIsRefused() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/entry?id=norlatix.tradeRecord"))
                .setClass(RuntimeEnvironment.getApplication(), AppEntryActivity.class);
        // Finished while being created, so it is never resumed.
        AppEntryActivity activity = Robolectric.buildActivity(AppEntryActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("code", -1));
    }
}
