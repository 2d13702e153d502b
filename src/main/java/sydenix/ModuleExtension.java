/*
 * Registers card-emulation entries through the common entry provider: one general card emulator
 * plus three variants, split by NFC support and by card kind, bank or traffic.
 */
package sydenix;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    /**
     * Four card-emulation entries, all exported and not isolated. Their classes sit in
     * com.norlatix.entry, not in a tsm subpackage.
     */
    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.cardEmulator").setClassName("com.norlatix.entry.CardEmulatorLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        // "norlatix.noNfcBankCard" and "norlatix.nfcBankCard" below are separate names with
        // separate classes, so the name a caller passes is what selects the NFC or non-NFC
        // bank-card class.
        registerEntry(new ModuleEntry.Builder().setName("norlatix.noNfcBankCard").setClassName("com.norlatix.entry.NoNfcBankCardLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        // This is the only entry of the four for traffic cards; the others cover bank cards or the
        // general emulator.
        registerEntry(new ModuleEntry.Builder().setName("norlatix.nfcTrafficCard").setClassName("com.norlatix.entry.NfcTrafficCardLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        registerEntry(new ModuleEntry.Builder().setName("norlatix.nfcBankCard").setClassName("com.norlatix.entry.NfcBankCardLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
