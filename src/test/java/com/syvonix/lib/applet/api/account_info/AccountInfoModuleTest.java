package com.syvonix.lib.applet.api.account_info;

import static org.junit.Assert.assertEquals;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.main.AppletRuntime;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** getAccountInfoSync of the running applet (run behind the licence check, which a start must pass first). */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoModuleTest {

    private JSONObject accountInfo(String appType, FinAppConfig config) throws Exception {
        FinAppInfo info = new FinAppInfo();
        info.setAppId("app1");
        info.setAppType(appType);
        info.setAppVersion("1.2.0");
        new AppletRuntime(info, config);
        String result = new AccountInfoModule(RuntimeEnvironment.getApplication())
                .invoke("getAccountInfoSync", new JSONObject());
        JSONObject json = new JSONObject(result);
        assertEquals("getAccountInfoSync:ok", json.getString("errMsg"));
        return json.getJSONObject("data").getJSONObject("miniProgram");
    }

    @Test
    public void releaseAppletReportsItsVersion() throws Exception {
        JSONObject mini = accountInfo("release", new FinAppConfig.Builder().build());
        assertEquals("app1", mini.getString("appId"));
        assertEquals("release", mini.getString("envVersion"));
        assertEquals("1.2.0", mini.getString("version"));
    }

    @Test
    public void trialHidesVersionAndOfflineAsksTheHostProvider() throws Exception {
        JSONObject trial = accountInfo("trial", new FinAppConfig.Builder().build());
        assertEquals("trial", trial.getString("envVersion"));
        assertEquals("", trial.getString("version"));
        JSONObject offline = accountInfo("release", new FinAppConfig.Builder().setOfflineMode(true)
                .setOfflineAccountInfoClass(HostProvider.class.getName()).build());
        assertEquals("offline-app1", offline.getString("appId"));
        JSONObject noProvider = accountInfo("release", new FinAppConfig.Builder().setOfflineMode(true).build());
        assertEquals("", noProvider.getString("appId"));
    }

    public static class HostProvider extends OfflineAccountInfoProvider {
        @Override
        public JSONObject queryAccountInfo(FinAppInfo finAppInfo) {
            try {
                return new JSONObject().put("appId", "offline-" + finAppInfo.getAppId()).put("envVersion", "release");
            } catch (Exception e) {
                return null;
            }
        }
    }
}
