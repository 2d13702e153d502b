package com.norlatix.common.task;

/**
 * a countdown wrapper for repeat call
 */
public class AutoQuerier {
    private int[] intervals;

    /**
     * Position in intervals; it moves forward only through advance.
     */
    private int index = 0;

    private int callCount = 0;

    private Listener listener;

    public AutoQuerier(int[] intervals, Listener listener) {
        this.intervals = intervals;
        this.listener = listener;
    }

    public boolean hasMore() {
        // With an empty intervals array nothing is ever scheduled.
        return index < intervals.length;
    }

    /**
     * repeat call the current position with ({@link Listener#onStart()} ()},
     * {@link Listener#onProgress(long)}
     * and {@link Listener#onComplete()} ()}}
     *
     * @return true if there are more in intervals, false otherwise
     */
    public boolean scheduleCurrent() {
        if (!hasMore()) {
            return false;
        }
        // Each entry in intervals is a countdown length in seconds, passed through to
        // CountdownTimer, which rejects negative values.
        CountdownTimer.scheduleCountdown(intervals[index], countListener);
        // Counts every scheduled countdown, including repeats of the same position through
        // scheduleCurrent.
        callCount++;
        return true;
    }

    /**
     * same as {@link #scheduleCurrent()}, but will increment position if can
     * call successfully
     *
     * @return true if there are more in intervals, false otherwise
     */
    public boolean advance() {
        // The index moves forward only after the countdown for the current position has been
        // scheduled, so with intervals {5, 10} the first call counts 5 and the second counts 10.
        boolean success = scheduleCurrent();
        if (success) {
            index++;
        }
        return success;
    }

    public int getCallCount() {
        return callCount;
    }

    /**
     * listener for repeat invocation
     */
    public static interface Listener {
        /**
         * will be invoked when repeat every this time
         *
         * @param remaining remaining seconds for completion the next repeat
         */
        void onProgress(long remaining);

        /**
         * will be invoked when it is done
         */
        void onComplete();

        /**
         * will be invoked before the repeat call starts
         */
        void onStart();
    }

    private CountdownTimer.CountdownListener countListener = new CountdownTimer.CountdownListener() {
        @Override
        public void onStart() {
            listener.onStart();
        }

        @Override
        public void onTick(Long aLong) {
            listener.onProgress(aLong);
        }

        // Countdown failures are not passed on, so the listener receives neither onProgress nor
        // onComplete for that run.
        @Override
        public void onFailed(Throwable throwable) {
        }

        @Override
        public void onComplete() {
            listener.onComplete();
        }
    };

}
