/*
 * Wraps a Kotlin no-argument function as a Callable, so call returns that function's result.
 */
package com.syvonix.lib.applet.display;

import kotlin.jvm.functions.Function0;

import java.util.concurrent.Callable;

final class FunctionCallable implements Callable {
    private final Function0 task;

    FunctionCallable(Function0 task) {
        this.task = task;
    }

    @Override
    public final Object call() {
        return task.invoke();
    }
}
