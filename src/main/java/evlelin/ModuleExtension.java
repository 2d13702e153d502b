/*
 * Registers four card-list entries through the common entry provider, all exported and not
 * isolated. Two names point at Old* classes and two point at classes without that prefix.
 */
package evlelin;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        // The "bankCard" names map to OldCardDetailLocalEntry and OldCardListLocalEntry, while
        // "cardDetail" and "cardList" below map to the classes without the Old prefix, so both
        // class pairs are reachable under separate names.
        registerEntry(new ModuleEntry.Builder().setName("norlatix.bankCardDetail").setClassName("com.norlatix.cardlist.entry.OldCardDetailLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        registerEntry(new ModuleEntry.Builder().setName("norlatix.bankCardList").setClassName("com.norlatix.cardlist.entry.OldCardListLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        registerEntry(new ModuleEntry.Builder().setName("norlatix.cardDetail").setClassName("com.norlatix.cardlist.entry.CardDetailLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        registerEntry(new ModuleEntry.Builder().setName("norlatix.cardList").setClassName("com.norlatix.cardlist.entry.CardListLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
