/*
 * Builds Cache objects: a DiskCache over the given Context, or a NoOpCache that stores nothing.
 */
package com.danikula.videocache.storage;

import android.content.Context;

public class CacheFactory {

    public static Cache createDiskCache(Context context) {
        return new DiskCache(context);
    }

    public static Cache createMemoryCache() {
        return new NoOpCache();
    }
}
