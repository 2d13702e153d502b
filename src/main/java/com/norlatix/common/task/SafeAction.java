package com.norlatix.common.task;

import rx.functions.Action1;

/**
 * Wrapper for action w/o exceptions.
 *
 * @param <R> type of result.
 */
public abstract class SafeAction<R> implements Action1<R> {

    @Override
    public void call(R r) {
        try {
            handle(r);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The original exception is rethrown as the cause, so it is logged here and also
            // reaches the caller.
            throw new IllegalStateException("exception occurs in onNext", ex);
        }
    }

    protected abstract void handle(R r);
}
