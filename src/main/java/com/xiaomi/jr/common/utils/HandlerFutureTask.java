/*
 * Runs the callable once on the handler's thread as soon as it is constructed, not through run(),
 * and stores its result or exception so get() waits for it.
 */
package com.xiaomi.jr.common.utils;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class HandlerFutureTask<V> extends FutureTask<V> {
    public HandlerFutureTask(Handler handler, Callable<V> callable) {
        super(callable);

        handler.post(() -> {
            try {
                set(callable.call());
            } catch (Exception e) {
                setException(e);
            }
        });
    }
}
