package com.norlatix.common.task;

import java.util.concurrent.TimeUnit;

import m.b_2;
import m.h_2;
import m.l.o;
import m.q.e_2;

import rx.android.d.a;

public class CountdownTimer {

    /**
     * Schedule <tt>listener</tt> to receive callback for count down.
     *
     * @param count count of down in seconds
     * @param listener listener
     */
    public static void scheduleCountdown(final int count, final CountdownListener listener) {
        // A count of zero is allowed and emits a single tick of 0.
        if (count < 0) {
            throw new IllegalArgumentException("count can't less than zero");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener can't be null");
        }

        b_2
                .c(0L, 1L, TimeUnit.SECONDS)
                .d(e_2.c())
                .a(a.a())
                .p(
                        new o<Long, Long>() {
                            @Override
                            public Long call(Long i) {
                                // Turns elapsed ticks into remaining seconds; for count 3 the
                                // values are 3, 2, 1, 0.
                                return count - i;
                            }
                        }
                )
                .h(count + 1)
                .a(new h_2<Long>() {
                    @Override
                    public void c() {
                        // Runs at subscription, before the first tick.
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
                    public void a(Long aLong) {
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
