/*
 * Supplies the factory for the manager's lazy gson property, which runs it once on first access;
 * each invoke builds a new default-configured Gson.
 */
package com.syvonix.lib.applet.keyboardaccessory;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class GsonProvider
extends Lambda<Gson>
implements Function0<Gson> {
    public static final GsonProvider INSTANCE = new GsonProvider();

    @NotNull
    public final Gson invoke() {
        return new Gson();
    }

    GsonProvider() {
        super(0);
    }
}
