package com.norlatix.core.internal.runtime;

import com.norlatix.core.internal.entry.EntryRegistry;
import com.norlatix.core.internal.extension.ExtensionManager;

import extension.registry.model.ServiceDescriptor;
import framework.plugin.model.Assembly;

/**
 * Looks up the classes that the loaded modules registered under a name, and loads them.
 */
public class Runtime {
    private static final Runtime INSTANCE = new Runtime();

    private Runtime() {
    }

    public static Runtime getInstance() {
        return INSTANCE;
    }

    /**
     * The class that a module registered as the provider of the named extension point; null when
     * none did.
     */
    public Assembly findAssembly(String name) {
        ServiceDescriptor provider = ExtensionManager.getInstance().getExtension(name);
        // A new Assembly is built from the provider's id and class name on every call.
        return provider == null ? null : new Assembly(provider.getId(), provider.getClassName());
    }

    /** A new instance of the class, or null when it is missing or not a baseClass. */
    public <T> T load(String className, Class<T> baseClass) {
        // Goes through EntryRegistry, so a null result is logged there.
        return EntryRegistry.getInstance().newInstance(className, baseClass);
    }
}
