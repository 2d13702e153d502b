/*
 * Builds the timestamp formatter that the profiler's lazy format field holds; the profiler uses it
 * only to print the current time when an applet starts.
 */
package com.syvonix.lib.applet.profiler;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

final class DateFormatInitializer extends Lambda<SimpleDateFormat> implements Function0<SimpleDateFormat>
{
    public static final DateFormatInitializer INSTANCE;
    
    static {
        INSTANCE = new DateFormatInitializer();
    }
    
    DateFormatInitializer() {
        super(0);
    }
    
    @NotNull
    @Override
    public final SimpleDateFormat invoke() {
        // Milliseconds follow a colon. Lazy initialisation calls this once per profiler.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
    }
}
