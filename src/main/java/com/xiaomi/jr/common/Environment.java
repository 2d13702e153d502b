/*
 * Holds a process-wide environment name that starts as "local"; setEnvironment ignores null or
 * empty values and keeps the previous name.
 */
package com.xiaomi.jr.common;

import android.text.TextUtils;

public class Environment {
    private static String environment = "local";
    public static void setEnvironment(String env) {
        if (!TextUtils.isEmpty(env)) {
            environment = env;
        }
    }

    public static String getEnvironment() {
        return environment;
    }
}
