/*
 * Registers one exported, non-isolated entry named "norlatix.authority" that points at the
 * authority local entry class through the common entry provider.
 */
package evtabex;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.authority").setClassName("com.norlatix.authority.entry.AuthorityLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
