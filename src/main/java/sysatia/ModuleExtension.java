/*
 * Registers one exported, non-isolated entry named "norlatix.transfer" that points at the transfer
 * local entry class through the common entry provider.
 */
package sysatia;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.transfer").setClassName("com.norlatix.transfer.entry.TransferLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
