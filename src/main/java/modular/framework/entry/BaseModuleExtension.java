package modular.framework.entry;

import extension.registry.model.ServiceDescriptor;
import module.extension.api.PluginDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of each bundle's generated ModuleExtension: the constructor registers the module's entries,
 * and ExtensionManager reads them back as plugins (entries of the common entry provider) and as
 * extensions grouped by their extension point.
 */
public abstract class BaseModuleExtension {
    /** The provider of plain entries that EntryManager opens. */
    public static final String ENTRY_PROVIDER = "com.norlatix.common.entry_provider";

    private final List<PluginDescriptor> plugins = new ArrayList<>();
    private final Map<String, List<ServiceDescriptor>> extensions = new LinkedHashMap<>();

    protected void registerEntry(ModuleEntry entry) {
        if (entry == null || entry.getName() == null) {
            return;
        }
        if (ENTRY_PROVIDER.equals(entry.getProvider())) {
            plugins.add(entry);
            return;
        }
        List<ServiceDescriptor> list = extensions.get(entry.getProvider());
        if (list == null) {
            list = new ArrayList<>();
            extensions.put(entry.getProvider(), list);
        }
        list.add(entry);
    }

    public Set<String> getExtensionIds() {
        return extensions.keySet();
    }

    public List<ServiceDescriptor> getExtensions(String id) {
        return extensions.get(id);
    }

    public Collection<PluginDescriptor> getPlugins() {
        return plugins;
    }
}
