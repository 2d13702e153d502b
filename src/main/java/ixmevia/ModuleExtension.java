package ixmevia;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    /**
     * Both entries here are exported and isolated, unlike most sibling modules, which pass
     * setIsolated(false).
     */
    public ModuleExtension() {
        // The name "norlatix.partnerAutoPay" is the lookup key, so renaming it changes how callers
        // find this entry.
        registerEntry(new ModuleEntry.Builder().setName("norlatix.partnerAutoPay").setClassName("com.norlatix.autopay.entry.PartnerAutoPayLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(true).build());
        registerEntry(new ModuleEntry.Builder().setName("norlatix.partnerChooseBankCard").setClassName("com.norlatix.autopay.entry.PartnerChooseBankCardLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(true).build());
    }
}
