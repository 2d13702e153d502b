package com.norlatix.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;

import com.norlatix.bindcard.model2.BindCardCheckModel;
import com.norlatix.bindcard.model2.BindCardModel;
import com.norlatix.bindcard.model2.CheckBankCardNumModel;
import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.data.CryptoUtils;
import com.norlatix.common.data.Session;
import com.norlatix.common.data.SessionManager;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.norlatix.counter.ui.CounterEntryActivity;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.fingerprint.tida.MiuiTidaBackend;
import com.norlatix.fingerprint.tida.TidaBackendFactory;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.component.keyboard.SafeKeyboardView;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.PassportAccounts;
import com.xiaomi.jr.start.BehindCheckApp;
import com.xiaomi.jr.start.Touch;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import password.model.SetPasswordModel;
import paymentserver.PaymentServer;

/**
 * Fingerprint pay through the device's key service on a MIUI phone: binding from the wallet's entry
 * registers the device's key with the payment server, and a pay is signed with the key the bind sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BindFingerprintTest.MiuiPhone.class)
public class BindFingerprintTest {
    /** A MIUI phone, the device the entry offers fingerprint pay on: its system names its MIUI version. */
    public static class MiuiPhone extends BehindCheckApp {
        /**
         * The MIUI properties are set before super.attachBaseContext, so they are already present
         * for anything the base set-up reads.
         */
        @Override
        protected void attachBaseContext(Context base) {
            ShadowSystemProperties.override("ro.miui.ui.version.code", "14");
            ShadowSystemProperties.override("ro.miui.ui.version.name", "V140");
            super.attachBaseContext(base);
        }
    }

    /**
     * JUnit makes a new instance per test, so each test gets its own server.
     */
    private final PaymentServer server = new PaymentServer();
    private Application app;
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() throws Exception {
        // alice is signed in on a phone with a fingerprint sensor and one finger enrolled
        app = RuntimeEnvironment.getApplication();
        // The shadow of the app's FingerprintManager. Sensor and enrolled fingers are set on it
        // below.
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        XiaomiAccountManager.setup(app, false).addAccountEntered("alice", "pass-token");
        PassportAccounts accounts = new PassportAccounts(app);
        AccountProvider.setAccount(accounts);
        AccountHolder.setAccount(accounts);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        String host = server.start();
        System.setProperty("norlatix.api.host", host);
        // The server takes the security value of alice's account hint for this host, so client and
        // server share it.
        server.setSecurity(AccountManager2.getInstance().getAccountHint(app, host, "test").security);
        sensor.setIsHardwareDetected(true);
        // One enrolled finger, the count the confirm dialog shows.
        sensor.setDefaultFingerprints(1);
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.fingerprint"});
    }

    @After
    public void tearDown() throws Exception {
        // alice is signed out before the server stops, so the next test starts without her.
        XiaomiAccountManager.setup(app, false).removeXiaomiAccount(null, null);
        System.clearProperty("norlatix.api.host");
        server.stop();
    }

    /** Runs the main thread until the condition holds (20 s at most). */
    private void until(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for at most 20000 ms. A timeout is not a failure here, so callers
        // assert afterwards.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** alice binds her finger from the wallet's entry: returns when the bind answered. */
    private void bindFingerprint() throws Exception {
        // alice has set her pay password (as the app sends it: the double hash of her six digits)
        Session session = SessionManager.getSession(app);
        // Holds either the NorlatixResponse or the int error code, so a failure message can show
        // the error.
        AtomicReference<Object> answer = new AtomicReference<>();
        PlatformApiUtil.startDefaultProcess(session, ProcessInfo.CHANGE_PAYPASS, "", new ApiCallback<ProcessInfo>(app) {
            @Override
            protected void handleSuccess(ProcessInfo info) {
                new SetPasswordModel(session).setPassword(info.mProcessId, CryptoUtils.hash(CryptoUtils.hash("135790")),
                        new SetPasswordModel.SetPasswordCallback() {
                            @Override
                            public void onSuccess(NorlatixResponse response) {
                                answer.set(response);
                            }

                            @Override
                            public void onError(int errorCode, String errDesc, Throwable throwable) {
                                answer.set(errorCode);
                            }
                        });
            }
        });
        until(() -> answer.get() != null);
        // The answer's value is the failure message, so an error code shows up as it is.
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof NorlatixResponse);

        // the wallet offers the entry on this phone, with a sensor and a finger enrolled
        Activity wallet = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty bundle, so no processId is passed and the bind step starts its own process.
        assertTrue(EntryManager.getInstance().enterEntry("norlatix.bindFingerprint", wallet, new Bundle(), 5));
        TranslucentActivity bindPage = Robolectric.buildActivity(TranslucentActivity.class,
                shadowOf(wallet).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the key service's finger count is shown: the user confirms, and the bind step starts
        ShadowDialog.getLatestDialog().findViewById(com.norlatix.common.R.id.button2).performClick();
        // the bind process is started, the key the device's key service made and signed is registered,
        // then alice enters her pay password
        until(() -> shadowOf(bindPage).peekNextStartedActivityForResult() != null);
        assertTrue(TidaBackendFactory.getBackend() instanceof MiuiTidaBackend);
        assertTrue(server.getPaths().toString(), server.getPaths().contains("api/device"));
        assertTrue(server.getPaths().toString(), server.getPaths().contains("api/process/start"));
        assertTrue(server.getPaths().toString(), server.getPaths().contains("api/fingerprint/reg"));
        // get takes the intent that peek left in the queue.
        ShadowActivity.IntentForResult passStep = shadowOf(bindPage).getNextStartedActivityForResult();
        BottomSheetActivity passPage = Robolectric.buildActivity(BottomSheetActivity.class, passStep.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SafeKeyboardView keys = passPage.findViewById(com.xiaomi.jr.R.id.skv_pwd);
        // The six digits must match the password set above.
        for (char digit : "135790".toCharArray()) {
            Touch.tapKey(keys, String.valueOf(digit));
        }
        until(passPage::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(passPage).getResultCode());
        // Robolectric does not deliver a result between activities, so the pay page's result is
        // fed back to the bind page by hand.
        shadowOf(bindPage).receiveResult(passStep.intent, shadowOf(passPage).getResultCode(), shadowOf(passPage).getResultIntent());
        // the server confirms the bind: fingerprint pay is on for alice, with the bind id it answered
        until(() -> !FingerprintUtils.getBindId(app, "alice").isEmpty());
    }

    @Test
    public void bindingSendsTheDevicesSignedKeyToThePaymentServer() throws Exception {
        bindFingerprint();
        assertTrue(server.getPaths().toString(), server.getPaths().contains("api/fingerprint/bind"));
        assertTrue(FingerprintUtils.isPasswordlessPaymentEnabled(app, "alice"));
    }

    /** Calls a model with a callback of this interface and waits for its answer. */
    private <T> void answered(Class<T> callback, Consumer<T> call) throws Exception {
        // Records the first callback method called. Object's own methods do not count as an
        // answer.
        AtomicReference<String> name = new AtomicReference<>();
        call.accept(callback.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{callback},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() != Object.class) {
                        name.compareAndSet(null, method.getName());
                    }
                    // equals and hashCode answer by identity, so the proxy works in maps and
                    // comparisons. Every other method returns null.
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
                })));
        until(() -> name.get() != null);
        // Any onSuccess variant counts as success, and any other method name fails with that name.
        assertTrue(name.get(), name.get().startsWith("onSuccess"));
    }

    @Test
    public void aFingerprintPayIsCheckedWithTheKeyItsBindSent() throws Exception {
        // alice has bound a card (its number, her details, the SMS code) and her finger
        Session session = SessionManager.getSession(app);
        AtomicReference<String> process = new AtomicReference<>();
        PlatformApiUtil.startDefaultProcess(session, ProcessInfo.BINDCARD, "", new ApiCallback<ProcessInfo>(app) {
            @Override
            protected void handleSuccess(ProcessInfo info) {
                process.set(info.mProcessId);
            }
        });
        // The bind card process id is needed by all three steps below, so they wait for it.
        until(() -> process.get() != null);
        answered(CheckBankCardNumModel.CheckBankCardNumCallback.class,
                cb -> new CheckBankCardNumModel(session).checkBankCardNum(process.get(), "6222020200112233446", "", cb));
        answered(BindCardCheckModel.CheckBankCardInfoCallback.class, cb -> new BindCardCheckModel(session)
                .checkBankCardInfo(process.get(), "Alice Lin", "110101199003071234", "IC", "", "", "", "13812345678", cb));
        // The SMS code is read from the server for the phone number given in the step before.
        answered(BindCardModel.BindCardCallback.class,
                cb -> new BindCardModel(session).bindCardWithOptions(process.get(), server.smsTo("13812345678"), false, cb));
        // The finger is bound after the card, so the pay below has a card and a bind to use.
        bindFingerprint();

        // she pays an order at the counter with her finger
        Intent order = new Intent("com.xiaomi.action.NORLATIX_PAY_ORDER").setClass(app, CounterEntryActivity.class)
                .putExtra("order", "{\"orderId\":\"o-9\",\"title\":\"Tea\",\"totalFee\":800}");
        CounterEntryActivity counter = Robolectric.buildActivity(CounterEntryActivity.class, order).setup().get();
        BottomSheetActivity sheet = Robolectric.buildActivity(BottomSheetActivity.class,
                shadowOf(counter).getNextStartedActivityForResult().intent).setup().get();
        // Waits until the next button exists and is shown before clicking it.
        until(() -> sheet.findViewById(com.xiaomi.jr.R.id.btn_next) != null && sheet.findViewById(com.xiaomi.jr.R.id.btn_next).isShown());
        sheet.findViewById(com.xiaomi.jr.R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The match is reported only after the sheet has asked for a fingerprint.
        sensor.authenticationSucceeds();
        // the server finds the pay signed by the key of alice's bind, and the counter asks for the result
        until(() -> server.getPaths().contains("api/trade/pay/query"));
        // until() does not fail on timeout, so the query call is asserted here with the paths as
        // the message.
        assertTrue(server.getPaths().toString(), server.getPaths().contains("api/trade/pay/query"));
    }
}
