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
    final long val$timestamp;
    final String val$stage;
    final String val$lastEvent;
    final String val$appId;
    
    StageCostLogger(final String lastEvent, final String appId, final String stage, final long timestamp) {
        super(1);
        this.val$lastEvent = lastEvent;
        this.val$appId = appId;
        this.val$stage = stage;
        this.val$timestamp = timestamp;
    }
    
    /**
     * Logs a cost for every earlier event whose type equals the start type, so a repeated start
     * event yields several lines.
     */
    public final void logMatchingCost(@NotNull final AppletEvent appletEvent) {
        Intrinsics.checkParameterIsNotNull(appletEvent, "event");
        if (Intrinsics.areEqual(this.val$lastEvent, appletEvent.getEventType())) {
            // Cost is the later timestamp minus the matched event's timestamp, e.g. 1500 - 1200
            // gives 300.
            final String message = this.val$appId + " " + this.val$stage + " cost time : " + (this.val$timestamp - appletEvent.getTimestamp());
            FinAppTrace.d("AppletPerformance", message);
        }
    }
    
    @Override
    public Object invoke(final Object argument) {
        this.logMatchingCost((AppletEvent)argument);
        return Unit.INSTANCE;
    }
}
