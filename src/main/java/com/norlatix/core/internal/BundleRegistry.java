package com.norlatix.core.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Indexes registered bundles by location so that BundleManager can reject duplicates.
 */
public class BundleRegistry {

    private final Map<String, BundleImpl> bundlesByLocation;

    public BundleRegistry() {
        bundlesByLocation = new HashMap<String, BundleImpl>();
    }

    public void register(BundleImpl b) {
        // Registering a location again replaces the earlier entry; removing an unknown location
        // does nothing.
        bundlesByLocation.put(b.getLocation(), b);
    }

    public void unregister(String location) {
        bundlesByLocation.remove(location);
    }

    public boolean contains(String location) {
        return bundlesByLocation.containsKey(location);
    }

}
