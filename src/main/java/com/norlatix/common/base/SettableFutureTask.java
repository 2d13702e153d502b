/*
 * Future completed by hand: set and setException are made public, and the placeholder callable
 * throws, so running the task records an IllegalStateException instead of a value.
 */
package com.norlatix.common.base;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class SettableFutureTask<V> extends FutureTask<V> {
    public SettableFutureTask() {
        super(new Callable<V>() {
            @Override
            public V call() throws Exception {
                // 不应该被调用
                throw new IllegalStateException("FutureTaskWrapper, this should never be called");
            }
        });
    }

    @Override
    public void set(V v) {
        super.set(v);
    }

    @Override
    public void setException(Throwable t) {
        super.setException(t);
    }
}
