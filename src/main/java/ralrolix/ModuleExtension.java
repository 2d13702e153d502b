/*
 * Registers one exported, non-isolated entry named "norlatix.idNfc" that points at IdNFCLocalEntry
 * through the common entry provider.
 */
package ralrolix;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.idNfc").setClassName("com.norlatix.idnfc.entry.IdNFCLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
