package com.syvonix.lib.applet.main;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.ApisManager;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.page.KeyboardHeightProvider;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * The applet that an applet screen runs: made by FinAppHomeActivity from the FinAppInfo and
 * FinAppConfig it was started with, it makes the process's AppletRuntime for them, and the JS API
 * dispatch of the applet, whose modules it serves as their ApiListener.
 */
public final class FinAppletContainer implements ApiListener {

    private final FinAppHomeActivity activity;
    private final AppletRuntime runtime;
    private ApisManager apisManager;
    private KeyboardHeightProvider keyboardHeightProvider;
    private final Map<String, String> nativeViewClasses = new HashMap<>();

    public FinAppletContainer(FinAppHomeActivity activity, FinAppInfo appInfo, FinAppConfig finAppConfig) {
        this.activity = activity;
        this.runtime = new AppletRuntime(appInfo, finAppConfig);
    }

    @Override
    public FinAppInfo getAppInfo() {
        return runtime.getAppInfo();
    }

    public FinAppConfig getFinAppConfig() {
        return runtime.getFinAppConfig();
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

    /** The domain certificates of the applet's group (organId), decoded, for its HTTPS checks. */
    public void updateDomainCrts(String organId, java.util.List<? extends com.syvonix.lib.applet.db.entity.DomainCrt> crts) {
        runtime.getDomainCertStore().setDomainCrts(crts);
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

    /** Closes the applet: its screen finishes. */
    public void closeApplet() {
        activity.finish();
    }

    /**
     * The classes the host app gives for native view types ("camera", "live-player", "live-pusher"
     * or its own), by type; none unless the host puts them here.
     */
    public Map<String, String> getNativeViewClasses() {
        return nativeViewClasses;
    }
}
