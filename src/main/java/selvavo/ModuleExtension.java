/*
 * Registers two exported, non-isolated bank-card entries that are served by two different
 * providers.
 */
package selvavo;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.nfcCardList").setClassName("com.norlatix.bankcard.entry.NfcCardListLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        // This entry uses the "entry." name prefix and the bank info provider instead of the
        // common one, the same pattern the fingerprint provider entries follow.
        registerEntry(new ModuleEntry.Builder().setName("entry.bankServiceProvider").setClassName("com.norlatix.bankcard.extension.BankServiceProvider").setProvider("com.norlatix.wallet.platform.bank_info_provider").setExported(true).setIsolated(false).build());
    }
}
