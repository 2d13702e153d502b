/*
 * Supplies a new Gson each time it is invoked; NavigateHandler wraps the single INSTANCE in a lazy
 * holder, so one Gson is built per handler on first use.
 */
package com.syvonix.lib.applet.api.navigation;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class GsonFactory extends Lambda<Gson> implements Function0<Gson> {
    public static final GsonFactory INSTANCE = new GsonFactory();
    
    @NotNull
    @Override
    public final Gson invoke() {
        return new Gson();
    }
    
    GsonFactory() {
        super(0);
    }
}
