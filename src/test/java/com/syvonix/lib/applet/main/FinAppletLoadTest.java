package com.syvonix.lib.applet.main;

import com.syvonix.lib.applet.modules.common.CommonKt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.WebView;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.ipc.ApiCallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.ipc.AppletProcessLauncher;
import com.syvonix.lib.applet.ipc.IFinAppCallback;
import com.syvonix.lib.applet.main.state.IFinAppletState;
import com.syvonix.lib.applet.main.state.load.FinAppletServiceLoadState;
import com.syvonix.lib.applet.main.state.load.PageLoadState;
import com.syvonix.lib.applet.main.state.result.FinAppletFailureState;
import com.syvonix.lib.applet.main.state.result.FinAppletPageFailureState;
import com.syvonix.lib.applet.model.Event;
import com.syvonix.lib.applet.modules.domain.DomainCheckResult;
import com.syvonix.lib.applet.modules.domain.DomainChecker;
import com.syvonix.lib.applet.modules.packages.PackageManager;
import com.syvonix.lib.applet.rest.model.Package;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.page.PageCore;
import com.syvonix.lib.applet.service.AppService;
import com.syvonix.lib.applet.utils.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import miniprogramserver.MiniProgramServer;

/**
 * The load of an applet from its screen's start, behind the licence check (the screen is started as
 * the launcher does once the store's checks passed): applet info of the QR code from the
 * mini-program server, framework, package download and unzip, then the service's load and, once
 * the service is ready, the start page's. A start fails, and says so, when the server knows no
 * such applet.
 */
