package com.norlatix.ucashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.register.WXEntryCallback;
import com.norlatix.register.WxEntryRegister;
import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;
import com.norlatix.ucashier.task.UCashierHost;
import com.norlatix.ucashier.ui.CounterActivity;
import com.norlatix.ucashier.ui.UCashierFragment;
import com.norlatix.wallet.UCashierProxyActivity;
import com.xiaomi.jr.account.AccountManagerApi;
import com.xiaomi.jr.start.Touch;
import com.xiaomi.jr.weixin.WXEntryActivityImpl;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import paymentserver.PaymentServer;

/** The unified cashier, reached by its entry id (norlatix.ucashier) as the hybrid UCashier.pay does, against the payment server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UCashierPayTest {
    private final PaymentServer server = new PaymentServer();
    private final ExecutorService requests = Executors.newSingleThreadExecutor();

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
        // the wallet's encryption is on: the cashier's plain requests still get plain answers
        server.setSecurity("wallet-key");
        UCashierHost.reload();
        // the cashier's requests run on one background thread that the test can wait on
        ShadowPausedAsyncTask.overrideExecutor(requests);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("norlatix.api.host");
        UCashierHost.reload();
        server.stop();
        requests.shutdown();
    }

    /** The cashier's page for this order, opened as the entry norlatix.ucashier opens it. */
    private CounterActivity openCashier(String order) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("order", order);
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
        return host;
    }

    /** Waits until the cashier's requests so far have been answered, then runs what they posted. */
    private void settle() throws Exception {
        requests.submit(() -> { }).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view showing this text, or null. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anOrderOpensTheCashierWithTheChannelsTheServerOffersForIt() throws Exception {
        CounterActivity host = openCashier("{\"orderId\":\"o-1\",\"merchantName\":\"Shop\",\"totalFee\":1200}");
        settle();

        assertTrue(server.getPaths().contains("api/v5/trade/create"));
        assertFalse(host.isFinishing());
        View page = host.getWindow().getDecorView();
        assertNotNull(find(page, PaymentServer.CASHIER_CHANNELS[0]));
        assertNotNull(find(page, PaymentServer.CASHIER_CHANNELS[1]));
    }

    @Test
    public void anOrderTheServerCannotReadGoesBackToThePayerAsAFailure() throws Exception {
        CounterActivity host = openCashier("not an order");
        settle();

        assertTrue(server.getPaths().contains("api/v5/trade/create"));
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(host).getResultCode());
        assertEquals(1, shadowOf(host).getResultIntent().getIntExtra("code", -1));
    }

    @Test
    public void payingWithAChannelThatHasNoCardSendsThePayRequest() throws Exception {
        CounterActivity host = openCashier("{\"orderId\":\"o-2\",\"merchantName\":\"Shop\",\"totalFee\":300}");
        settle();

        // the first channel is chosen; it has no card, so the request has no bindId
        int toasts = ShadowToast.shownToastCount();
        host.findViewById(com.xiaomi.jr.R.id.button_text).performClick();
        settle();
        assertTrue(server.getPaths().toString(), server.getPaths().contains("api/v5/trade/pay"));

        // the channel (Alipay, unpaid here) answers; the cashier stays open for another channel
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertFalse(host.isFinishing());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void payingWithWeChatHandsTheOrderToWeChat() throws Exception {
        // WeChat is installed, signed with the certificate the served WeChat SDK checks
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        try (InputStream sdk = getClass().getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(sdk.readAllBytes(), StandardCharsets.ISO_8859_1));
            assertTrue(cert.find());
            weChat.signatures = new Signature[]{new Signature(cert.group())};
        }
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(weChat);

        CounterActivity host = openCashier("{\"orderId\":\"o-3\",\"merchantName\":\"Shop\",\"totalFee\":500}");
        settle();
        // a touch on WeChat's name chooses its row
        Touch.tap(find(host.getWindow().getDecorView(), PaymentServer.CASHIER_CHANNELS[1]));
        Touch.tap(host.findViewById(com.xiaomi.jr.R.id.button_text));
        settle();

        // the cashier parses the channel's order and WeChat gets the pay request; nothing is paid, so the cashier stays
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals(PaymentServer.WEIXIN_APP_ID, toWeChat.getStringExtra("_wxapi_payreq_appid"));
        assertTrue(toWeChat.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        assertFalse(host.isFinishing());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void anOrderWithATimeToPayCountsItDownAboveTheChannelsAndBackLeavesIt() throws Exception {
        server.cashierTip(PaymentServer.CASHIER_CHANNELS[0], "Points for paying with Alipay");
        CounterActivity host = openCashier("{\"orderId\":\"o-4\",\"merchantName\":\"Shop\",\"totalFee\":800,\"timeoutExpress\":900}");
        settle();

        // the header counts the 15 minutes down; the channels still show below it
        TextView count = host.findViewById(com.xiaomi.jr.R.id.count);
        assertTrue(count.isShown() && count.getText().toString().matches("1[45]:\\d\\d"));
        Touch.tap(find(host.getWindow().getDecorView(), PaymentServer.CASHIER_CHANNELS[0]));

        // Alipay's tip mark shows its tip, above the dialog's one button, which closes it
        Touch.tap(host.findViewById(com.xiaomi.jr.R.id.iv_faq_paytype_channel));
        Dialog tip = ShadowDialog.getLatestDialog();
        View message = find(tip.getWindow().getDecorView(), "Points for paying with Alipay");
        TextView ok = tip.findViewById(com.xiaomi.jr.R.id.button2);
        int[] m = new int[2];
        int[] b = new int[2];
        message.getLocationInWindow(m);
        ok.getLocationInWindow(b);
        assertTrue(ok.getText().length() > 0 && b[1] >= m[1] + message.getHeight());
        assertFalse(tip.findViewById(com.xiaomi.jr.R.id.button1).isShown());
        Touch.tap(ok);
        assertFalse(tip.isShowing());

        // back leaves the cashier unpaid
        Touch.tap(host.findViewById(com.xiaomi.jr.R.id.back));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
    }

    @Test
    public void aMiniProgramPayAnswerStillReachesThePayerAfterTheProxyIsRecreated() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("order", "{\"orderId\":\"o-5\",\"merchantName\":\"Shop\",\"totalFee\":100}");
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.ucashier", caller, args, 7));
        ActivityController<UCashierProxyActivity> proxy = Robolectric.buildActivity(UCashierProxyActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup();
        AtomicInteger answered = new AtomicInteger(-1);
        WXEntryCallback payer = new WXEntryCallback() {
            @Override
            public void onRequest(int action, Bundle extras) {
            }

            @Override
            public void onResponse(int action, Bundle extras) {
                answered.set(action);
            }
        };
        WxEntryRegister.get().registerMiniProPayCallback(payer);

        // the screen turns while the mini program pays; its answer then comes back through WeChat's entry
        proxy.recreate();
        new WXEntryActivityImpl().onResp(new WXLaunchMiniProgram.Resp());
        assertEquals(19, answered.get());
        WxEntryRegister.get().unregisterMiniProPayCallback();
    }
}
