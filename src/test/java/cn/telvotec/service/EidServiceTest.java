package cn.telvotec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;

import cn.telvotec.service.ui.EidOnlineAuthActivity;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.eid.api.EidApi;
import com.xiaomi.jr.account.PassportAccounts;
import com.xiaomi.jr.scaffold.account.AccountProvider;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import paymentserver.PaymentServer;

/** The eID service other apps bind (IeIDServiceEngine): its answers, and the sign-in it asks for first. */
@RunWith(RobolectricTestRunner.class)
public class EidServiceTest {

    @Test
    public void boundServiceAnswersItsVersionAndSendsASignedOutCallerToSignIn() throws Exception {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), IeIDServiceEngine.class);
        IeIDServiceEngine service = Robolectric.buildService(IeIDServiceEngine.class, bind).create().get();
        // The test talks to the service through its binder interface, as another app would.
        SignEngine engine = SignEngine.SignEngineStub.asInterface(service.onBind(bind));

        RespParams version = engine.getVersion();
        // 0 means success. The detail is JSON whose version_code equals the app's own versionCode.
        assertEquals(0, version.getResultCode());
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager()
                        .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode + "",
                new JSONObject(version.getResultDetail()).getString("version_code"));

        RespParams available = engine.checkEidAvailable("app-1");
        // A signed-out caller gets -1, and the service starts the auth page asking for sign-in.
        assertEquals(-1, available.getResultCode());
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EidOnlineAuthActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(EidBroadcast.VALUE_LOGIN, auth.getStringExtra(EidBroadcast.KEY_APP_AUTH));
    }

    /** The engine's answer to another app's availability check, asked off the main thread as a binder call is. */
    private static RespParams checkAvailable(SignEngine engine) throws Exception {
        java.util.concurrent.FutureTask<RespParams> check = new java.util.concurrent.FutureTask<>(() -> engine.checkEidAvailable("app-1"));
        new Thread(check).start();
        // Up to 2000 rounds of 10 ms, about 20 s, idling the main looper so work the check posts
        // there can run.
        for (int i = 0; i < 2000 && !check.isDone(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Throws TimeoutException if the loop ended before the check finished.
        return check.get(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void anotherAppIsLetToTheEidOfASignedInUserOnceSheOpenedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signed in but with no eID opened yet, so the first check must still be refused.
        XiaomiAccountManager.setup(app, false).addAccountEntered("alice", "pass-token");
        PassportAccounts accounts = new PassportAccounts(app);
        AccountProvider.setAccount(accounts);
        AccountHolder.setAccount(accounts);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        PaymentServer server = new PaymentServer();
        String host = server.start();
        // Points the app's API calls at the local server. It is cleared in finally so later tests
        // use the default host.
        System.setProperty("norlatix.api.host", host);
        try {
            Intent bind = new Intent(app, IeIDServiceEngine.class);
            SignEngine engine = SignEngine.SignEngineStub.asInterface(
                    Robolectric.buildService(IeIDServiceEngine.class, bind).create().get().onBind(bind));
            RespParams refused = checkAvailable(engine);
            assertEquals(-1, refused.getResultCode());
            // Refused with this fixed message while the user has no opened eID.
            assertEquals("App has no permissions", refused.getResultDetail());

            // she opens an eID on her phone's carrier, through the eID opening's calls
            EidApi eid = ServiceCache.getInstance(EidApi.class, host);
            // The opening steps run in order on one process id, and each success answers 200.
            String processId = eid.getQrCode("1", "carrier-1", "20260101000000").execute().body().mProcessId;
            assertEquals(200, eid.openStep1(processId, "ph1").execute().body().getErrorCode());
            assertEquals(200, eid.openStep2(processId, "ph2", "carrier", "carrier-1").execute().body().getErrorCode());

            RespParams available = checkAvailable(engine);
            assertEquals(0, available.getResultCode());
            // Once an eID is opened, the same check succeeds and reports its state.
            assertTrue(new JSONObject(available.getResultDetail()).has("eid_state"));
        } finally {
            System.clearProperty("norlatix.api.host");
            server.stop();
            // Removes the signed-in account so other tests start signed out.
            XiaomiAccountManager.setup(app, false).removeXiaomiAccount(null, null);
        }
    }
}
