/*
 * Callback run on each recorded event of one applet. When an event's type equals the stored start
 * event type, it logs the stage's duration from that event to the stored end timestamp.
 */
package com.syvonix.lib.applet.profiler;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.main.event.AppletEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class StageCostLogger extends Lambda implements Function1
{
    final long timestamp;
    final String stage;
    final String lastEvent;
    final String appId;
    
    StageCostLogger(final String lastEvent, final String appId, final String stage, final long timestamp) {
        super(1);
        this.lastEvent = lastEvent;
        this.appId = appId;
        this.stage = stage;
        this.timestamp = timestamp;
    }
    
    public final void logMatchingCost(@NotNull final AppletEvent appletEvent) {
        Intrinsics.checkParameterIsNotNull(appletEvent, "event");
        // If the start type appears several times in the list, each match logs its own line; if it
        // never appears, nothing is logged.
        if (Intrinsics.areEqual(this.lastEvent, appletEvent.getEventType())) {
            // Example: an end timestamp of 1500 and a matching event at 1200 log a cost of 300.
            final String message = this.appId + " " + this.stage + " cost time : " + (this.timestamp - appletEvent.getTimestamp());
            FinAppTrace.d("AppletPerformance", message);
        }
    }
    
    @Override
    public Object invoke(final Object argument) {
        this.logMatchingCost((AppletEvent)argument);
        return Unit.INSTANCE;
    }
}
