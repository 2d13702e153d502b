/*
 * Supplies the empty map for the profiler's lazy events field. Keys are applet ids. Each value is
 * that applet's ordered event list, which the record methods create on first use and append to.
 */
package com.syvonix.lib.applet.profiler;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import com.syvonix.lib.applet.main.event.AppletEvent;

final class EventsMapInitializer extends Lambda<HashMap<String, List<AppletEvent>>> implements Function0<HashMap<String, List<AppletEvent>>>
{
    public static final EventsMapInitializer INSTANCE;
    
    static {
        INSTANCE = new EventsMapInitializer();
    }
    
    EventsMapInitializer() {
        super(0);
    }
    
    @NotNull
    @Override
    public final HashMap<String, List<AppletEvent>> invoke() {
        return new HashMap<String, List<AppletEvent>>();
    }
}
