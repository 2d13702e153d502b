package com.syvonix.lib.applet.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object TimerUtils {

    /**
     * Runs task times times, evenly spread over timeout after initialDelay (in unit), with the count
     * of the run (from 1); then, unless the task shut the executor down, runs onTimeout. With
     * onMainThread both run on the main thread. The executor is scheduler, or a new one.
     */
    fun schedule(
        task: (Long, ScheduledExecutorService) -> Unit,
        onTimeout: () -> Unit,
        times: Long,
        initialDelay: Long,
        timeout: Long,
        unit: TimeUnit = TimeUnit.MILLISECONDS,
        onMainThread: Boolean,
        scheduler: ScheduledExecutorService? = null
    ): ScheduledExecutorService {
        // A scheduler passed in is shut down here too when the runs end, and can't be used again.
        val executor = scheduler ?: Executors.newSingleThreadScheduledExecutor()
        val handler = Handler(Looper.getMainLooper())
        val run = { action: () -> Unit -> if (onMainThread) handler.post { action() } else action() }
        // times must be positive, since 0 divides by zero. A timeout of 1000 ms over 4 times gives
        // 250 ms. A timeout of 3 ms over 10 times gives 0, raised to 1, so the runs take 10 ms.
        val period = (unit.toMillis(timeout) / times).coerceAtLeast(1L)
        var count = 0L
        executor.scheduleAtFixedRate({
            count++
            if (count <= times) {
                // The task can stop further runs, and onTimeout, by shutting the executor down. A
                // run already posted to the main thread then skips the task.
                run { if (!executor.isShutdown) task(count, executor) }
            } else {
                // The tick one period after the last run ends the timer. shutdown also cancels
                // this periodic task.
                executor.shutdown()
                run { onTimeout() }
            }
        }, unit.toMillis(initialDelay), period, TimeUnit.MILLISECONDS)
        return executor
    }

    /**
     * schedule as Java callers make it with default arguments: bit 5 of mask leaves unit at
     * milliseconds, bit 7 leaves scheduler out.
     */
    @JvmStatic
    fun schedule(
        timer: TimerUtils,
        task: (Long, ScheduledExecutorService) -> Unit,
        onTimeout: () -> Unit,
        times: Long,
        initialDelay: Long,
        timeout: Long,
        unit: TimeUnit?,
        onMainThread: Boolean,
        scheduler: ScheduledExecutorService?,
        mask: Int,
        marker: Any?
    ): ScheduledExecutorService = timer.schedule(task, onTimeout, times, initialDelay, timeout,
        if (mask and 32 != 0 || unit == null) TimeUnit.MILLISECONDS else unit, onMainThread,
        if (mask and 128 != 0) null else scheduler)
}
