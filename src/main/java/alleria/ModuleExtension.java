package alleria;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    /**
     * Two exported eID entries; the name "norlatix.eIDdetails" must match what callers pass, letter
     * case included.
     */
    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.eID").setClassName("com.norlatix.eid.entry.EidLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        registerEntry(new ModuleEntry.Builder().setName("norlatix.eIDdetails").setClassName("com.norlatix.eid.entry.EidDetailsEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
