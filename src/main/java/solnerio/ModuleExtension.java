/*
 * Registers one exported, non-isolated entry named "norlatix.codePay" that points at the code-pay
 * local entry class through the common entry provider.
 */
package solnerio;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.codePay").setClassName("com.norlatix.codepay.entry.CodePayLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
