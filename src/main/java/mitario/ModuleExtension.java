package mitario;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    /**
     * Seven entries, mixed by export. Only "norlatix.counter" and "norlatix.home" are exported;
     * feedback, findPassword, barcode, chooseBankCard and modifyPassword pass setExported(false).
     */
    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.feedback").setClassName("com.norlatix.wallet.entry.FeedbackLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(false).setIsolated(false).build());
        // "norlatix.counter" differs from the counter module's "norlatix.counterWraper" and
        // "norlatix.counterChoosePayMethod", so the names do not collide.
        registerEntry(new ModuleEntry.Builder().setName("norlatix.counter").setClassName("com.norlatix.wallet.entry.CounterPayLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        registerEntry(new ModuleEntry.Builder().setName("norlatix.findPassword").setClassName("com.norlatix.wallet.entry.FindPasswordLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(false).setIsolated(false).build());
        registerEntry(new ModuleEntry.Builder().setName("norlatix.home").setClassName("com.norlatix.wallet.entry.HomePageLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        registerEntry(new ModuleEntry.Builder().setName("norlatix.barcode").setClassName("com.norlatix.wallet.entry.BarcodeLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(false).setIsolated(false).build());
        // "norlatix.chooseBankCard" is a different name from autopay's "norlatix.partnerChooseBankCard";
        // the two must stay different.
        registerEntry(new ModuleEntry.Builder().setName("norlatix.chooseBankCard").setClassName("com.norlatix.wallet.entry.ChooseBankCardLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(false).setIsolated(false).build());
        registerEntry(new ModuleEntry.Builder().setName("norlatix.modifyPassword").setClassName("com.norlatix.wallet.entry.ModifyPasswordLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(false).setIsolated(false).build());
    }
}
