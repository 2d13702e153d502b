/*
 * Builds four card-binding entry descriptors in the constructor and passes each to registerEntry.
 * All four are exported, not isolated, use the common entry provider, and name classes in
 * com.norlatix.bindcard.entry.
 */
package cytelio;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.bindNfcCard").setClassName("com.norlatix.bindcard.entry.BindNfcCardLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        registerEntry(new ModuleEntry.Builder().setName("norlatix.bindAllCard").setClassName("com.norlatix.bindcard.entry.BindAllCardLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        // "norlatix.bindCard" is the plain form beside the NFC, all-card and one-click variants,
        // and each of the four names maps to its own class.
        registerEntry(new ModuleEntry.Builder().setName("norlatix.bindCard").setClassName("com.norlatix.bindcard.entry.BindCardLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        registerEntry(new ModuleEntry.Builder().setName("norlatix.oneClickBindCard").setClassName("com.norlatix.bindcard.entry.OneClickBindCardLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
