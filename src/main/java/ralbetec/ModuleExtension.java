/*
 * Registers one exported, non-isolated entry named "norlatix.faceLive" that points at the
 * face-live local entry class through the common entry provider.
 */
package ralbetec;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.faceLive").setClassName("com.norlatix.facelive.entry.FaceLiveLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
