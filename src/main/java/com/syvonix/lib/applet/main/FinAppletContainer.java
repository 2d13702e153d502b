package com.syvonix.lib.applet.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.modules.packages.PackageManager;
import com.syvonix.lib.applet.api.ApisManager;
import com.syvonix.lib.applet.appinfo.FinAppDownloader;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.db.entity.DomainCrt;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.interfaces.OnEventListener;
import com.syvonix.lib.applet.main.event.AppletEvent;
import com.syvonix.lib.applet.main.event.FinAppletEventCallback;
import com.syvonix.lib.applet.main.load.FinAppletLoadEntry;
import com.syvonix.lib.applet.main.load.FinResult;
import com.syvonix.lib.applet.main.load.IFinAppletLoader;
import com.syvonix.lib.applet.main.state.FinAppletBaseState;
import com.syvonix.lib.applet.main.state.FinAppletStateManager;
import com.syvonix.lib.applet.main.state.IFinAppletState;
import com.syvonix.lib.applet.main.state.IFinAppletStateManager;
import com.syvonix.lib.applet.model.Error;
import com.syvonix.lib.applet.utils.ZipUtil;
import com.syvonix.lib.applet.modules.common.NetworkUtils;
import com.syvonix.lib.applet.modules.appletloadinglayout.IFinAppletLoadingPage;
import com.syvonix.lib.applet.page.AppletPageView;
import com.syvonix.lib.applet.page.PageCore;
import com.syvonix.lib.applet.page.view.NavigationBar;
import com.syvonix.lib.applet.profiler.AppletPerformanceProfiler;
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.AppRuntimeDomain;
import com.syvonix.lib.applet.rest.model.AppletInfoVersionReq;
import com.syvonix.lib.applet.sign.api.ApiServiceProvider;
import com.syvonix.lib.applet.modules.common.CommonKt;
import com.syvonix.lib.applet.rest.model.Package;
import com.syvonix.lib.applet.service.AppService;
import com.syvonix.lib.applet.utils.AppletStoreUtils;
import com.syvonix.lib.applet.utils.NetworkStateListener;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.page.KeyboardHeightProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;


/**
 * The applet that an applet screen runs: made by FinAppHomeActivity from the FinAppInfo and
 * FinAppConfig it was started with, it makes the process's AppletRuntime for them, and the JS API
 * dispatch of the applet, whose modules it serves as their ApiListener. It runs the applet's start
 * (the loader of the start states, and their event callback), holds its service, page stack,
 * loading page and navigation bar, and hands the service's events on to the start states.
 */
public final class FinAppletContainer implements ApiListener, IFinAppletLoader, FinAppletEventCallback, OnEventListener {

    private static final String TAG = "FinAppletContainer";

    private final FinAppHomeActivity activity;
    private AppletRuntime runtime;
    private ApisManager apisManager;
    private KeyboardHeightProvider keyboardHeightProvider;
    private final Map<String, String> nativeViewClasses = new HashMap<>();
    private FinAppletStateManager stateManager;
    private FinAppDownloader downloader;
    private AppService appService;
    private NavigationBar navigationBar;
    private IFinAppletLoadingPage loadingPage;
    private final AppletPerformanceProfiler profiler = new AppletPerformanceProfiler();
    private final long launchTime = System.currentTimeMillis();
    private long startTime;
    private boolean started;
    private boolean loaded;
    private boolean appletLoading;
    private boolean finishing;
    private int orientation;
    private int mode;
    private ArrayList<String> extensionWhiteList;

