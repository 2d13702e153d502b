/*
 * Registers one exported, non-isolated entry named "norlatix.tradeRecord" that points at the
 * trade-record local entry class through the common entry provider.
 */
package selnerix;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.tradeRecord").setClassName("com.norlatix.traderecord.entry.TradeRecordLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
