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
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.data.CryptoUtils;
import com.norlatix.common.data.Session;
import com.norlatix.common.data.SessionManager;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.core.internal.loader.BundleListLoader;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.fingerprint.sdk.FingerprintManagerCreator;
import com.norlatix.fingerprint.sdk.common.FPDataCallback;
import com.norlatix.fingerprint.sdk.common.IFingerprintManager;
import com.norlatix.fingerprint.tida.MiuiTidaBackend;
import com.norlatix.fingerprint.tida.TidaBackendFactory;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.component.edit.PasswordInputView;
import com.norlatix.wallet.extension.fingerprint.FingerprintProviders;
import com.norlatix.wallet.extension.fingerprint.IFingerprintPayProvider;
import com.norlatix.wallet.service.PlatformApiUtil;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.PassportAccounts;
import com.xiaomi.jr.start.BehindCheckApp;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import org.json.JSONObject;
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

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import password.model.SetPasswordModel;
import paymentserver.PaymentServer;

/**
 * Fingerprint pay through the device's key service: binding registers its key with the payment
 * server, and a pay is signed with the key the bind sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BindFingerprintTest.MiuiPhone.class)
public class BindFingerprintTest {
    /** A MIUI phone, the device the entry offers fingerprint pay on: its system names its MIUI version. */
    public static class MiuiPhone extends BehindCheckApp {
        @Override
        protected void attachBaseContext(Context base) {
            ShadowSystemProperties.override("ro.miui.ui.version.code", "14");
            ShadowSystemProperties.override("ro.miui.ui.version.name", "V140");
            super.attachBaseContext(base);
        }
    }

    private final PaymentServer server = new PaymentServer();
    private Application app;
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() throws Exception {
        // alice is signed in on a phone with a fingerprint sensor and one finger enrolled
        app = RuntimeEnvironment.getApplication();
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        XiaomiAccountManager.setup(app, false).addAccountEntered("alice", "pass-token");
        PassportAccounts accounts = new PassportAccounts(app);
        AccountProvider.setAccount(accounts);
        AccountHolder.setAccount(accounts);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        String host = server.start();
        System.setProperty("norlatix.api.host", host);
        server.setSecurity(AccountManager2.getInstance().getAccountHint(app, host, "test").security);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        BundleListLoader.getInstance().load(new String[]{"com.norlatix.fingerprint"});
    }

    @After
    public void tearDown() throws Exception {
        XiaomiAccountManager.setup(app, false).removeXiaomiAccount(null, null);
        System.clearProperty("norlatix.api.host");
        server.stop();
    }

    /** Runs the main thread until the condition holds (20 s at most). */
    private void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bindingSendsTheDevicesSignedKeyToThePaymentServer() throws Exception {
        // alice has set her pay password (as the app sends it: the double hash of her six digits)
        Session session = SessionManager.getSession(app);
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
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof NorlatixResponse);

        // the wallet offers the entry on this phone, with a sensor and a finger enrolled
        Activity wallet = Robolectric.buildActivity(Activity.class).setup().get();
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
        ShadowActivity.IntentForResult passStep = shadowOf(bindPage).getNextStartedActivityForResult();
        BottomSheetActivity passPage = Robolectric.buildActivity(BottomSheetActivity.class, passStep.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PasswordInputView digits = passPage.findViewById(com.xiaomi.jr.R.id.piv_pwd);
        "135790".chars().forEach(digit -> digits.inputDigit((char) digit));
        until(passPage::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(passPage).getResultCode());
        shadowOf(bindPage).receiveResult(passStep.intent, shadowOf(passPage).getResultCode(), shadowOf(passPage).getResultIntent());
        // the server confirms the bind: fingerprint pay is on for alice, with the bind id it answered
        until(() -> !FingerprintUtils.getBindId(app, "alice").isEmpty());
        assertTrue(server.getPaths().toString(), server.getPaths().contains("api/fingerprint/bind"));
        assertTrue(FingerprintUtils.isPasswordlessPaymentEnabled(app, "alice"));
    }

    @Test
    public void aBoundFingerSignsThePayWithTheKeyItsBindSent() throws Exception {
        // the device registers, then binds alice's key: what the bind request carries
        List<String> data = new ArrayList<>();
        IFingerprintManager device = FingerprintManagerCreator.create(app, Build.PRODUCT);
        device.registerDataCallback(new FPDataCallback() {
            @Override
            public void onDataAcquired(String jsonInfo) {
                data.add(jsonInfo);
            }

            @Override
            public void onSignAcquired(String fpIds, String signature) {
            }
        });
        device.startRegister();
        device.startBind("alice");
        for (long end = System.currentTimeMillis() + 20000; data.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        device.release();
        JSONObject bind = new JSONObject(data.get(1));
        assertEquals("alice", bind.getString("userId"));

        // a pay is verified by fingerprint through entry.fingerprintPay
        String[] signed = new String[2];
        FingerprintProviders.getPayProvider().startVerify(app, "alice", "b-1&order", new IFingerprintPayProvider.FingerprintVerifyCallback() {
            @Override
            public void onVerifyStarted() {
            }

            @Override
            public void onVerifySuccess(String fingerprintToken, String fpIds) {
                signed[0] = fingerprintToken;
                signed[1] = fpIds;
            }

            @Override
            public void onVerifyNoMatch(String processId) {
            }

            @Override
            public void onVerifyFailed(String processId) {
            }

            @Override
            public void onError(String processId) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        for (long end = System.currentTimeMillis() + 20000; signed[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(bind.getString("fingerSet"), signed[1]);
        // the server checks the pay's signature with the public key of alice's bind
        AlgorithmParameters curve = AlgorithmParameters.getInstance("EC");
        curve.init(new ECGenParameterSpec("secp256r1"));
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(
                new BigInteger(bind.getString("pkX"), 16), new BigInteger(bind.getString("pkY"), 16)), curve.getParameterSpec(ECParameterSpec.class)));
        java.security.Signature check = java.security.Signature.getInstance("SHA256withECDSA");
        check.initVerify(key);
        check.update("b-1&order".getBytes(StandardCharsets.UTF_8));
        assertTrue(check.verify(Base64.getDecoder().decode(signed[0])));
    }
}
