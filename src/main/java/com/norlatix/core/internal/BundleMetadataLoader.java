/*
 * Fills a bundle from its name: the name doubles as location, and the activator class name is read
 * from that package's BuildConfig; it is null when the field or class is missing.
 */
package com.norlatix.core.internal;

public class BundleMetadataLoader {
    private static final String ACTIVATOR_KEY = "BUNDLE_ACTIVATOR";

    public static void load(String bundleName, BundleImpl b) {
        String activatorClassName = (String) BundleUtils.readBuildConfigValue(bundleName, ACTIVATOR_KEY);
        b.setName(bundleName);
        b.setLocation(bundleName);
        b.setActivatorClassName(activatorClassName);
    }
}
