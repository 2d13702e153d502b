package com.xiaomi.passport.accountmanager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class XiaomiAccountManagerFuture<V> extends FutureTask<V> {
    public XiaomiAccountManagerFuture(Callable<V> callable) {
        super(callable);
    }

    public V getResult() throws InterruptedException, ExecutionException {
        return get();
    }
}
