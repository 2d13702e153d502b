/*
 * Static helpers that take a FragmentHost. As written, attaching and setting disallow-intercept
 * have no effect, and isHostBusy always returns false.
 */
package com.xiaomi.jr.base;

import androidx.fragment.app.Fragment;

public final class BaseFragmentHelper {

    public static void attachFragmentToHost(FragmentHost fragmentHost, Fragment baseFragment) {

    }

    public static boolean isHostBusy(FragmentHost fragmentHost) {
        return false;
    }

    public static void setDisallowIntercept(FragmentHost fragmentHost, boolean disallow) {

    }
}
