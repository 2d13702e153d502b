package com.norlatix.core.internal.entry;

import android.util.Log;

import com.norlatix.core.internal.extension.ExtensionManager;

import java.util.LinkedHashSet;
import java.util.Set;

import module.extension.api.PluginDescriptor;
import registry.entry.meta.EntryMeta;

/**
 * Entry ids and their classes, as the loaded modules registered them with ExtensionManager.
 */
public class EntryRegistry {
    private static final String TAG = "EntryRegistry";

    private static final EntryRegistry INSTANCE = new EntryRegistry();

    private EntryRegistry() {
    }

    public static EntryRegistry getInstance() {
        return INSTANCE;
    }

    public EntryMeta getEntryMeta(String id) {
        // A null id finds nothing.
        if (id == null) {
            return null;
        }
        // Linear search over the plugins; when two plugins share an id, the first one wins.
        for (PluginDescriptor plugin : ExtensionManager.getInstance().getPlugins()) {
            if (id.equals(plugin.getId())) {
                // A new EntryMeta is built on every call, so callers never get a shared object.
                return new EntryMeta(plugin.getId(), plugin.getClassName(), plugin.isExported());
            }
        }
        return null;
    }

    public Set<String> getEntryIds() {
        // Keeps the plugins' order and drops repeated ids.
        Set<String> ids = new LinkedHashSet<>();
        for (PluginDescriptor plugin : ExtensionManager.getInstance().getPlugins()) {
            ids.add(plugin.getId());
        }
        return ids;
    }

    public <T> T newInstance(String className, Class<T> baseClass) {
        T instance = ExtensionManager.getInstance().instantiate(className, baseClass);
        // A null result is only logged at debug level, and the caller gets null.
        if (instance == null) {
            Log.d(TAG, "no entry class " + className);
        }
        return instance;
    }
}
