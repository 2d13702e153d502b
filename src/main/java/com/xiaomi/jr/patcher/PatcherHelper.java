/*
 * Final class with only a private constructor, so it can't be instantiated.
 */
package com.xiaomi.jr.patcher;

public final class PatcherHelper {

    private PatcherHelper() {
    }

}
