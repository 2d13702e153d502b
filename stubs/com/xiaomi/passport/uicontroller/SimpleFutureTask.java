package com.xiaomi.passport.uicontroller;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class SimpleFutureTask<T> extends FutureTask<T> {
    public SimpleFutureTask(Callable<T> callable) {
        super(callable);
    }
}
