package com.syvonix.lib.applet.display;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs a block with the context on the main thread: at once when already there, else posted to
 * the main handler.
 */
public final class AnkoAsync {

    private AnkoAsync() {
    }

    public static void runOnUiThread(final Context context, final Function1<? super Context, Unit> block) {
        // On the main thread the block runs before this method returns; from any other thread it
        // runs later.
        if (CommonUtils.isMainThread()) {
            block.invoke(context);
        } else {
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    block.invoke(context);
                }
            });
        }
    }

    /**
     * A cached pool makes threads as needed and reuses idle ones, with no limit on how many tasks
     * run at once.
     */
    private static final java.util.concurrent.ExecutorService BACKGROUND =
            java.util.concurrent.Executors.newCachedThreadPool();

    /**
     * Runs the task off the main thread with a weak holder of the receiver; an error of the task
     * goes to the exception handler when one is given.
     */
    public static <T> java.util.concurrent.Future<Unit> doAsync(T receiver, final Function1<? super Throwable, Unit> exceptionHandler,
                                                                 final Function1<? super WeakRefHolder<T>, Unit> task) {
        // Holds the receiver weakly, so a pending task doesn't keep it alive; it may be collected
        // before the task runs.
        final WeakRefHolder<T> holder = new WeakRefHolder<>(new java.lang.ref.WeakReference<>(receiver));
        return BACKGROUND.submit(new java.util.concurrent.Callable<Unit>() {
            @Override
            public Unit call() {
                try {
                    return task.invoke(holder);
                } catch (Throwable t) {
                    if (exceptionHandler != null) {
                        exceptionHandler.invoke(t);
                    }
                    return Unit.INSTANCE;
                }
            }
        });
    }

    /** doAsync with its default (no exception handler when bit 1 of mask is set). */
    public static <T> java.util.concurrent.Future<Unit> doAsync$default(T receiver, Function1<? super Throwable, Unit> exceptionHandler,
                                                                         Function1<? super WeakRefHolder<T>, Unit> task, int mask, Object marker) {
        // A set bit 1 means the caller left the handler out, so null is passed whatever the
        // argument holds.
        return doAsync(receiver, (mask & 1) != 0 ? null : exceptionHandler, task);
    }
}
