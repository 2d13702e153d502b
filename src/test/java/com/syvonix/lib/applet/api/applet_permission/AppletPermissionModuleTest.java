package com.syvonix.lib.applet.api.applet_permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletScopeSettingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** authorize / getSetting / openSetting of a running applet: the user is asked once per scope. */
@RunWith(RobolectricTestRunner.class)
public class AppletPermissionModuleTest {

    private final Object[] last = new Object[3];
    private final ICallback callback = new ICallback() {
        @Override public void onSuccess(JSONObject result) { last[0] = "ok"; last[1] = result; }
        @Override public void onFail(JSONObject result) { last[0] = "fail"; last[1] = result; }
        @Override public void onFail() { last[0] = "fail"; last[1] = null; }
        @Override public void onCancel() { last[0] = "cancel"; }
        @Override public void startActivityForResult(Intent intent, int requestCode) { last[2] = intent; }
    };
    private Activity activity;
    private AppletPermissionModule module;

    @Before
    public void startApplet() {
        FinAppInfo info = new FinAppInfo();
        info.setAppId("scopeApp");
        new AppletRuntime(info, new FinAppConfig.Builder().build());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new AppletPermissionModule(activity);
    }

    private void authorize(String scope) throws Exception {
        last[0] = null;
        module.invoke("authorize", new JSONObject().put("scope", scope), callback);
        ShadowLooper.idleMainLooper();
    }

    private void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private JSONObject settings() throws Exception {
        module.invoke("getSetting", new JSONObject(), callback);
        return ((JSONObject) last[1]).getJSONObject("authSetting");
    }

    @Test
    public void allowedScopeIsAskedOnceThenRemembered() throws Exception {
        authorize("scope.camera");
        assertNull(last[0]);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("authorize:ok", ((JSONObject) last[1]).getString("errMsg"));
        assertTrue(settings().getBoolean("scope.camera"));

        ShadowAlertDialog.reset();
        authorize("scope.camera");
        assertEquals("ok", last[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deniedScopeFailsUntilTheSettingsPageTurnsItOn() throws Exception {
        authorize("scope.record");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("authorize:fail auth deny", ((JSONObject) last[1]).getString("errMsg"));
        authorize("scope.record");
        assertEquals("fail", last[0]);

        module.invoke("openSetting", new JSONObject(), callback);
        Intent intent = (Intent) last[2];
        AppletScopeSettingActivity page = Robolectric.buildActivity(AppletScopeSettingActivity.class, intent).setup().get();
        Switch record = page.getWindow().getDecorView().findViewWithTag("scope.record");
        assertFalse(record.isChecked());
        record.setChecked(true);

        module.onActivityResult(1024, Activity.RESULT_OK, null, callback);
        assertEquals("openSetting:ok", ((JSONObject) last[1]).getString("errMsg"));
        assertTrue(((JSONObject) last[1]).getJSONObject("authSetting").getBoolean("scope.record"));
        authorize("scope.record");
        assertEquals("ok", last[0]);
    }

    @Test
    public void unknownScopeIsInvalid() throws Exception {
        authorize("scope.teleport");
        assertEquals("authorize:fail invalid scope", ((JSONObject) last[1]).getString("errMsg"));
    }
}
