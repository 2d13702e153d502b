/*
 * Base for background jobs that create an empty result object from its class and let subclasses
 * populate it in fill. As an OnSubscribe, it emits the filled object once and completes, or passes
 * any exception to onError.
 */
package com.norlatix.common.task;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.util.AppUtils;

import rx.Observable;
import rx.Subscriber;

public abstract class Task<R> implements Observable.OnSubscribe<R> {
    private R result;
    private Class<R> resultClass;

    public Task(Class<R> resultClass) {
        this.resultClass = resultClass;
        // Void is rejected because its constructor is private, so newInstance could never build
        // it. A null class passes here but fails with NullPointerException in call().
        if (resultClass != null && Void.class.equals(resultClass)) {
            throw new IllegalArgumentException();
        }
    }

    public Observable<R> asObservable() {
        return Observable.create(this);
    }

    @Override
    public void call(Subscriber<? super R> observer) {
        AppUtils.assertNotMainThread();
        try {
            result = call();
            observer.onNext(result);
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
            // Needs an accessible no-argument constructor; reflection failures are rethrown as
            // IllegalStateException.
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
