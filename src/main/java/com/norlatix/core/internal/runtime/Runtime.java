package com.norlatix.core.internal.runtime;

import com.norlatix.core.internal.entry.EntryRegistry;

import framework.plugin.model.Assembly;
import registry.entry.meta.EntryMeta;

/**
 * Looks up the classes that the loaded modules registered under an entry name, and loads them.
 */
public class Runtime {
    private static final Runtime INSTANCE = new Runtime();

    private Runtime() {
    }

    public static Runtime getInstance() {
        return INSTANCE;
    }

    /** The class registered under the entry name, or null when no module registered one. */
    public Assembly findAssembly(String name) {
        EntryMeta meta = EntryRegistry.getInstance().getEntryMeta(name);
        if (meta == null || !meta.isEnabled()) {
            return null;
        }
        return new Assembly(meta.getId(), meta.getClassName());
    }

    /** A new instance of the class, or null when it is missing or not a baseClass. */
    public <T> T load(String className, Class<T> baseClass) {
        return EntryRegistry.getInstance().newInstance(className, baseClass);
    }
}
