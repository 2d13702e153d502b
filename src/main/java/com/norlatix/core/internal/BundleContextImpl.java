/*
 * Holds the per-bundle runtime context: it loads the bundle's activator by reflection and forwards
 * start, stop and background work to it. BundleImpl creates one per bundle and calls these methods
 * during its state changes.
 */
package com.norlatix.core.internal;

import android.text.TextUtils;
import android.util.Log;

import com.norlatix.core.runtime.RuntimeBundle;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.core.runtime.BundleContext;

public class BundleContextImpl extends BundleContext {
    private static final String TAG = "BundleContextImpl";

    private final BundleImpl bundle;

    @SuppressWarnings("unused")
    private final BundleManager manager;

    private BundleActivator activator;

    public BundleContextImpl(BundleImpl bundle, BundleManager manager) {
        this.bundle = bundle;
        this.manager = manager;
    }

    /**
     * Returns null when no activator is configured or when reflection fails; start() counts only
     * the former as a successful start.
     */
    private BundleActivator loadActivator() {
        String activatorClazzName = bundle.getActivatorClassName();
        if (TextUtils.isEmpty(activatorClazzName)) {
            return null;
        }

        BundleActivator activator = null;
        try {
            activator = (BundleActivator) Class.forName(activatorClazzName).newInstance();
        } catch (Exception e) {
            Log.d(TAG, "cannot initialize bundle activator");
        }
        return activator;
    }

    @Override public boolean isActive() {
        return false;
    }

    @Override public RuntimeBundle getBundle() {
        return bundle;
    }

    /**
     * Does nothing if no activator was loaded, that is, before start() or after a failed load.
     */
    protected void runBackground() {
        if (activator != null) {
            activator.doInBackground();
        }
    }

    /**
     * Each start reloads the activator, so a bundle that is started again gets a new activator
     * instance.
     */
    protected boolean start() {
        activator = loadActivator();
        if (activator != null) {
            return activator.start(this);
        }

        // Without an activator, an empty class name counts as success and a class name that failed
        // to load counts as failure; for example, a name that matches no class returns false.
        return TextUtils.isEmpty(bundle.getActivatorClassName());
    }

    /**
     * With no activator there is nothing to stop, so the stop succeeds.
     */
    protected boolean stop() {
        if (activator != null) {
            return activator.stop(this);
        }

        return true;
    }
}
