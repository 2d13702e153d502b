package com.xiaomi.jr.hybrid;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

/**
 * The page a hybrid call comes from (a web page or the Flutter host): its activity, fragment and
 * invoker, and the way answers get back to it. Registered by id in {@link HybridContextRegistry}.
 */
public abstract class HybridContext {
    protected final int id;
    private Activity activity;
    private Fragment fragment;
    private HybridInvoker invoker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HybridActionDispatcher dispatcher;

    public HybridContext(int id, Activity activity, Fragment fragment, HybridInvoker invoker) {
        this.id = id;
        this.activity = activity;
        this.fragment = fragment;
        this.invoker = invoker;
        // Registered during construction. release removes the entry.
        HybridContextRegistry.putContext(id, this);
    }

    public int getId() {
        return id;
    }

    /**
     * The activity comes first. With only a fragment, this is the fragment's context, which is
     * null while it is detached.
     */
    public Context getContext() {
        if (activity != null) {
            return activity;
        }
        return fragment != null ? fragment.getContext() : null;
    }

    public Activity getActivity() {
        return activity != null ? activity : (fragment != null ? fragment.getActivity() : null);
    }

    public Fragment getFragment() {
        return fragment;
    }

    public HybridInvoker getInvoker() {
        return invoker;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public String getUrl() {
        return null;
    }

    /**
     * The dispatcher that runs this page's feature calls, made on first use.
     */
    public synchronized HybridActionDispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new HybridActionDispatcher(this);
        }
        return dispatcher;
    }

    /**
     * Answers a call later; value is what the page gave to name its callback.
     */
    public void sendResponse(HybridResponse response, Object value) {
        callback(response, value);
    }

    public abstract void callback(HybridResponse response, Object value);

    /**
     * Does nothing by default. The dispatcher calls it only in debug mode.
     */
    public void log(String msg) {
    }

    /**
     * 0 when the feature is registered and has the action, else the error code.
     */
    public int checkAvailable(String feature, String action, String url) {
        return getDispatcher().checkAvailable(feature, action);
    }

    /**
     * Runs the action for a URL that {@link UrlFeatureInterceptor} caught and returns its answer.
     */
    public String buildResponse(String feature, String action, String url, String headers, String data) {
        // url and headers are not used. With no callback name, an ASYNC action's later answer is
        // sent with a null value.
        return getDispatcher().invoke(feature, action, data, null);
    }

    /**
     * The dispatcher goes first, so plugins clean up while the activity is still set. The registry
     * entry is removed only if it still points here, so a newer context with the same id stays.
     * Posts pending on the main thread are dropped.
     */
    public void release() {
        if (dispatcher != null) {
            dispatcher.release();
            dispatcher = null;
        }
        if (HybridContextRegistry.getContext(id) == this) {
            HybridContextRegistry.removeContext(id);
        }
        mainHandler.removeCallbacksAndMessages(null);
        activity = null;
        fragment = null;
        invoker = null;
    }
}
