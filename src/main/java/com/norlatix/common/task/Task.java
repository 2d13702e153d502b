package com.norlatix.common.task;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.util.AppUtils;

import m.b_2;
import m.h_2;

public abstract class Task<R> implements b_2.j0<R> {
    private R result;
    private Class<R> resultClass;

    public Task(Class<R> resultClass) {
        this.resultClass = resultClass;
        // Void cannot be instantiated, so it is rejected here rather than failing later in call.
        if (resultClass != null && Void.class.equals(resultClass)) {
            throw new IllegalArgumentException();
        }
    }

    public b_2<R> asObservable() {
        return b_2.a(this);
    }

    @Override
    public void call(h_2<? super R> observer) {
        // Runs the work on the calling thread and must not be called on the main thread.
        AppUtils.assertNotMainThread();
        try {
            // Any exception, including one from newInstance, is sent to onError and not thrown out
            // of this method.
            result = call();
            observer.a(result);
            observer.onCompleted();
        } catch (Exception e) {
            e.printStackTrace();
            observer.onError(e);
        }
    }

    public R call() throws PaymentException {
        AppUtils.assertNotMainThread();

        // introspect and instantiate
        R target;
        try {
            // The result class needs an accessible no-argument constructor; otherwise
            // IllegalStateException is thrown.
            target = resultClass.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }

        fill(target);

        return target;
    }

    protected abstract void fill(R target) throws PaymentException;
}