    /** Tells the service whether the device is online, as the network changes. */
    private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    /** The main process's service events and cookie changes for this applet. */
    private final BroadcastReceiver receiverManager = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FinAppBaseActivity.ACTION_SERVICE_SUBSCRIBE_CALLBACK_HANDLER.equals(intent.getAction())) {
                notifyServiceSubscribeHandler(String.valueOf(intent.getStringExtra("event")),
                        String.valueOf(intent.getStringExtra("params")), intent.getIntExtra("viewId", 0));
            }
        }
    };

    public FinAppletContainer(FinAppHomeActivity activity, FinAppInfo appInfo, FinAppConfig finAppConfig) {
        this.activity = activity;
        this.runtime = new AppletRuntime(appInfo, finAppConfig);
    }

    /** The screen is made: its applet's start runs, from the cold start state. */
    public void onActivityCreate() {
        getFinAppletStateManager().transitionToColdStartState();
    }

    /** The screen comes back to the front: the state of the start is told. */
    public void onActivityResume() {
        IFinAppletState state = getFinAppletStateManager().getCurrentFinAppletState();
        if (state instanceof FinAppletBaseState) {
            ((FinAppletBaseState) state).onContainerResume();
        }
    }

    /** The screen goes: the state of the start ends, and so do the API modules and the start's receivers. */
    public void onActivityDestroy() {
        getFinAppletStateManager().getCurrentFinAppletState().onDestroy();
        if (apisManager != null) {
            apisManager.onDestroy();
        }
        unregister(networkChangeReceiver);
        unregister(receiverManager);
    }

    private void unregister(BroadcastReceiver receiver) {
        try {
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered: the start failed before its receivers were
        }
    }

    @Override
    public FinAppInfo getAppInfo() {
        return runtime.getAppInfo();
    }

    public FinAppConfig getFinAppConfig() {
        return runtime.getFinAppConfig();
    }

    /** The settings a start's intent carries replace those the screen was made with. */
    public void setFinAppConfig(FinAppConfig finAppConfig) {
        runtime = new AppletRuntime(runtime.getAppInfo(), finAppConfig);
    }

    /**
     * The applet info a start's intent carries, with the extension APIs it may call: its load starts
     * once the screen that shows it is set up.
     */
    public void setAppInfo(FinAppInfo appInfo, ArrayList<String> extensionWhiteList, boolean upgradeIfNeed) {
        this.extensionWhiteList = extensionWhiteList;
        runtime = new AppletRuntime(appInfo, runtime.getFinAppConfig());
        runtime.setPackageManager(new PackageManager(activity));
        new Handler(Looper.getMainLooper()).post(() -> startLoad(appInfo));
    }

    public AppConfig getAppConfig() {
        return runtime.getAppConfig();
    }

    /** The orientation the applet screen shows in (Configuration.ORIENTATION_*). */
    public int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    public AppletRuntime getRuntime() {
        return runtime;
    }

    @Override
    public void invokeAidlServerApi(String apiName, Function1<? super IFinAppAidlServer, ?> api) {
        activity.invokeAidlServerApi(apiName, api::invoke);
    }

    /** The JS API dispatch of this applet, made with the screen's first API call. */
    public ApisManager getApisManager() {
        if (apisManager == null) {
            apisManager = new ApisManager(activity, this);
        }
        return apisManager;
    }

    /** The screen's keyboard height watch that the pages' inputs follow, made with its first use. */
    public KeyboardHeightProvider getKeyboardHeightProvider() {
        if (keyboardHeightProvider == null) {
            keyboardHeightProvider = new KeyboardHeightProvider(activity);
        }
        return keyboardHeightProvider;
    }

    /** Whether the applet shows in a floating window. */
    public boolean isFloatingContainer() {
        return getFinAppConfig().isFloatModel();
    }

    /**
     * The classes the host app gives for native view types ("camera", "live-player", "live-pusher"
     * or its own), by type; none unless the host puts them here.
     */
    public Map<String, String> getNativeViewClasses() {
        return nativeViewClasses;
    }

    /** The page on top of the applet's page stack, or null before the first page. */
    public AppletPageView getCurrentPage() {
        PageHost pageHost = getPageHost();
        return pageHost == null ? null : pageHost.getPageView();
    }

    /** Runs action on the page that has the web view of the id, if there is one. */
    public void invokeOnPage(int webViewId, Function1<? super AppletPageView, Unit> action) {
        PageHost pageHost = getPageHost();
        AppletPageView page = pageHost == null ? null : pageHost.getPageByWebViewId(webViewId);
        if (page != null) {
            action.invoke(page);
        }
    }

    /** The capsule of the current page's navigation bar (the more and close buttons), if any. */
    public RelativeLayout getMenuLayout() {
        AppletPageView page = getCurrentPage();
        return page == null ? null : page.getButtonContainer();
    }

    /** The height in dp of the current page's navigation bar (the capsule's parent), 0 without one. */
    public int getNavigationBarHeight() {
        RelativeLayout menu = getMenuLayout();
        if (menu == null || !(menu.getParent() instanceof View)) {
            return 0;
        }
        return (int) (((View) menu.getParent()).getHeight() / activity.getResources().getDisplayMetrics().density);
    }

    /** The current page's tab bar: {"height": its height in dp, 0 without one}. */
    public JSONObject getTabBarInfo() throws JSONException {
        AppletPageView page = getCurrentPage();
        int height = page == null ? 0 : page.getTabBarHeight();
        return new JSONObject().put("height", (int) (height / activity.getResources().getDisplayMetrics().density));
    }

    /** The applet's page stack, in the screen's pages layout; null before the screen is set up. */
    public PageHost getPageHost() {
        if (runtime.getPageHost() == null) {
            ViewGroup pages = activity.findViewById(R.id.fin_app_home_pages);
            if (pages != null) {
                runtime.setPageHost(new PageHost(activity, pages, getApisManager(), getAppService(), this));
            }
        }
        return runtime.getPageHost();
    }

    /** Loads the applet's first page, the service being up (hotStart: the screen was alive). */
    public void launch(boolean hotStart) {
        getFinAppletStateManager().transitionToPageLoadState(hotStart);
    }

    /** Loads the applet's service, that its first page waits for. */
    public void prepare() {
        getFinAppletStateManager().transitionToServiceLoadState();
    }

    // ---- the start: its loader, state machine and entry ----

    public IFinAppletLoader getFinAppletLoader() {
        return this;
    }

    /** The loader, as the home states, the package manager and the download states name it. */
    public IFinAppletLoader getLoader() {
        return this;
    }

    public IFinAppletLoader getAppletLoader() {
        return this;
    }

    public IFinAppletLoader getAppletManager() {
        return this;
    }

    /** The holder of the start's state machine, as the pages name it. */
    public FinAppletContainer getStateHolder() {
        return this;
    }

    public IFinAppletStateManager getStateManager() {
        return getFinAppletStateManager();
    }

    @Override
    public IFinAppletStateManager getFinAppletStateManager() {
        if (stateManager == null) {
            stateManager = new FinAppletStateManager(activity);
        }
        return stateManager;
    }

    @Override
    public FinAppDownloader getDownloader() {
        return getFinAppDownloader();
    }

    @Override
    public FinAppDownloader getFinAppDownloader() {
        if (downloader == null) {
            FinAppInfo info = getAppInfo();
            downloader = new FinAppDownloader(activity.getApplication(), getFinAppConfig(), info.getFinStoreConfig());
        }
        return downloader;
    }

    /**
     * Starts the applet of the info once its state has it: the package stored at its path is
     * unpacked and its service loaded (an info with no stored package waits for its download).
     */
    public void startApplet(FinAppInfo appInfo) {
        String path = appInfo.getAppPath();
        if (path != null && new File(path).isFile()) {
            loadApplet(path, appInfo.getAppTitle());
        }
    }

    /**
     * Unpacks the applet's package into its code folder, off the main thread, then loads its
     * service; a package already being loaded is not loaded again.
     */
    public void loadApplet(String path, String name) {
        if (appletLoading) {
            return;
        }
        appletLoading = true;
        notifyEvent("unzip_applet_start", true);
        String sourceDir = getAppConfig().getMiniAppSourcePath(activity);
        new Thread(() -> {
            boolean unzipped = ZipUtil.unzip(path, sourceDir);
            setAppRuntimeDomain();
            new Handler(Looper.getMainLooper()).post(() -> {
                appletLoading = false;
                if (unzipped) {
                    notifyEvent("unzip_applet_done", false);
                    getFinAppletStateManager().transitionToServiceLoadState();
                } else {
                    FinAppTrace.e(TAG, "unzip failed: " + path);
                    onError(new Error(name == null ? "" : name, "unzip failed"), false);
                }
            });
        }).start();
    }

    /** The applet's domain lists from its store, before its service runs (none when the store gives none). */
    private void setAppRuntimeDomain() {
        FinAppInfo info = getAppInfo();
        AppletInfoVersionReq req = new AppletInfoVersionReq(info.getAppId(), info.getSequence(), getFinAppConfig().getUserId());
        req.generateSign(info.getFinStoreConfig().getSdkSecret(), info.getFinStoreConfig().getCryptType());
        AppRuntimeDomain domains = null;
        try {
            retrofit2.Response<ApiResponse<AppRuntimeDomain>> response = ApiServiceProvider.getInstance()
                    .appRuntimeDomain(CommonKt.getGSon().toJson(info.getFinStoreConfig()), req).execute();
            if (response.isSuccessful() && response.body() != null) {
                domains = response.body().getData();
            }
        } catch (IOException e) {
            FinAppTrace.e(TAG, "domain lists: " + e);
        }
        runtime.setAppRuntimeDomain(domains);
    }

    /**
     * Loads the applet of the info by its kind: a released applet from the package it has (checked
     * for an update) or else downloaded, the others as their kind of start asks.
     */
    private void startLoad(FinAppInfo appInfo) {
        if (started) {
            return;
        }
        started = true;
        startTime = System.currentTimeMillis();
        FinAppletLoadEntry entry = new FinAppletLoadEntry(activity, this);
        String appType = appInfo.getAppType() == null ? "" : appInfo.getAppType();
        switch (appType) {
            case "review":
                entry.loadReviewApplet(appInfo);
                break;
            case "trial":
                entry.loadTrialApplet(appInfo);
                break;
            case "development":
                entry.loadDevelopmentApplet(appInfo);
                break;
            case "temporary":
            case "remoteDebug":
                entry.loadTemporaryApplet(appInfo);
                break;
            default:
                entry.loadLocalApplet(appInfo);
                break;
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** Whether the applet's first page has loaded. */
    public boolean isLoaded() {
        return loaded;
    }

    /** A new start begins: the service and the loading view are made anew. */
    public void resetState() {
        loaded = false;
        if (appService != null) {
            appService.setServiceReady(false);
        }
    }

    public void resetContainer() {
        resetState();
    }

    public void finishLoading() {
        setLoading(false, false);
    }

    /** Before a temporary start: what this screen ran is reset, the screen stays. */
    public void closeApplet(FinAppInfo appInfo) {
        resetState();
    }

    public void closeApplet() {
        finishing = true;
        activity.finish();
    }

    public boolean isFinishing() {
        return finishing;
    }

    public void setFinishing(boolean finishing) {
        this.finishing = finishing;
    }

    public String getSessionId() {
        String sessionId = activity.getIntent().getStringExtra(FinAppBaseActivity.EXTRA_SESSION_ID);
        return sessionId == null ? "" : sessionId;
    }

    /** The folder of the store's applet packages. */
    public String getAppletStoreDir() {
        return getAppInfo().getFinStoreConfig().getStoreName();
    }

    public void downloadApplet(FinApplet applet, FinCallback<File> callback) {
        getFinAppDownloader().downloadApplet(applet, callback);
    }

    public FinResult<File, ApiError> downloadApplet(FinApplet applet) {
        return getFinAppDownloader().downloadAppletSync(applet);
    }

    /** The pinned certificates of an organisation's domains, for the applet's requests. */
    public void updateDomainCrts(String organId, List<? extends DomainCrt> crts) {
        runtime.getDomainCertStore().setDomainCrts(crts);
    }

    // ---- IFinAppletLoader ----

    @Override
    public void setLoading(boolean loading, boolean withNavigationBar) {
        if (loadingPage != null) {
            loadingPage.getLoadingLayout().setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /** The view state of the start: loading (with the navigation bar over it), or not. */
    public void setState(boolean loading, boolean withNavigationBar) {
        setLoading(loading, withNavigationBar);
    }

    public void changeState(boolean loading, boolean withNavigationBar) {
        setLoading(loading, withNavigationBar);
    }

    /** The loading state of a download: the applet info came, the spinner goes. */
    public void dismiss() {
        setLoading(false, false);
    }

    public void updateState(boolean loading) {
        setLoading(loading, false);
    }

    public void updateState(boolean loading, boolean withNavigationBar) {
        setLoading(loading, withNavigationBar);
    }

    /** The download failed before its applet info came: the start ends in failure. */
    public void updateState(boolean loading, String title, String message) {
        setLoading(loading, false);
        onError(new Error(title, message), false);
    }

    /** The download failed: the start ends in failure. */
    public void showErrorState(boolean loading, String title, String message) {
        setLoading(loading, false);
        onError(new Error(title, message), false);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        if (loadingPage != null) {
            loadingPage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The applet's first page asks the service to launch the applet with its parameters. */
    @Override
    public void loadApplet(String launchParams, boolean isHotStart) {
        loaded = true;
        if (launchParams != null) {
            getAppService().subscribeHandler(isHotStart ? "onAppRelaunch" : "onAppLaunch", launchParams);
        }
    }

    @Override
    public void notifyServiceSubscribeHandler(String event, String params, int viewId) {
        getAppService().subscribeHandler(event, params, viewId);
    }

    @Override
    public void recordEvent(String event, String packageName, long time, boolean isSync) {
        AppletEvent appletEvent = new AppletEvent(getAppInfo().getAppId(), event, time);
        if (packageName == null) {
            profiler.recordEvent(appletEvent);
        } else {
            profiler.recordSubPackageEvent(appletEvent, packageName);
        }
        if (isSync) {
            getFinAppletStateManager().transitionState(event);
        }
    }

    @Override
    public void notifyEvent(String event, boolean isSync) {
        recordEvent(event, null, System.currentTimeMillis(), isSync);
    }

    @Override
    public void onLoadResult(String result, String extra, long time, boolean isSync) {
        recordEvent(result, extra, time, isSync);
    }

    // ---- FinAppletEventCallback: what the download states report ----

    @Override
    public void onAppletEvent(String event, boolean transitionState) {
        recordEvent(event, null, System.currentTimeMillis(), transitionState);
    }

    @Override
    public void onGetAppletInfoSuccess(boolean transitionState, boolean hasNewVersion) {
        FinAppTrace.d(TAG, "onGetAppletInfoSuccess hasNewVersion " + hasNewVersion);
    }

    @Override
    public void onGetAppletInfoFailure(boolean transitionState, String title, String message) {
        onError(new Error(title, message), false);
    }

    @Override
    public void onDownloadAppletSuccess(boolean transitionState) {
        FinAppTrace.d(TAG, "onDownloadAppletSuccess");
    }

    @Override
    public void onDownloadAppletFailure(boolean transitionState, String title, String message) {
        onError(new Error(title, message), false);
    }

    /** A start that failed ends in the failure state, with a dialog when alert is set. */
    public void onError(Error error, boolean alert) {
        getFinAppletStateManager().transitionToFailureState(error, alert);
    }

    // ---- the service ----

    public AppService getAppService() {
        if (appService == null) {
            appService = new AppService(activity, this, getApisManager());
        }
        return appService;
    }

    public FinAppletContainer getEventDispatcher() {
        return this;
    }

    public FinAppletContainer getServiceEventHandler() {
        return this;
    }

    public void onServiceStart(OnEventListener listener, String params) {
        getFinAppletStateManager().transitionToServiceStartState(listener, params);
    }

    public void onServiceReady(OnEventListener listener, String params) {
        getFinAppletStateManager().transitionToServiceReadyState(listener, params);
    }

    public FinAppInfo.StartParams getStartParams() {
        return getAppInfo().getStartParams();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public void onCreate(FinAppInfo appInfo) {
        getApisManager();
    }

    public FinAppletContainer getApiProxy() {
        return this;
    }

    public void fireOnNetworkChange(boolean isConnected, String networkType) {
        JSONObject params = new JSONObject();
        try {
            params.put("isConnected", isConnected);
            params.put("networkType", networkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyServiceSubscribeHandler("onNetworkStatusChange", params.toString(), 0);
    }

    public NetworkChangeReceiver getNetworkChangeReceiver() {
        return networkChangeReceiver;
    }

    public BroadcastReceiver getReceiverManager() {
        return receiverManager;
    }

    /** Hands the device's network changes to a listener. */
    public static final class NetworkChangeReceiver extends BroadcastReceiver {
        private NetworkStateListener listener;

        public void setNetworkStateListener(NetworkStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onNetworkStateChanged(NetworkUtils.isNetworkConnected(context), NetworkUtils.getNetworkType(context));
            }
        }
    }

    // ---- OnEventListener: the service's events ----

    @Override
    public void onServiceStart() {
        FinAppTrace.d(TAG, "onServiceStart");
    }

    @Override
    public void onServiceLoading() {
    }

    /** The service is up: the applet's first page loads, in the page stack made now for the service's launch route. */
    @Override
    public void onServiceReady() {
        getPageHost();
        getFinAppletStateManager().transitionToPageLoadState(false);
    }

    @Override
    public void notifyServiceLoadPackageJs(List<Package> packages) {
        getAppService().loadPackageJs(packages);
    }

    @Override
    public void notifyPageSubscribeHandler(String eventName, String eventData, int[] viewIds) {
        PageHost pageHost = getPageHost();
        if (pageHost != null && pageHost.getPageView() != null) {
            pageHost.getPageView().subscribeHandler(eventName, eventData, viewIds);
        }
    }

    @Override
    public void onLaunchCalled() {
        FinAppTrace.d(TAG, "onLaunchCalled");
    }

    @Override
    public void notifyWebSubscribeHandler(String eventName, String eventData, int[] viewIds) {
        notifyPageSubscribeHandler(eventName, eventData, viewIds);
    }

    @Override
    public void onPageEvent(String eventId, String eventData, ICallback webView) {
    }

    @Override
    public void onApplyUpdate() {
        activity.recreate();
    }

    @Override
    public void onGetPackageFailed(String msg, Package pkg) {
        onError(new Error(activity.getString(R.string.fin_applet_page_not_found), msg == null ? "" : msg), false);
    }

    // ---- the screen: its layout, loading page and navigation bar ----

    public RelativeLayout getRootLayout() {
        return activity.findViewById(R.id.fin_app_home_layout);
    }

    public IFinAppletLoadingPage getLoadingPage() {
        return loadingPage;
    }

    public void setLoadingPage(IFinAppletLoadingPage loadingPage) {
        this.loadingPage = loadingPage;
    }

    public View getLoadingLayout() {
        return loadingPage.getLoadingLayout();
    }

    public View getFailureLayout() {
        return loadingPage.getFailureLayout();
    }

    public void onLoadingFailure(String title, String message) {
        loadingPage.onLoadingFailure(title, message);
    }

    /** A cold start shows the loading page, over the (still empty) pages. */
    public void showLoadingPageForColdBoot() {
        loadingPage.setVisibility(View.VISIBLE);
        loadingPage.getFailureLayout().setVisibility(View.GONE);
    }

    public NavigationBar getNavigationBar() {
        if (navigationBar == null) {
            navigationBar = new NavigationBar(activity);
            getRootLayout().addView(navigationBar);
        }
        return navigationBar;
    }

    public boolean enableMenu() {
        return true;
    }

    public void updateMenuButtonVisibilityInMain() {
        getNavigationBar().enableDisplayMenuKey(enableMenu(), !enableMenu());
    }

    /** The back key of the loading page's bar leaves the applet that did not start. */
    public void statisticsNavigationBackFail() {
        FinAppTrace.d(TAG, "back while loading " + getAppInfo().getAppId());
        closeApplet();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The start is over: "cold_start" / "hot_start" succeeded on the page path. */
    public void report(String startType, String pagePath) {
        getFinAppletStateManager().transitionToSuccessState(startType, pagePath);
    }

    public void reportError(PageCore pageCore, Error error) {
        getFinAppletStateManager().transitionToPageFailureState(pageCore, error);
    }
}
