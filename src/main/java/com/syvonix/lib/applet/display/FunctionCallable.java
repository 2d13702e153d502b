package com.syvonix.lib.applet.display;

import h.c3.v.a;

import java.util.concurrent.Callable;

/**
 * Adapts a no-argument function to Callable so it can be submitted to an ExecutorService.
 */
final class FunctionCallable implements Callable {
    private final a task;

    FunctionCallable(a task) {
        this.task = task;
    }

    @Override
    public final Object call() {
        return task.invoke();
    }
}
