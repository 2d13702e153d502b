package com.xiaomi.passport.task;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.util.concurrent.Future;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class BgTask<T> {
    public interface BgTaskRunnable<T> {
        T run();
    }

    public interface SuccessResultRunnable<T> {
        void run(T result);
    }

    public interface ErrorResultRunnable {
        void run(Throwable error);
    }

    private BgTaskRunnable<T> runnable;
    private SuccessResultRunnable<T> onSuccess;
    private ErrorResultRunnable onError;
    private Future<?> future;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BgTask(BgTaskRunnable<T> runnable, SuccessResultRunnable<T> onSuccess, ErrorResultRunnable onError) {
        this.runnable = runnable;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    /** Runs the task off the main thread and hands its result to the main thread. */
    public void execute() {
        final BgTaskRunnable<T> task = runnable;
        future = XiaomiPassportExecutor.getSingleton().submit(() -> {
            try {
                final T result = task.run();
                handler.post(() -> {
                    if (onSuccess != null) {
                        onSuccess.run(result);
                    }
                });
            } catch (final RuntimeException e) {
                handler.post(() -> {
                    if (onError != null) {
                        onError.run(e);
                    }
                });
            }
        });
    }

    public void cancelAndRelease() {
        if (future != null) {
            future.cancel(true);
        }
        onSuccess = null;
        onError = null;
    }
}
