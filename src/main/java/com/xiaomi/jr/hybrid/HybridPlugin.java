/*
 * Base for plugins that receive their HybridContext after construction; cleanup does nothing
 * unless overridden.
 */
package com.xiaomi.jr.hybrid;

public abstract class HybridPlugin {

    protected HybridContext mHybridContext;

    public void setHybridContext(HybridContext ctx) {
        mHybridContext = ctx;
    }

    public void cleanup() {
    }
}
