package com.xiaomi.passport.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class XiaomiPassportExecutor {
    private static final ExecutorService SINGLETON = Executors.newCachedThreadPool();

    public static ExecutorService getSingleton() {
        return SINGLETON;
    }
}
