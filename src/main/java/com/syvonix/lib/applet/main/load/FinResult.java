package com.syvonix.lib.applet.main.load;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs optional data with an optional error. Success depends only on data being non-null, so a
 * result carrying both counts as success, and one carrying neither counts as failure.
 */
public class FinResult<T, E> {

    @Nullable
    private final T data;
    @Nullable
    private final E error;

    public FinResult(@Nullable T data, @Nullable E error) {
        this.data = data;
        this.error = error;
    }

    @Nullable
    public final T getData() {
        return data;
    }

    @Nullable
    public final E getError() {
        return error;
    }

    public final boolean isFailure() {
        return !isSuccess();
    }

    public final boolean isSuccess() {
        return data != null;
    }

    /**
     * Runs the block only on success and returns this same instance, so calls can be chained.
     */
    @NotNull
    public final FinResult<T, E> ifSuccess(@NotNull Function1<? super T, Unit> block) {
        if (isSuccess()) {
            block.invoke(data);
        }
        return this;
    }

}
