package com.android.thinkive.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 框架后台线程池
 */
public class ThreadManager {
    /**
     * Shared instance using a cached pool.
     */
    private static final ThreadManager INSTANCE = new ThreadManager();
    private ExecutorService mExecutor;

    public ThreadManager() {
        mExecutor = Executors.newCachedThreadPool();
    }

    /** 固定线程数的线程池 */
    public ThreadManager(int threadCount) {
        mExecutor = Executors.newFixedThreadPool(threadCount);
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public synchronized Future<?> submit(Runnable task) {
        // After shutdown the next task gets a fresh cached pool, even if this one was fixed-size.
        if (mExecutor.isShutdown()) mExecutor = Executors.newCachedThreadPool();
        return mExecutor.submit(task);
    }

    public synchronized void shutdown() {
        // Interrupts running tasks and drops queued ones.
        mExecutor.shutdownNow();
    }
}
