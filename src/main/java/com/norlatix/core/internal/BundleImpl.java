/*
 * Holds one bundle's identity and lifecycle state and runs the state changes around its context's
 * start and stop. BundleManager creates each instance, fills it from metadata, and moves it to
 * RESOLVED before start() may run.
 */
package com.norlatix.core.internal;

import com.norlatix.core.runtime.RuntimeBundle;
import com.norlatix.core.runtime.BundleContext;

public class BundleImpl implements RuntimeBundle {

    private final BundleManager manager;

    private String name;
    private long id;
    private String location;
    /**
     * volatile, so a state set on the starting thread is visible to the background task thread
     * that reads it.
     */
    private volatile BundleState state;
    private BundleContextImpl contextImpl;

    private final String key;
    private String type;
    private String activatorClassName;

    BundleImpl(BundleManager manager, String key) {
        this.manager = manager;
        this.key = key;
    }

    public void setState(BundleState state) {
        this.state = state;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getId() {
        return id;
    }

    String getKey() {
        return key;
    }

    String getType() {
        return type;
    }

    @Override public String getName() {
        return name;
    }

    @Override public BundleState getState() {
        return state;
    }

    /**
     * Only RESOLVED bundles start; they pass through STARTING and end ACTIVE on success or go back
     * to RESOLVED on failure, so a failed start can be retried.
     */
    public boolean start() {
        if (getState() != BundleState.RESOLVED) {
            return false;
        }

        setState(BundleState.STARTING);
        BundleContextImpl context = (BundleContextImpl) getContext();
        boolean ok = context.start();
        setState(ok ? BundleState.ACTIVE : BundleState.RESOLVED);
        return ok;
    }

    /**
     * Mirrors start(): only ACTIVE bundles stop, and a failed stop leaves the bundle ACTIVE.
     */
    public boolean stop() {
        if (getState() != BundleState.ACTIVE) {
            return false;
        }

        setState(BundleState.STOPPING);
        BundleContextImpl context = (BundleContextImpl) getContext();
        boolean ok = context.stop();
        setState(ok ? BundleState.RESOLVED : BundleState.ACTIVE);
        return ok;
    }

    @Override public String toString() {
        return "Bundle: " + name;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override public String getLocation() {
        return location;
    }

    /**
     * Created lazily under the instance lock, so concurrent callers all get the same context.
     */
    @Override public BundleContext getContext() {
        synchronized (this) {
            if (contextImpl == null) {
                contextImpl = new BundleContextImpl(this, manager);
            }

            return contextImpl;
        }
    }

    /**
     * Skips bundles that are not ACTIVE, so a bundle whose start failed never runs background
     * work.
     */
    public void runBackgroundTask() {
        if (getState() != BundleState.ACTIVE) {
            return;
        }

        BundleContextImpl context = (BundleContextImpl) getContext();
        context.runBackground();
    }

    String getActivatorClassName() {
        return activatorClassName;
    }

    public void setActivatorClassName(String activatorClassName) {
        this.activatorClassName = activatorClassName;
    }
}
