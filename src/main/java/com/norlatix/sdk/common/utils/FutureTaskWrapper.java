package com.norlatix.sdk.common.utils;

import java.util.concurrent.FutureTask;

/**
 * Wrap the FutureTask, to avoid execution on thread pool.
 * Use the "set" method some where you want, set when you get the callback or
 * wait on the FutureTaskWrapper always
 */
public class FutureTaskWrapper<V> extends FutureTask<V> {
    /**
     * The callable only throws; the result comes only from set or setException, so run must never
     * be called or the task completes with that exception.
     */
    public FutureTaskWrapper() {
        super(() -> throwNeverCalled());
    }

    private static <T> T throwNeverCalled() throws Exception {
        throw new IllegalStateException("FutureTaskWrapper, this should never be called");
    }

    /**
     * Made public so callers can complete the task from a callback, releasing threads blocked in
     * get.
     */
    @Override
    public void set(V v) {
        super.set(v);
    }

    @Override
    public void setException(Throwable t) {
        super.setException(t);
    }
}
