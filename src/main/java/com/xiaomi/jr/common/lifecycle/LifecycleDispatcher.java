/*
 * Keeps a process-wide registry of activity lifecycle listeners grouped by event, held through
 * weak references so that registering does not keep a listener alive; the list for each event is
 * read back through getListeners.
 */
package com.xiaomi.jr.common.lifecycle;

import com.xiaomi.jr.common.utils.WeakReferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LifecycleDispatcher {
    private static LifecycleDispatcher instance = new LifecycleDispatcher();
    private Map<ActivityLifecycleListener.LifecycleEvent, ArrayList<WeakReference<ActivityLifecycleListener>>> listeners = new HashMap<>();

    private LifecycleDispatcher() {}

    public static LifecycleDispatcher getInstance() {
        return instance;
    }

    /**
     * The list for an event is created on first use; returning this lets calls for several events
     * be chained.
     */
    public LifecycleDispatcher addListener(ActivityLifecycleListener.LifecycleEvent type, ActivityLifecycleListener listener) {
        ArrayList<WeakReference<ActivityLifecycleListener>> typedListeners = listeners.get(type);
        if (typedListeners == null) {
            typedListeners = new ArrayList<>();
            listeners.put(type, typedListeners);
        }
        WeakReferences.addWeak(typedListeners, listener);
        return this;
    }

    public LifecycleDispatcher removeListener(ActivityLifecycleListener.LifecycleEvent type, ActivityLifecycleListener listener) {
        ArrayList<WeakReference<ActivityLifecycleListener>> typedListeners = listeners.get(type);
        if (typedListeners != null) {
            WeakReferences.removeWeak(typedListeners, listener);
        }
        return this;
    }

    /**
     * Returns the live list, not a copy, or null for an event that never had a listener added; its
     * entries may already have been cleared by garbage collection.
     */
    public ArrayList<WeakReference<ActivityLifecycleListener>> getListeners(ActivityLifecycleListener.LifecycleEvent event) {
        return listeners.get(event);
    }

    public void clear() {
        listeners.clear();
    }
}
