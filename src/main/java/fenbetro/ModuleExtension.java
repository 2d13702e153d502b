/*
 * Registers three balance entries in one constructor, all exported, not isolated and served by the
 * common entry provider, though their classes come from three packages.
 */
package fenbetro;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.balanceRecharge").setClassName("com.norlatix.recharge.entry.BalanceRechargeLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        // Only this entry's class lives in the balance package; the recharge and withdraw entries
        // beside it point at the recharge and withdraw packages.
        registerEntry(new ModuleEntry.Builder().setName("norlatix.userBalance").setClassName("com.norlatix.balance.entry.UserBalanceLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
        registerEntry(new ModuleEntry.Builder().setName("norlatix.balanceWithdraw").setClassName("com.norlatix.withdraw.entry.BalanceWithdrawLocalEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
