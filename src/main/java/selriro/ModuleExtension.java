/*
 * Registers one exported, non-isolated entry named "norlatix.info" that points at
 * NorlatixInfoLocalEntry through the common entry provider.
 */
package selriro;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.info").setClassName("com.norlatix.info.entry.NorlatixInfoLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
