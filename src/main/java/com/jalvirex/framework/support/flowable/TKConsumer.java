/*
 * Receives a TKFlowable's outcome: accept gets the final value, and error gets failures, which are
 * delivered on the UI thread.
 */
package com.jalvirex.framework.support.flowable;

public interface TKConsumer<T> {
    public void accept(T t);

    public void error(Throwable e);
}
