package com.norlatix.core.internal.loader;

import android.text.TextUtils;

import com.norlatix.core.internal.extension.ExtensionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the modules of the listed bundles: each bundle package's BuildConfig names (BUNDLE_NAME)
 * the package of its ModuleExtension, which ExtensionManager creates and registers.
 */
public class BundleListLoader {
    private static final BundleListLoader INSTANCE = new BundleListLoader();

    private BundleListLoader() {
    }

    public static BundleListLoader getInstance() {
        return INSTANCE;
    }

    public void load(String[] bundleNames) {
        // A null list loads nothing.
        if (bundleNames == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (String bundle : bundleNames) {
            // Null and empty names are skipped; the others are trimmed, e.g. " com.a.pay " gives
            // "com.a.pay.BuildConfig".
            if (!TextUtils.isEmpty(bundle)) {
                names.add(bundle.trim() + ".BuildConfig");
            }
        }
        // All names are passed in one call, in list order.
        ExtensionManager.getInstance().loadModules(names.toArray(new String[0]));
    }
}
