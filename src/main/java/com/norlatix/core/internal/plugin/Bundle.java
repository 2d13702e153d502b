/*
 * Root node of one parsed plugin tree, holding the runtime bundle it was read from; its text form
 * names that bundle's location.
 */
package com.norlatix.core.internal.plugin;

public class Bundle extends Node {
    private final com.norlatix.core.runtime.RuntimeBundle bundle;

    protected Bundle(Registry registry, com.norlatix.core.runtime.RuntimeBundle bundle) {
        super(registry);
        this.bundle = bundle;
    }

    @Override
    public String toString() {
        return "Bundle " + bundle.getLocation();
    }
}
