/*
 * Runs an encoder on its own HandlerThread. startEncoding starts the thread, and the
 * looper-prepared hook runs prepareEncoder there before any message is handled. pushData and
 * stopEncoding post to a lazily built Handler on that looper, so data is handled in arrival order.
 * A stop is processed only after every earlier data message; it releases the encoder, runs the
 * callback and quits.
 */
package com.syvonix.lib.applet.media.encoder;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/**
 * 异步 AV 编码器
 */
public abstract class AsyncEncoderThread<D> extends HandlerThread implements Encodable<D> {
    /**
     * Built on first use from getLooper(); pushData and stopEncoding check isStarted first, so the
     * looper exists by then.
     */
    private final Lazy<Handler> myHandler$delegate = LazyKt.lazy(new Function0<Handler>() {
        @NotNull
        @Override
        public final Handler invoke() {
            return new Handler(getLooper(), new Handler.Callback() {
                @Override
                public final boolean handleMessage(Message it) {
                    switch (it.what) {
                        case 1:
                            handleData((D) it.obj);
                            break;
                        // Stop order: release the encoder, run and clear the caller's callback,
                        // then quit the looper, which discards any messages still queued.
                        case 2:
                            releaseEncoder();
                            Function0<Unit> callback = stopTask;
                            if (callback != null) {
                                callback.invoke();
                            }
                            stopTask = null;
                            quit();
                            break;
                    }
                    return true;
                }
            });
        }
    });
    private Runnable startTask;
    private Function0<Unit> stopTask;

    public void pushData(D data) {
        // Data pushed before startEncoding is silently dropped.
        if (!isStarted()) return;
        getMyHandler().obtainMessage(1, data).sendToTarget();
    }

    abstract public void handleData(D data);

    // 在编码线程中执行的任务
    public abstract void prepareEncoder();
    public abstract void releaseEncoder();

    public void startEncoding() {
        // startTask must be set before start(), because onLooperPrepared reads it on the new
        // thread.
        startTask = (new Runnable() {
            @Override
            public final void run() {
                prepareEncoder();
            }
        });
        start();
    }

    @Override
    protected void onLooperPrepared() {
        if (startTask != null) {
            startTask.run();
        }
        startTask = null;
    }

    public void stopEncoding(@NotNull Function0<Unit> callback) {
        if (!isStarted()) return;
        stopTask = callback;
        getMyHandler().obtainMessage(2).sendToTarget();
    }

    public boolean isStarted() {
        // getLooper returns null while the thread is not alive, and blocks until the looper exists
        // once the thread has started.
        return getLooper() != null;
    }

    public final long getCurrentTimeUs() {
        // Wall-clock time at millisecond resolution, so 1500 ms becomes 1,500,000 µs.
        return System.currentTimeMillis() * 1000;
    }

    private Handler getMyHandler() {
        return myHandler$delegate.getValue();
    }

    public AsyncEncoderThread(@NotNull String name) {
        super(name);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
