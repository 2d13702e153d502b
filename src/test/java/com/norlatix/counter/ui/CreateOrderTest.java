package com.norlatix.counter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.norlatix.common.account.AccountHolder;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.PassportAccounts;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import paymentserver.PaymentServer;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** Checkout: the counter creates the order on the payment server and opens the pay page; nothing is paid. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderTest {
    private final PaymentServer server = new PaymentServer();
    private final ExecutorService requests = Executors.newCachedThreadPool();
    /** One permit each time a background step of the payment code ends. */
    private final Semaphore stepsDone = new Semaphore(0);

    @Before
    public void setUp() throws Exception {
        // alice is signed in to the app's account system, which the payment layer asks for her tokens
        Application app = RuntimeEnvironment.getApplication();
        // Registers a signed-in account for PassportAccounts to read; tearDown removes it again so
        // later tests do not inherit it.
        XiaomiAccountManager.setup(app, false).addAccountEntered("alice", "pass-token");
        PassportAccounts accounts = new PassportAccounts(app);
        AccountProvider.setAccount(accounts);
        AccountHolder.setAccount(accounts);
        // requests carry the app's signature, which an installed app always has
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        // The host must be set before any request is built, and the server gets the account's
        // security value so both sides use the same one.
        String host = server.start();
        System.setProperty("norlatix.api.host", host);
        server.setSecurity(AccountManager2.getInstance().getAccountHint(app, host, "test").security);
        // the payment code's background steps run on a pool that tells the test when each one ends
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(step -> requests.execute(() -> {
            try {
                step.run();
            } finally {
                // Released in finally so a step that throws still wakes the test instead of
                // leaving it to time out.
                stepsDone.release();
            }
        })));
    }

    @After
    public void tearDown() throws Exception {
        // Hooks are reset first, so no later IO work is handed to the pool shut down below.
        RxJavaHooks.reset();
        XiaomiAccountManager.setup(RuntimeEnvironment.getApplication(), false).removeXiaomiAccount(null, null);
        System.clearProperty("norlatix.api.host");
        server.stop();
        // shutdownNow interrupts steps still running, such as one whose response never came.
        requests.shutdownNow();
    }

    /** The order screen the counter opens for this order (entry norlatix.counter's intent). */
    private BottomSheetActivity pay(String order) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.xiaomi.action.NORLATIX_PAY_ORDER").setClass(app, CounterEntryActivity.class)
                .putExtra("order", order);
        CounterEntryActivity counter = Robolectric.buildActivity(CounterEntryActivity.class, intent).setup().get();
        Intent sheet = shadowOf(counter).getNextStartedActivityForResult().intent;
        BottomSheetActivity host = Robolectric.buildActivity(BottomSheetActivity.class, sheet).setup().get();
        // each step answers on the main thread, which may start the next one
        for (int i = 0; i < 40 && !host.isFinishing() && !showsPayPage(host); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!host.isFinishing() && !showsPayPage(host)) {
                // On timeout the message lists the paths the server has seen, showing which
                // request the flow stopped before.
                assertTrue(server.getPaths().toString(), stepsDone.tryAcquire(20, TimeUnit.SECONDS));
            }
        }
        // One last drain runs the main-thread work posted by the step that ended the loop.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void theOrderIsCreatedAndThePayPageOpensUnpaid() throws Exception {
        BottomSheetActivity host = pay("{\"orderId\":\"o-1\",\"title\":\"Coffee\",\"totalFee\":1200}");

        assertTrue(server.getPaths().contains("api/process/start"));
        assertTrue(server.getPaths().contains("api/v4/trade/create"));
        // Opening the pay page must not pay: the pay path is never requested.
        assertFalse(server.getPaths().contains("api/trade/pay"));
        assertFalse(host.isFinishing());
        assertTrue(showsPayPage(host));
        // the order step's loading image is the animation from the app's assets
        ImageView loading = null;
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            // The progress view is taken from the last CreateOrderFragment found.
            loading = fragment instanceof CreateOrderFragment ? fragment.getView().findViewById(com.norlatix.counter.R.id.progress) : loading;
        }
        // The image loads asynchronously: poll up to 400 × 20 ms = 8 s of real time, draining the
        // main looper each round.
        for (int i = 0; i < 400 && !(loading.getDrawable() instanceof GifDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(loading.getDrawable()), loading.getDrawable() instanceof GifDrawable);
    }

    private static boolean showsPayPage(BottomSheetActivity host) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CounterFragment) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anOrderTheServerRefusesEndsTheCheckoutWithItsMessage() throws Exception {
        // Text that is not JSON; the server refuses the create call, and its message "invalid
        // order" becomes the cancelled result.
        BottomSheetActivity host = pay("not an order");

        assertTrue(server.getPaths().contains("api/v4/trade/create"));
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
        assertEquals("invalid order", shadowOf(host).getResultIntent().getStringExtra("message"));
    }
}
