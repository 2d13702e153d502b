/*
 * Static registry linking each hybrid context to a callback that receives preference changes. A
 * context holds one callback, so registering again replaces the old one; setPreference in Storage
 * reads the map to notify other pages.
 */
package com.xiaomi.jr.feature.storage;

import com.xiaomi.jr.common.utils.ResultCallback;
import com.xiaomi.jr.hybrid.HybridContext;

import java.util.HashMap;
import java.util.Map;

public class PreferenceListenerRegistry {

    private static Map<HybridContext, ResultCallback<Map<String, ?>>> listeners = new HashMap<>();

    public static void register(HybridContext context, ResultCallback<Map<String, ?>> listener) {
        listeners.put(context, listener);
    }

    public static void unregister(HybridContext context) {
        listeners.remove(context);
    }

    /**
     * Returns the live map itself, so removals elsewhere show up immediately here.
     */
    public static  Map<HybridContext, ResultCallback<Map<String, ?>>> getListeners() {
        return listeners;
    }

}
