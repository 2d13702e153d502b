package cn.telvotec.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.telvotec.service.ui.EidOnlineAuthActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The eID service other apps bind (IeIDServiceEngine): its answers, and the sign-in it asks for first. */
@RunWith(RobolectricTestRunner.class)
public class EidServiceTest {

    @Test
    public void boundServiceAnswersItsVersionAndSendsASignedOutCallerToSignIn() throws Exception {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), IeIDServiceEngine.class);
        IeIDServiceEngine service = Robolectric.buildService(IeIDServiceEngine.class, bind).create().get();
        SignEngine engine = SignEngine.SignEngineStub.asInterface(service.onBind(bind));

        RespParams version = engine.getVersion();
        assertEquals(0, version.getResultCode());
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager()
                        .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode + "",
                new JSONObject(version.getResultDetail()).getString("version_code"));

        RespParams available = engine.checkEidAvailable("app-1");
        assertEquals(-1, available.getResultCode());
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EidOnlineAuthActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(EidBroadcast.VALUE_LOGIN, auth.getStringExtra(EidBroadcast.KEY_APP_AUTH));
    }
}
