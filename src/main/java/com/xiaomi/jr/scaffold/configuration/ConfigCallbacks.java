/*
 * Static start and finish hooks that take a load listener; both bodies do nothing.
 */
package com.xiaomi.jr.scaffold.configuration;

/* Empty hook methods */
public final class ConfigCallbacks {
    public static void onStart(ConfigLoader.ConfigLoadListener listener) {}

    public static void onFinish(ConfigLoader.ConfigLoadListener listener) {}
}
