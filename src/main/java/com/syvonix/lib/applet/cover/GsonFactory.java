/*
 * Supplies a new default Gson for CoversManager's lazy gSon property, which caches it so this runs
 * once per manager.
 */
package com.syvonix.lib.applet.cover;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class GsonFactory extends Lambda<Gson> implements Function0<Gson> {
    public static final GsonFactory INSTANCE = new GsonFactory();

    @Override
    @NotNull
    public final Gson invoke() {
        return new Gson();
    }

    GsonFactory() {
        super(0);
    }
}
