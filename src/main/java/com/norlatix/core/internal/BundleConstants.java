/*
 * Holds package-private names for bundle asset paths and the system bundle, which the loaders and
 * sources in this package share.
 */
package com.norlatix.core.internal;

public class BundleConstants {
    static final String MANIFEST_DIR = "manifest";
    /**
     * Resolves to manifest/bundles.
     */
    static final String BUNDLES_DIR = MANIFEST_DIR + "/" + "bundles";
    static final String MANIFEST_FILE = "MANIFEST.MF";
    static final String PLUGIN_XML_FILE = "plugin.xml";

    static final String SYSTEM_BUNDLE_NAME = "System Bundle";
    static final String SYSTEM_BUNDLE_LOCATION = "system.bundle";

    static final long SYSTEM_BUNDLE_ID = 0;
}
