package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.modules.common.CommonKt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.main.FinAppBaseActivity;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The main process's server that applet screens bind to: a screen the launcher started registers
 * its process there and is in the current session, calls for its applet reach it and calls for
 * another applet don't, and a screen of an older session is started again.
 */
@RunWith(RobolectricTestRunner.class)
public class FinAppAidlServerTest {

    /** An applet screen; what the main process hands it is recorded. */
    public static class HomeActivity extends FinAppHomeActivity {
        /**
         * Each call is kept as "appId result".
         */
        final List<String> back = new CopyOnWriteArrayList<>();

        @Override
        public void onNavigateBackApp(String appId, String result) {
            back.add(appId + " " + result);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private IFinAppAidlServer server;

    @Before
    public void bindTheManifestsServer() {
        // The intent screens bind with: this package and the action
        // <package>.action.APP_AIDL_SERVER.
        Intent bind = new Intent().setPackage(app.getPackageName()).setAction(app.getPackageName() + ".action.APP_AIDL_SERVER");
        ComponentName name = new ComponentName(app, FinAppAidlServer.class);
        // The manifest must resolve that action to FinAppAidlServer.
        assertEquals(name.getClassName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        IBinder binder = Robolectric.setupService(FinAppAidlServer.class).onBind(bind);
        // Robolectric binds no real service. bindService with this intent is handed the binder of
        // the server set up above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, binder);
        // The test's own proxy to the same server.
        server = IFinAppAidlServer.Stub.asInterface(binder);
    }

    private HomeActivity screen(String appId, String sessionId) {
        FinAppInfo info = new FinAppInfo();
        info.setAppId(appId);
        info.setFinStoreConfig(new FinStoreConfig("key", "secret", "https://store.example", "https://store.example", "/api/v1/mop/", "", "MD5", false));
        // The screen gets info and config as JSON and the session id as a string, the extras the
        // launcher passes.
        Intent intent = new Intent(app, HomeActivity.class)
                .putExtra(FinAppBaseActivity.EXTRA_FIN_APP_INFO, CommonKt.getGSon().toJson(info))
                .putExtra(FinAppBaseActivity.EXTRA_FIN_APP_CONFIG, CommonKt.getGSon().toJson(new FinAppConfig.Builder().build()))
                .putExtra(FinAppBaseActivity.EXTRA_SESSION_ID, sessionId);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent);
        // The theme is set on the activity before create() builds it.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        HomeActivity activity = controller.create().get();
        // Runs the bind and registration that create() posted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aLaunchedScreenIsOfTheSessionAndGetsTheCallsForItsApplet() throws Exception {
        // Uses the server's current session id, so the screen counts as of this session.
        HomeActivity activity = screen("a1", FinAppAidlServer.getSessionId());
        // not stale: nothing is started again
        assertNull(shadowOf(app).getNextStartedActivity());

        // The first call targets a1's screen. "unknown" matches no registered screen, so nothing
        // receives it.
        server.navigateBackApp("b2", "{\"k\":1}", "a1");
        server.navigateBackApp("b2", "{}", "unknown");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the call for a1 arrived.
        assertEquals("[b2 {\"k\":1}]", activity.back.toString());
    }

    @Test
    public void aScreenOfAnOlderSessionIsStartedAgainInThisOne() throws Exception {
        // A session id other than the server's current one.
        screen("a1", "older");
        shadowOf(Looper.getMainLooper()).idle();

        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(FinAppHomeActivity.class.getName(), again.getComponent().getClassName());
        // Restarted under the server's current session id with the same applet info.
        assertEquals(FinAppAidlServer.getSessionId(), again.getStringExtra(FinAppBaseActivity.EXTRA_SESSION_ID));
        assertEquals("a1", CommonKt.getGSon().fromJson(again.getStringExtra(FinAppBaseActivity.EXTRA_FIN_APP_INFO), FinAppInfo.class).getAppId());
    }

    @Test
    public void aStartOfAServerWithNoStoreFails() throws Exception {
        String[] answer = new String[1];
        // No store config has this api server, so the start fails through onFailure.
        server.navigateToApp("https://nowhere.example", "a9", "{}", "a1", new ApiCallback.Stub() {
            @Override public void onSuccess(String result) { answer[0] = "ok"; }
            @Override public void onFailure(int code, String error) { answer[0] = error; }
            @Override public void onCancel() { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer[0], answer[0].startsWith("no store for api server"));
    }
}
