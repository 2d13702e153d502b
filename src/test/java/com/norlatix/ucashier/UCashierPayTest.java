package com.norlatix.ucashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.norlatix.ucashier.task.UCashierHost;
import com.norlatix.ucashier.ui.CounterActivity;
import com.norlatix.ucashier.ui.UCashierFragment;
import com.norlatix.wallet.UCashierProxyActivity;
import com.xiaomi.jr.account.AccountManagerApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

import paymentserver.PaymentServer;

/** The unified cashier, reached by its entry id (norlatix.ucashier) as the hybrid UCashier.pay does. */
@RunWith(RobolectricTestRunner.class)
public class UCashierPayTest {
    private final PaymentServer server = new PaymentServer();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(new ApplicationWrapper(app));
        // requests carry the app's signature, which an installed app always has
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        System.setProperty("norlatix.api.host", server.start());
        UCashierHost.reload();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("norlatix.api.host");
        UCashierHost.reload();
        server.stop();
    }

    @Test
    public void anOrderOpensTheCashierWhichAsksForTheTradeAndReturnsTheServersRefusal() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("order", "{\"orderId\":\"o-1\"}");
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.ucashier", caller, args, 7));
        ShadowActivity.IntentForResult proxyStart = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(UCashierProxyActivity.class.getName(), proxyStart.intent.getComponent().getClassName());

        // the proxy pays through the pending intent of the cashier's page
        UCashierProxyActivity proxy = Robolectric.buildActivity(UCashierProxyActivity.class, proxyStart.intent)
                .setup().get();
        Intent page = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(CounterActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(UCashierFragment.class.getName(), page.getStringExtra("fragment"));

        CounterActivity host = Robolectric.buildActivity(CounterActivity.class, page).setup().get();
        assertTrue(host.getFragmentManager().findFragmentById(android.R.id.content) instanceof UCashierFragment);

        // the stand-in serves no cashier trades: the failure goes back to the payer
        for (int i = 0; i < 250 && !host.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.getPaths().contains("api/v5/trade/create"));
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(host).getResultCode());
        assertEquals(1, shadowOf(host).getResultIntent().getIntExtra("code", -1));
    }
}
