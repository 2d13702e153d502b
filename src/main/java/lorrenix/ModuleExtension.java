package lorrenix;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    /**
     * The first two entries share the platform fingerprint_provider and carry the "entry." prefix.
     */
    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("entry.fingerprintPay").setClassName("com.norlatix.fingerprint.extension.FingerprintPayProvider").setProvider("com.norlatix.wallet.platform.fingerprint_provider").setExported(true).setIsolated(false).build());
        registerEntry(new ModuleEntry.Builder().setName("entry.fingerprintData").setClassName("com.norlatix.fingerprint.extension.FingerprintDataProvider").setProvider("com.norlatix.wallet.platform.fingerprint_provider").setExported(true).setIsolated(false).build());
        // This entry uses the "norlatix." name and the common entry provider, even though its class
        // sits in the same extension package as the two above.
        registerEntry(new ModuleEntry.Builder().setName("norlatix.bindFingerprint").setClassName("com.norlatix.fingerprint.extension.BindFingerprintEntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(false).build());
    }
}
