/*
 * Interface for a bundle's context, location, name and state, where the state takes one of the six
 * BundleState values.
 */
package com.norlatix.core.runtime;

public interface RuntimeBundle {

    enum BundleState {
        UNINSTALLED,
        INSTALLED,
        RESOLVED,
        STARTING,
        STOPPING,
        ACTIVE
    }

    BundleContext getContext();

    String getLocation();

    String getName();

    BundleState getState();
}
