/*
 * Keeps one static SparseArray of HybridContext objects keyed by an int hash code, shared by every
 * caller in the process.
 */
package com.xiaomi.jr.hybrid;

import android.util.SparseArray;

public class HybridContextRegistry {
    private static SparseArray<HybridContext> contexts = new SparseArray<>();

    /**
     * Returns null for a key never stored or already removed.
     */
    public static HybridContext getContext(int hashCode) {
        return contexts.get(hashCode);
    }

    static void removeContext(int hashCode) {
        contexts.put(hashCode, null);
        contexts.remove(hashCode);
    }

    static void putContext(int hashCode, HybridContext hybridContext) {
        // A second put under the same key replaces the earlier context.
        contexts.put(hashCode, hybridContext);
    }
}
