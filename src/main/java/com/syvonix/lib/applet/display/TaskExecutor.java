/*
 * Runs Kotlin functions on a shared background pool and returns a Future for each result.
 */
package com.syvonix.lib.applet.display;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.jetbrains.annotations.NotNull;

public final class TaskExecutor {
    public static final TaskExecutor INSTANCE = new TaskExecutor();

    private TaskExecutor() {
    }

    @NotNull
    private static ExecutorService executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    @NotNull
    public final <T> Future<T> submit(@NotNull Function0<? extends T> task) {
        Intrinsics.checkParameterIsNotNull(task, "task");
        // Wrapping lets Future.get yield the function's return value, or its failure inside an
        // ExecutionException.
        Future<T> future = executor.submit(new FunctionCallable(task));
        Intrinsics.checkExpressionValueIsNotNull(future, "executor.submit(task)");
        return future;
    }
}
