/*
 * Supplies a shared, stateless zero-argument function that builds a FinRequestManager typed for
 * File results whenever it is invoked.
 */
package com.syvonix.lib.applet.appinfo;

import com.syvonix.lib.applet.request.FinRequestManager;

import kotlin.jvm.internal.Lambda;

import java.io.File;

import org.jetbrains.annotations.NotNull;

final class RequestQueueFactory extends Lambda<FinRequestManager<File>> implements kotlin.jvm.functions.Function0<FinRequestManager<File>> {
    public static final RequestQueueFactory INSTANCE = new RequestQueueFactory();

    RequestQueueFactory() {
        // The arity passed to Lambda is zero, matching Function0.
        super(0);
    }

    @Override
    @NotNull
    public final FinRequestManager<File> invoke() {
        // Nothing is cached, so each call yields a distinct manager.
        return new FinRequestManager<>();
    }
}