@RunWith(RobolectricTestRunner.class)
public class FinAppletLoadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MiniProgramServer server;
    private FinStoreConfig store;

    @Before
    public void setUp() throws Exception {
        server = new MiniProgramServer("key", "secret");
        String apiServer = server.start();
        store = new FinStoreConfig("key", "secret", apiServer, apiServer, "/api/v1/mop/", "", "MD5", false);
        // the main process's server the screen binds to: it serves the calls of its interface's defaults
        Intent bind = new Intent().setPackage(app.getPackageName()).setAction(app.getPackageName() + ".action.APP_AIDL_SERVER");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, "AppletAidlServer"),
                new IFinAppAidlServer.Stub() {
                    @Override public void registerCallback(IFinAppCallback callback) { }
                    @Override public void unregisterCallback(IFinAppCallback callback) { }
                    @Override public Map getActivityTransitionAnim() { return new HashMap<String, Integer>(); }
                    @Override public void navigateToApp(String appId, String startParams, String fromAppId, ApiCallback callback) { }
                    @Override public void navigateToApp(String apiServer, String appId, String startParams, String fromAppId, ApiCallback callback) { }
                    @Override public void navigateBackApp(String appId, String extraData, String fromAppId) { }
                    @Override public void navigateToAppWithInfo(String appId, String info) { }
                    @Override public void finishRunningApplet(String appId) { }
                });
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static byte[] zip(String... nameAndText) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameAndText.length; i += 2) {
                out.putNextEntry(new ZipEntry(nameAndText[i]));
                out.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private ActivityController<FinAppHomeActivity> controller;

    private FinAppHomeActivity screen(String appId, String codeId) {
        return screen(info(appId, codeId, "trial"));
    }

    private FinAppInfo info(String appId, String codeId, String appType) {
        FinAppInfo info = new FinAppInfo();
        info.setAppId(appId);
        info.setCodeId(codeId);
        info.setAppType(appType);
        info.setFinStoreConfig(store);
        return info;
    }

    private FinAppConfig config() {
        return new FinAppConfig.Builder().setFinStoreConfigs(Collections.singletonList(store)).setUserId("u1").build();
    }

    private FinAppHomeActivity screen(FinAppInfo info) {
        return screen(new Intent(app, FinAppHomeActivity.class)
                .putExtra(FinAppBaseActivity.EXTRA_FIN_APP_INFO, CommonKt.getGSon().toJson(info))
                .putExtra(FinAppBaseActivity.EXTRA_FIN_APP_CONFIG, CommonKt.getGSon().toJson(config())));
    }

    private FinAppHomeActivity screen(Intent intent) {
        controller = Robolectric.buildActivity(FinAppHomeActivity.class, intent);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        return controller.create().get();
    }

    /** Drives the main looper until the start's state is of the class, or 20 s went by. */
    private static IFinAppletState awaitState(FinAppHomeActivity activity, Class<?> stateClass) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        IFinAppletState state = null;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            state = activity.finAppletContainer.getFinAppletStateManager().getCurrentFinAppletState();
            if (stateClass.isInstance(state)) {
                break;
            }
            Thread.sleep(20);
        }
        return state;
    }

    /** Once the state's timer loaded the service's page, its JS reports it is ready, as its bridge does; gives the page's URL. */
    private static String serviceReady(FinAppHomeActivity activity) throws InterruptedException {
        AppService service = activity.finAppletContainer.getAppService();
        String serviceUrl = null;
        for (int i = 0; i < 500 && serviceUrl == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            serviceUrl = shadowOf((WebView) service.getChildAt(0)).getLastLoadedUrl();
        }
        service.publish("custom_event_serviceReady", null, null);
        return serviceUrl;
    }

    private static final String[] APPLET = {"app-config.json", "{\"pages\":[\"pages/index\"]}",
            "service.html", "<html></html>", "app-service.js", "App({});", "pages/index.html", "<p>index</p>", "pages/about.html", "<p>about</p>"};

    @Test
    public void startDownloadsUnzipsAndLoadsTheServiceThenThePage() throws Exception {
        server.putFramework("1.0.0", 1, zip("script/service.js", "var framework = 1;"));
        server.putApplet("fc001", "code1", "1.0.0", 3, zip(APPLET));
        server.putDomains("fc001", new JSONObject("{\"service\":{\"request\":[\"https://api.fc001.test\"]}}"));
        FinAppHomeActivity activity = screen("fc001", "code1");

        IFinAppletState state = awaitState(activity, FinAppletServiceLoadState.class);
        assertTrue(String.valueOf(state), state instanceof FinAppletServiceLoadState);
        File source = new File(activity.getMAppConfig().getMiniAppSourcePath(activity));
        assertTrue(new File(source, "service.html").isFile());
        assertTrue(server.getPaths().contains("api/v1/mop/runtime/app/info"));
        // the network APIs are held to the domain lists the store gives for the applet
        DomainChecker domains = activity.finAppletContainer.getRuntime().getDomainChecker();
        assertEquals(DomainCheckResult.LEGAL, domains.checkRequestDomain("https://api.fc001.test/items"));
        assertEquals(DomainCheckResult.ILLEGAL_NOT_IN_DOMAIN_LIST, domains.checkRequestDomain("https://other.test/"));

        assertEquals("file://" + new File(source, "service.html").getAbsolutePath(), serviceReady(activity));
        state = awaitState(activity, PageLoadState.class);
        assertTrue(String.valueOf(state), state instanceof PageLoadState);
        // the posted loads of the page's views run once the window shows it
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        PageCore core = activity.finAppletContainer.getCurrentPage().getCurrentPageCore();
        assertEquals("pages/index.html", core.getPath());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(core.pageWebView).getLastLoadDataWithBaseURL();
        assertEquals("<p>index</p>", page.data);
        assertEquals(source.getPath() + File.separator, page.baseUrl);
    }

    @Test
    public void aStartPageOpensWithItsQueryByTheServicesLaunchRoute() throws Exception {
        server.putFramework("1.0.0", 1, zip("script/service.js", "var framework = 1;"));
        server.putApplet("fc004", "code4", "1.0.0", 3, zip(APPLET));
        FinAppInfo info = info("fc004", "code4", "trial");
        info.setStartParams(new FinAppInfo.StartParams("pages/about", "who=me&n=2", null));
        FinAppHomeActivity activity = screen(info);
        awaitState(activity, FinAppletServiceLoadState.class);

        serviceReady(activity);
        IFinAppletState state = awaitState(activity, PageLoadState.class);
        assertTrue(String.valueOf(state), state instanceof PageLoadState);
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        PageCore core = activity.finAppletContainer.getCurrentPage().getCurrentPageCore();
        assertEquals("pages/about.html?who%3Dme%26n%3D2", core.getPath());
        assertEquals("<p>about</p>", shadowOf(core.pageWebView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aStartPageThePackageLacksEndsInThePageNotFoundPage() throws Exception {
        server.putFramework("1.0.0", 1, zip("script/service.js", "var framework = 1;"));
        server.putApplet("fc006", "code6", "1.0.0", 3, zip(APPLET));
        FinAppInfo info = info("fc006", "code6", "trial");
        info.setStartParams(new FinAppInfo.StartParams("pages/missing", null, null));
        FinAppHomeActivity activity = screen(info);
        awaitState(activity, FinAppletServiceLoadState.class);

        serviceReady(activity);
        controller.visible();
        IFinAppletState state = awaitState(activity, FinAppletPageFailureState.class);
        assertTrue(String.valueOf(state), state instanceof FinAppletPageFailureState);
        WebView page = activity.finAppletContainer.getCurrentPage().getCurrentPageCore().getHtmlWebLayout().getWebView();
        assertEquals("file:///android_asset/web/illegal_domain.html?type=2", shadowOf(page).getLastLoadedUrl());
        app.getAssets().open("web/illegal_domain.html").close();
    }

    @Test
    public void withNoDomainListsFromTheStoreARequestIsJudgedByTheListRules() throws Exception {
        server.putFramework("1.0.0", 1, zip("script/service.js", "var framework = 1;"));
        server.putApplet("fc005", "code5", "1.0.0", 3, zip(APPLET));
        FinAppHomeActivity activity = screen("fc005", "code5");
        awaitState(activity, FinAppletServiceLoadState.class);

        String[] answer = new String[1];
        activity.finAppletContainer.getApisManager().invokeApi(new Event("request", "{\"url\":\"https://any.test/\"}", "1"), new IBridge() {
            @Override public void invoke(String event, String params, String callbackId) { }
            @Override public String invoke(String event, String params) { return null; }
            @Override public void publish(String viewIds, String event, String params) { }
            @Override public void webInvoke(String viewIds, String event, String params) { }
            @Override public void webPublish(String viewIds, String event, String params) { }
            @Override public void webCallback(String callbackId, String result) { }
            @Override public void callback(String callbackId, String params) { answer[0] = params; }
        });
        assertEquals("request:fail url not in domain list", new JSONObject(answer[0]).getString("errMsg"));
    }

    @Test
    public void aReleaseStartGetsTheReleasesInfoFromTheStoreThenLoads() throws Exception {
        server.putFramework("1.0.0", 1, zip("script/service.js", "var framework = 1;"));
        server.putApplet("fc003", "code3", "1.2.0", 5, zip(APPLET));
        FinAppClient.INSTANCE.init(app, config(), null);
        AppletProcessLauncher.INSTANCE.launchApp(app, "fc003", "release", null, null, null, null, false, store, 0L);
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(server.getPaths().contains("api/v1/mop/runtime/gray-release/app"));

        FinAppHomeActivity activity = screen(started);
        IFinAppletState state = awaitState(activity, FinAppletServiceLoadState.class);
        assertTrue(String.valueOf(state), state instanceof FinAppletServiceLoadState);
        assertEquals("1.2.0", activity.getMFinAppInfo().getAppVersion());
        assertTrue(new File(activity.getMAppConfig().getMiniAppSourcePath(activity), "service.html").isFile());
    }

    @Test
    public void aReviewStartLoadsTheVersionUnderReviewNotTheRelease() throws Exception {
        server.putFramework("1.0.0", 1, zip("script/service.js", "var framework = 1;"));
        server.putApplet("fc006", "code6", "1.3.0", 7, zip(APPLET));
        server.putApplet("fc006", "code6", "1.2.0", 6, zip(APPLET));
        // as an applet's goToMiniProgram with a "review" info starts it, once the store's checks passed
        FinAppClient.INSTANCE.init(app, config(), null);
        AppletProcessLauncher.INSTANCE.launchApp(app, "fc006", "review", 7, null, null, null, false, store, 0L);
        Intent started = shadowOf(app).getNextStartedActivity();

        FinAppHomeActivity activity = screen(started);
        IFinAppletState state = awaitState(activity, FinAppletServiceLoadState.class);
        assertTrue(String.valueOf(state), state instanceof FinAppletServiceLoadState);
        assertTrue(server.getPaths().toString(), server.getPaths().contains("api/v1/mop/runtime/app/fc006/7"));
        assertEquals("1.3.0", activity.getMFinAppInfo().getAppVersion());
        assertTrue(server.getPaths().contains("api/v1/mop/runtime/package/fc006/1.3.0.zip"));
    }

    @Test
    public void aReleaseStoredByItsFirstStartStartsFromItsPackageNextTime() throws Exception {
        server.putFramework("1.0.0", 1, zip("script/service.js", "var framework = 1;"));
        byte[] pack = zip("app-config.json", "{\"pages\":[\"pages/index\"]}", "service.html", "<html></html>");
        server.putApplet("fc002", "code2", "1.0.0", 3, pack);
        // the release info as the store hands it to the screen: version, package URL and md5
        FinAppInfo release = info("fc002", null, "release");
        release.setAppVersion("1.0.0");
        release.setUrl(store.getApiServer() + "/api/v1/mop/runtime/package/fc002/1.0.0.zip");
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(pack)) {
            md5.append(String.format("%02x", b));
        }
        release.setMd5(md5.toString());
        FinAppHomeActivity first = screen(release);
        IFinAppletState state = awaitState(first, FinAppletServiceLoadState.class);
        assertTrue(String.valueOf(state), state instanceof FinAppletServiceLoadState);
        File source = new File(first.getMAppConfig().getMiniAppSourcePath(first));
        assertTrue(new File(source, "service.html").delete());

        // the stored package is started while its update is checked: it is not downloaded again,
        // and the newer version the store has now is downloaded once the check has it, then loaded
        server.putApplet("fc002", "code2", "1.1.0", 4, zip("app-config.json", "{\"pages\":[\"pages/index\"]}", "service.html", "<html>1.1.0</html>"));
        FinAppHomeActivity again = screen(release);
        state = awaitState(again, FinAppletServiceLoadState.class);
        assertTrue(String.valueOf(state), state instanceof FinAppletServiceLoadState);
        assertTrue(new File(source, "service.html").isFile());
        assertEquals(1, Collections.frequency(server.getPaths(), "api/v1/mop/runtime/package/fc002/1.0.0.zip"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (int i = 0; i < 500 && !server.getPaths().contains("api/v1/mop/runtime/package/fc002/1.1.0.zip"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(server.getPaths().contains("api/v1/mop/runtime/package/fc002/1.1.0.zip"));
        File service = new File(source, "service.html");
        for (int i = 0; i < 500 && !"<html>1.1.0</html>".equals(FileUtils.readText(service)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("<html>1.1.0</html>", FileUtils.readText(service));
    }

    @Test
    public void anUnknownAppletEndsInTheFailureState() throws Exception {
        FinAppHomeActivity activity = screen("none", "nocode");

        IFinAppletState state = awaitState(activity, FinAppletFailureState.class);
        assertTrue(String.valueOf(state), state instanceof FinAppletFailureState);
        assertEquals(android.view.View.VISIBLE,
                activity.finAppletContainer.getFailureLayout().getVisibility());
    }

    @Test
    public void aPackageDownloadedForANewVersionReplacesTheUnzippedOneOfTheVersionBefore() throws Exception {
        byte[] pack = zip("__subPackageConfig.json", "{}", "pages/index.html", "<p>1.1.0</p>");
        server.putApplet("fc007", "code7", "1.1.0", 2, pack);
        FinAppHomeActivity activity = screen("fc007", "nocode");
        awaitState(activity, FinAppletFailureState.class);
        // the screen's applet is now at 1.1.0, whose package is not downloaded yet
        FinAppInfo info = activity.getMFinAppInfo();
        info.setAppVersion("1.1.0");
        info.setMd5("m7");
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(pack)) {
            md5.append(String.format("%02x", b));
        }
        info.setPackages(Collections.singletonList(new Package("__APP__", "", Collections.singletonList("pages/index"), false, "",
                store.getApiServer() + "/api/v1/mop/runtime/package/fc007/1.1.0.zip", md5.toString())));
        PackageManager packages = new PackageManager(activity);
        // the package of 1.0.0, unzipped by an earlier start
        File page = new File(packages.getSourceDir(), "pages/index.html");
        page.getParentFile().mkdirs();
        java.nio.file.Files.write(page.toPath(), "<p>1.0.0</p>".getBytes(StandardCharsets.UTF_8));
        java.nio.file.Files.write(new File(packages.getSourceDir(), "__APP___subPackageConfig.json").toPath(), new byte[]{'{', '}'});

        Object[] loaded = new Object[1];
        packages.getPackages("pages/index.html", new FinCallback<List<Package>>() {
            @Override public void onSuccess(List<Package> result) { loaded[0] = result; }
            @Override public void onError(int code, String error) { loaded[0] = error; }
            @Override public void onProgress(int progress, String info) { }
        });
        for (int i = 0; i < 500 && loaded[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(loaded[0]), loaded[0] instanceof List);
        assertEquals("<p>1.1.0</p>", FileUtils.readText(page));
    }
}
