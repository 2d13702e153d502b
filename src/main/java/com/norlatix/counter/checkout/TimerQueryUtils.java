/*
 * Wraps a query source in an Observable that re-runs it after timeout errors, sleeping between
 * attempts according to an interval table. Each subscription gets its own PollingSubscriber. It
 * loops on the subscribing thread, blocking that thread during sleeps, until a value, a
 * completion, a non-timeout error or the attempt limit ends it.
 */
package com.norlatix.counter.checkout;

import android.util.Log;

import com.norlatix.wallet.error.QueryTimeoutStatus;

import lib.base.Checks;
import rx.Observable;
import rx.Subscriber;

public class TimerQueryUtils {
    private static final String TAG = "TimerQueryUtils";
    // Seconds to wait before each retry; the array length bounds the number of attempts
    private static final int[] DEFAULT_RETRY_INTERVALS = {0, 1, 1, 2, 3, 5, 8, 13};

    private TimerQueryUtils() {
        // do nothing
    }

    public static <T> Observable<T> queryWithRetry(Observable.OnSubscribe<T> source) {
        return queryWithIntervals(source, DEFAULT_RETRY_INTERVALS);
    }

    public static <T> Observable<T> queryWithIntervals(final Observable.OnSubscribe<T> source, final int[] intervals) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> emitter) {
                // A fresh PollingSubscriber per subscriber keeps attempts and finished from
                // carrying over between subscriptions.
                new PollingSubscriber<T>(source).setIntervals(intervals).call(emitter);
            }
        });
    }

    private static class PollingSubscriber<T> implements Observable.OnSubscribe<T> {
        private Observable.OnSubscribe<T> source;
        private int[] intervals;
        private int attempts = 0;
        private boolean finished = false;

        PollingSubscriber(Observable.OnSubscribe<T> source) {
            this.source = source;
        }

        private PollingSubscriber<T> setIntervals(int[] intervals) {
            Checks.checkNotNull(intervals);
            Checks.checkArgument(intervals.length > 0);
            this.intervals = intervals;
            return this;
        }

        @Override
        public void call(final Subscriber<? super T> emitter) {
            // Relies on source calling the inner emitter before returning. Each call ends in either
            // a result, a completion, an error or a sleep, and the loop checks isDone afterwards.
            while (true) {
                Log.d(TAG, "querying");
                source.call(new Subscriber<T>() {
                    @Override
                    public void onNext(T value) {
                        emitResult(emitter, value);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handleError(emitter, throwable);
                    }

                    @Override
                    public void onCompleted() {
                        // Completion without a value also ends polling; the flag stops a second
                        // onCompleted after emitResult has already completed.
                        if (!finished) {
                            emitter.onCompleted();
                            finished = true;
                        }
                    }
                });
                if (isDone()) {
                    break;
                }
            }

            Log.d(TAG, "query finished");
        }

        private void emitResult(Subscriber<? super T> emitter, T result) {
            attempts++;
            emitter.onNext(result);
            emitter.onCompleted();
            finished = true;
        }

        private void handleError(Subscriber<? super T> emitter, Throwable throwable) {
            attempts++;
            // Only QueryTimeoutStatus is retried; any other error is passed on at once and ends
            // the loop.
            if (throwable instanceof QueryTimeoutStatus) {
                // Once the attempt limit is reached, the timeout itself is delivered downstream,
                // for example on the eighth timeout with the default table.
                if (isDone()) {
                    emitter.onError(throwable);
                    finished = true;
                    return;
                }

                try {
                    Thread.sleep(intervals[attempts] * 1000L);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the next query still runs without
                    // finishing the sleep.
                    Thread.currentThread().interrupt();
                    Log.d(TAG, "interrupted", e);
                }
            } else {
                emitter.onError(throwable);
                finished = true;
            }
        }

        private boolean isDone() {
            return finished || attempts == intervals.length;
        }
    }
}
