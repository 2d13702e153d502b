/*
 * Registers the counter module's two entries through the common entry provider. Only the wrapper
 * entry is exported.
 */
package pelnevia;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.counterWraper").setClassName("com.norlatix.counter.entry.CounterWrapperEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        // This entry passes setExported(false), unlike "norlatix.counterWraper" above, whose name
        // is spelled differently from its class CounterWrapperEntry.
        registerEntry(new ModuleEntry.Builder().setName("norlatix.counterChoosePayMethod").setClassName("com.norlatix.counter.entry.CounterChoosePayMethodLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(false).setIsolated(false).build());
    }
}
