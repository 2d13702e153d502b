package com.braneto.internal.util;

import android.app.Application;

/**
 * The running application, set by the payment bundles at start for code that has no context.
 */
public class PackageConstants {
    /**
     * volatile so a value set on one thread is seen on others; null until set.
     */
    private static volatile Application currentApplication;

    public static Application getCurrentApplication() {
        return currentApplication;
    }

    public static void setCurrentApplication(Application application) {
        currentApplication = application;
    }
}
