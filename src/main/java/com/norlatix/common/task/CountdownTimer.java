/*
 * Runs a once-per-second countdown with RxJava and reports each remaining-seconds value to a
 * CountdownListener. The interval is subscribed on the io scheduler, and its ticks, completion and
 * errors are observed on the Android main thread.
 */
package com.norlatix.common.task;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CountdownTimer {

    /**
     * Schedule <tt>listener</tt> to receive callback for count down.
     *
     * @param count count of down in seconds
     * @param listener listener
     */
    public static void scheduleCountdown(final int count, final CountdownListener listener) {
        // Both checks throw before any timer is created; a count of zero passes and yields a
        // single tick.
        if (count < 0) {
            throw new IllegalArgumentException("count can't less than zero");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener can't be null");
        }

        // interval emits 0, 1, 2, ... starting at once, and mapping to count - i while taking
        // count + 1 values counts down to 0. For example, count 3 ticks 3, 2, 1, 0 over about
        // three seconds and then completes, while count 0 ticks 0 and completes.
        Observable
                .interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(
                        new Func1<Long, Long>() {
                            @Override
                            public Long call(Long i) {
                                return count - i;
                            }
                        }
                )
                .take(count + 1)
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onStart() {
                        // Subscriber.onStart runs on the thread that calls subscribe, before the
                        // first tick, not on the main thread.
                        listener.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        listener.onComplete();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onFailed(throwable);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        listener.onTick(aLong);
                    }
                });

    }

    public static interface CountdownListener {
        void onStart();

        void onTick(Long aLong);

        void onFailed(Throwable throwable);

        void onComplete();
    }
}
