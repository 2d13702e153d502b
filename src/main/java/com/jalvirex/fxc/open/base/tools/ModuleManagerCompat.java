package com.jalvirex.fxc.open.base.tools;

import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;

/**
 * The plugin's look-up of the framework's registered modules (the H5 page modules) by name.
 */
public final class ModuleManagerCompat {

    private ModuleManagerCompat() {
    }

    public static IModule getModule(String name) {
        return ModuleManager.getInstance().getModule(name);
    }
}
