/*
 * Shares one main-thread Handler and one cached thread pool. post and postDelayed queue work on
 * the main looper, and execute runs work on the pool. executeWithCallback chains the two by
 * computing on the pool and delivering the result on the main thread.
 */
package com.xiaomi.jr.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool creates threads as needed, so a task handed to execute, such as
     * AvoidANRAspect's FutureTask, does not wait behind running tasks.
     */
    private static Executor executor = Executors.newCachedThreadPool();

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Posts a runnable to the main thread.
     */
    public static void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    /**
     * Posts a runnable to the main thread after the given delay.
     */
    public static void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Executes a runnable in a non-UI thread.
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static <R> void executeWithCallback(Callable<R> callable, ResultCallback<R> callback) {
        executor.execute(() -> {
            R res;
            try {
                res = callable.call();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed callable delivers null to the callback, the same value as a callable
                // that returns null.
                res = null;
            }
            final R finalRes = res;
            // The callback always runs on the main thread, after the pool thread has finished the
            // computation.
            mainHandler.post(() -> callback.onResult(finalRes));
        });
    }
}
