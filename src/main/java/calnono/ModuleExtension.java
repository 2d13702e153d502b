/*
 * Registers one exported, non-isolated entry named "norlatix.installment" that points at the
 * installment local entry class through the common entry provider.
 */
package calnono;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.installment").setClassName("com.norlatix.installment.entry.InstallmentLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
