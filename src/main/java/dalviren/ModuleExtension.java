/*
 * Registers the single OCR entry, exported and built with setIsolated(true), through the common
 * entry provider.
 */
package dalviren;

import modular.framework.entry.ModuleEntry;
import modular.framework.entry.BaseModuleExtension;

public final class ModuleExtension extends BaseModuleExtension {

    public ModuleExtension() {
        registerEntry(new ModuleEntry.Builder().setName("norlatix.ocr").setClassName("com.norlatix.ocr.OCREntry").setProvider("com.norlatix.common.entry_provider").setExported(true).setIsolated(true).build());
    }
}
