/*
 * Registers one exported, isolated entry named "norlatix.ucashier" whose class sits directly in
 * com.norlatix.wallet, not in an entry subpackage.
 */
package talrarex;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.ucashier").setClassName("com.norlatix.wallet.UCashierLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(true).build());
    }
}
