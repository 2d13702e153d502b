package com.norlatix.core.internal.extension;

import android.util.Log;

import com.norlatix.fingerprint.sdk.common.ReflectUtils;

import modular.framework.entry.BaseModuleExtension;
import module.extension.api.PluginDescriptor;
import extension.registry.model.ServiceDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide table of service and plugin descriptors gathered from module classes. Both maps are
 * keyed by id, and the first descriptor registered for an id keeps it.
 */
public class ExtensionManager {
    private static final String TAG = "ExtensionManager";

    private static final String MODULE_CLASS = "ModuleExtension";
    private static final String BUNDLE_NAME_KEY = "BUNDLE_NAME";

    private static final ExtensionManager INSTANCE = new ExtensionManager();

    /**
     * Store the description for available plugins.
     */
    private final Map<String, PluginDescriptor> plugins = new HashMap<>();

    /**
     * Store the available extension descriptors.
     */
    private final Map<String, ServiceDescriptor> extensions = new HashMap<>();

    private ExtensionManager() {
        // no constructor to be used
    }

    public static ExtensionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Load the MODULE_CLASS (ModuleExtension) of each named module. Each name is a class whose
     * static BUNDLE_NAME field holds the package of its MODULE_CLASS.
     *
     * @param names the full qualified names of the classes declaring BUNDLE_NAME.
     */
    public void loadModules(String... names) {
        // A null or empty name list does nothing.
        if (names == null || names.length < 1) {
            return;
        }

        // The extensions lock is held across the whole batch, so two loadModules calls never
        // interleave. addExtension takes the same monitor again, which is allowed because Java
        // monitors are reentrant.
        synchronized (extensions) {
            for (String name : names) {
                // For example, a class whose BUNDLE_NAME is "a.b" leads to loading
                // "a.b.ModuleExtension".
                String className = String.format("%s.%s", getBundleName(name), MODULE_CLASS);
                Log.d(TAG, "load module " + className);
                try {
                    // A failure to instantiate or register this module is logged, and the loop
                    // goes on with the next name.
                    registerModule(instantiate(className, BaseModuleExtension.class));
                } catch (Exception ex) {
                    Log.d(TAG, "load class failed: " + className, ex);
                }
            }
        }
    }

    /**
     * Return the available plugins.
     *
     * @return the Collection have desc all available plugins.
     */
    public Collection<PluginDescriptor> getPlugins() {
        synchronized (plugins) {
            return plugins.values();
        }
    }

    /**
     * Return the available extension Ids.
     *
     * @return the Set of all available extension ids.
     */
    public Set<String> getExtensionIds() {
        synchronized (extensions) {
            return extensions.keySet();
        }
    }

    /**
     * instantiate returns null when the class is missing or is not a BaseModuleExtension, and such a
     * module is skipped. Extensions are registered before plugins.
     */
    private void registerModule(BaseModuleExtension module) {
        if (module == null) {
            return;
        }

        registerExtensions(module);
        registerPlugins(module);
    }

    private String getBundleName(String name) {
        return (String) ReflectUtils.getMember(ReflectUtils.getClassFromName(name), null, BUNDLE_NAME_KEY);
    }

    private void registerExtensions(BaseModuleExtension module) {
        // An id whose list is null is skipped. Null entries inside a list are dropped by
        // addExtension.
        for (String id : module.getExtensionIds()) {
            List<ServiceDescriptor> extensions = module.getExtensions(id);
            if (extensions == null) {
                continue;
            }

            for (ServiceDescriptor extension : extensions) {
                addExtension(extension);
            }
        }
    }

    private void registerPlugins(BaseModuleExtension module) {
        Collection<PluginDescriptor> plugins = module.getPlugins();
        if (plugins != null && !plugins.isEmpty()) {
            for (PluginDescriptor plugin : plugins) {
                addPlugin(plugin);
            }
        }
    }

    /**
     * Add the plugin to plugins map.
     *
     * @param plugin the plugin descriptor will add
     */
    private void addPlugin(PluginDescriptor plugin) {
        if (plugin == null) {
            return;
        }

        synchronized (plugins) {
            // On a duplicate id the first plugin keeps the slot, and later ones are ignored
            // without notice.
            if (plugins.containsKey(plugin.getId())) {
                return;
            }

            plugins.put(plugin.getId(), plugin);
        }
    }

    /**
     * Add the extension to extension map.
     *
     * @param extension the extension descriptor will add
     */
    private void addExtension(ServiceDescriptor extension) {
        if (extension == null) {
            return;
        }

        synchronized (extensions) {
            // On a duplicate id the first extension keeps the slot, and later ones are ignored
            // without notice.
            if (extensions.containsKey(extension.getId())) {
                return;
            }

            extensions.put(extension.getId(), extension);
        }
    }

    /**
     * Return the extension collection.
     *
     * @return the extensions collection.
     */
    public Collection<ServiceDescriptor> getExtensions() {
        synchronized (extensions) {
            return extensions.values();
        }
    }

    /**
     * Return the specify extension.
     *
     * @param id the extension id to be found.
     * @return the extension descriptor with {@code id} <br>null if not found.
     */
    public ServiceDescriptor getExtension(String id) {
        synchronized (extensions) {
            return extensions.get(id);
        }
    }

    /**
     * Load and instantiate the class of name.
     *
     * @param name the full qualified name of the class.
     * @param baseClass the base class to be suited.
     */
    public <T> T instantiate(String name, Class<T> baseClass) {
        // Returns null, after logging, when the class is not found, is not a subtype of baseClass,
        // or cannot be created through an accessible no-argument constructor.
        try {
            Class<?> target = Class.forName(name);
            if (!baseClass.isAssignableFrom(target)) {
                return null;
            }

            Class<? extends T> ms = target.asSubclass(baseClass);
            return ms.newInstance();
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
            Log.d(TAG, "load class failed", e);
        }

        return null;
    }
}
