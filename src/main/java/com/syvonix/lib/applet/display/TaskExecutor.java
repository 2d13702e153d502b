package com.syvonix.lib.applet.display;

import h.c3.v.a;
import h.c3.w.k0;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import k.g.a.d_2;

public final class TaskExecutor {
    public static final TaskExecutor INSTANCE = new TaskExecutor();

    private TaskExecutor() {
    }

    @d_2
    private static ExecutorService executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    @d_2
    public final <T> Future<T> submit(@d_2 a<? extends T> task) {
        k0.f(task, "task");
        Future<T> future = executor.submit(new FunctionCallable(task));
        k0.a((Object) future, "executor.submit(task)");
        return future;
    }
}
