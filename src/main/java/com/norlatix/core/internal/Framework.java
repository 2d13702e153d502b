package com.norlatix.core.internal;

import android.content.Context;

import com.norlatix.common.util.MiuiUtils;

/**
 * The payment framework of the process: init loads and starts the bundles named by
 * com.xiaomi.jr.BuildConfig.BUNDLE_LIST; start, once the user has consented, runs their
 * background work.
 */
public class Framework {

    /**
     * Null until init runs; get and getInstance both return it as is.
     */
    private static Framework sInstance;

    private final ApplicationWrapper application;

    private Framework(ApplicationWrapper application) {
        this.application = application;
    }

    public static synchronized void init(ApplicationWrapper application) {
        // The instance is set first: bundle activators read the application context from it.
        sInstance = new Framework(application);
        MiuiUtils.setContext(application);
        // MiuiUtils already has the context when the bundles are initialised.
        BundleManager.init(application);
    }

    public static Framework get() {
        return sInstance;
    }

    public static Framework getInstance() {
        return sInstance;
    }

    public Context getApplicationContext() {
        return application.getApplicationContext();
    }

    public void start() {
        BundleManager.getInstance().runBackgroundTasks();
    }
}
