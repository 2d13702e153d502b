package com.syvonix.lib.applet.modules.report;

import com.syvonix.lib.applet.modules.common.CommonKt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.ipc.ApiCallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.ipc.IFinAppCallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** In an applet process, report events go to the main process's server, filled from the applet's info. */
@RunWith(RobolectricTestRunner.class)
public class FinAppProcessEventRecorderTest {

    /**
     * Appended to by the stub server; its toString gives the "[...]" form the test asserts on.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();

    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this stub to any bind on an intent for the app's package with action
        // "<package>.action.APP_AIDL_SERVER", so the recorder's bind to the main-process server
        // reaches it within the test.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage(app.getPackageName()).setAction(app.getPackageName() + ".action.APP_AIDL_SERVER"),
                new ComponentName(app, "AppletAidlServer"), new IFinAppAidlServer.Stub() {
                    @Override public void registerCallback(IFinAppCallback callback) { }
                    @Override public void unregisterCallback(IFinAppCallback callback) { }
                    @Override public Map getActivityTransitionAnim() { return new HashMap<>(); }
                    @Override public void navigateToApp(String appId, String startParams, String fromAppId, ApiCallback callback) { }
                    @Override public void navigateToApp(String apiServer, String appId, String startParams, String fromAppId, ApiCallback callback) { }
                    @Override public void navigateBackApp(String appId, String extraData, String fromAppId) { }
                    @Override public void navigateToAppWithInfo(String appId, String info) { }
                    @Override public void finishRunningApplet(String appId) { }
                    @Override public void recordPageShowEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
                            String frameworkVersion, String organId, String apiUrl, String pageId, String pagePath, long timestamp) {
                        // Each event becomes one space-joined line; isGrayVersion is left out, so
                        // the assertion cannot see it.
                        received.add(appletId + " " + appletVersion + " " + appletSequence + " " + frameworkVersion + " " + organId
                                + " " + apiUrl + " " + pageId + " " + pagePath + " " + timestamp);
                    }
                });
        // The applet info the screen starts with. The expected line takes its id, version,
        // sequence, framework version and group from here.
        FinAppInfo info = new FinAppInfo();
        info.setAppId("a1");
        info.setAppType("release");
        info.setAppVersion("1.0.0");
        info.setSequence(3);
        info.setFrameworkVersion("2.0.0");
        info.setGroupId("org1");
        info.setFinStoreConfig(new FinStoreConfig("key", "secret", "https://store.test", "https://store.test", "/api/v1/mop/", "", "MD5", false));
        ActivityController<FinAppHomeActivity> controller = Robolectric.buildActivity(FinAppHomeActivity.class,
                new Intent(app, FinAppHomeActivity.class).putExtra(FinAppHomeActivity.EXTRA_FIN_APP_INFO, CommonKt.getGSon().toJson(info)));
        // The AppCompat theme is set before create so that the screen's views inflate under it.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        controller.create();
    }

    @Test
    public void pageShowOfAReleaseGoesToTheMainProcess() {
        start();
        // Runs pending main-looper work so the server binding is in place before the event is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // The applet fields are passed blank or -1. The expected line shows they are filled from
        // the screen's applet info, while page id, path and timestamp pass through unchanged.
        new FinAppProcessEventRecorder().recordPageShowEvent("", "", -1, false, "", "", "", "p1", "pages/index", 42L);
        // Runs whatever the recorder posted, so the stub has been called before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a1 1.0.0 3 2.0.0 org1 https://store.test p1 pages/index 42]", received.toString());
    }
}
