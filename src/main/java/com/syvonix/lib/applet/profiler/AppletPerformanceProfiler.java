package com.syvonix.lib.applet.profiler;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.main.event.AppletEvent;
import com.syvonix.lib.applet.display.CollectionUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Metadata(bv = { 1, 0, 3 }, d1 = { "\u0000@\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\u0002\u0010!\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u0002\n\u0002\b\u0004\n\u0002\u0010 \n\u0002\b\u0002\n\u0002\u0010\t\n\u0002\b\u0003\u0018\u0000 \u001c2\u00020\u0001:\u0001\u001cB\u0005¢\u0006\u0002\u0010\u0002J\u000e\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u0007J\u0016\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u00072\u0006\u0010\u0014\u001a\u00020\u0005J8\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0015\u001a\u00020\u00052\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00070\u00172\b\u0010\u0018\u001a\u0004\u0018\u00010\u00052\u0006\u0010\u0019\u001a\u00020\u001a2\u0006\u0010\u001b\u001a\u00020\u0005H\u0002R/\u0010\u0003\u001a\u0016\u0012\u0004\u0012\u00020\u0005\u0012\f\u0012\n\u0012\u0004\u0012\u00020\u0007\u0018\u00010\u00060\u00048BX\u0082\u0084\u0002¢\u0006\f\n\u0004\b\n\u0010\u000b\u001a\u0004\b\b\u0010\tR\u001b\u0010\f\u001a\u00020\r8BX\u0082\u0084\u0002¢\u0006\f\n\u0004\b\u0010\u0010\u000b\u001a\u0004\b\u000e\u0010\u000f¨\u0006\u001d"}, d2 = { "Lcom/syvonix/lib/applet/modules/profiler/FinAppletPerformanceProfiler;", "", "()V", "appletEvents", "Ljava/util/HashMap;", "", "", "Lcom/syvonix/lib/applet/main/event/AppletEvent;", "getAppletEvents", "()Ljava/util/HashMap;", "appletEvents$delegate", "Lkotlin/Lazy;", "format", "Ljava/text/SimpleDateFormat;", "getFormat", "()Ljava/text/SimpleDateFormat;", "format$delegate", "trace", "", "appletEvent", "packName", "appId", "events", "", "lastEvent", "timestamp", "", "stage", "Companion", "finapplet_release"}, k = 1, mv = { 1, 1, 16 })
public final class AppletPerformanceProfiler {
    static final KProperty[] $$delegatedProperties = { Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppletPerformanceProfiler.class), "appletEvents", "getAppletEvents()Ljava/util/HashMap;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppletPerformanceProfiler.class), "format", "getFormat()Ljava/text/SimpleDateFormat;")) };
    private final Lazy appletEventsLazy;
    private final Lazy formatLazy;
    
    static {
        new Companion(null);
    }
    
    public AppletPerformanceProfiler() {
        this.appletEventsLazy = LazyKt.lazy(EventsMapInitializer.INSTANCE);
        this.formatLazy = LazyKt.lazy(DateFormatInitializer.INSTANCE);
    }
    
    private final void logStageCost(final String appId, final List<AppletEvent> events, final String lastEvent, final long timestamp, final String stage) {
        if (lastEvent == null || StringsKt.isBlank(lastEvent)) {
            final StringBuilder message = new StringBuilder().append(appId).append(' ').append(stage).append(" cost time : ");
            long lastTimestamp = 0L;
            final AppletEvent latestEvent = CollectionsKt.lastOrNull(events);
            if (latestEvent != null) {
                lastTimestamp = latestEvent.getTimestamp();
            }
            FinAppTrace.d("AppletPerformance", message.append(timestamp - lastTimestamp).toString());
        }
        else {
            CollectionUtils.forEachCopy(events, new StageCostLogger(lastEvent, appId, stage, timestamp));
        }
    }
    
    private final HashMap<String, List<AppletEvent>> getAppletEvents() {
        final Lazy appletEventsLazy = this.appletEventsLazy;
        final KProperty property = AppletPerformanceProfiler.$$delegatedProperties[0];
        return (HashMap<String, List<AppletEvent>>)appletEventsLazy.getValue();
    }
    
    private final SimpleDateFormat getFormat() {
        final Lazy formatLazy = this.formatLazy;
        final KProperty property = AppletPerformanceProfiler.$$delegatedProperties[1];
        return (SimpleDateFormat)formatLazy.getValue();
    }
    
    public final void recordEvent(@NotNull final AppletEvent appletEvent) {
        Intrinsics.checkParameterIsNotNull(appletEvent, "appletEvent");
        final String appId = appletEvent.getAppId();
        List<AppletEvent> events = this.getAppletEvents().get(appId);
        if (events == null) {
            events = new ArrayList<AppletEvent>();
            this.getAppletEvents().put(appId, events);
        }
        final long timestamp = appletEvent.getTimestamp();
        switch (appletEvent.getEventType()) {
            case "success": {
                this.logStageCost(appId, events, "on_service_ready", timestamp, "success");
                this.logStageCost(appId, events, "start", timestamp, "all");
                events.add(appletEvent);
                return;
            }
            case "start": {
                events.clear();
                events.add(appletEvent);
                final StringBuilder message = new StringBuilder().append("Start applet ").append(appId).append(" ");
                FinAppTrace.d("AppletPerformance", message.append(this.getFormat().format((Object)System.currentTimeMillis())).toString());
                return;
            }
            case "failure": {
                this.logStageCost(appId, events, null, timestamp, "failure");
                this.logStageCost(appId, events, "start", timestamp, "all");
                events.add(appletEvent);
                return;
            }
            case "on_service_ready": {
                this.logStageCost(appId, events, "load_service_start", timestamp, "service_ready");
                events.add(appletEvent);
                return;
            }
            case "launch_applet_start": {
                this.logStageCost(appId, events, "start", timestamp, "start");
                events.add(appletEvent);
                return;
            }
            case "launch_applet_done": {
                this.logStageCost(appId, events, "launch_applet_start", timestamp, "launch");
                events.add(appletEvent);
                return;
            }
            case "unzip_applet_done": {
                this.logStageCost(appId, events, "unzip_applet_start", timestamp, "unzip_applet");
                events.add(appletEvent);
                return;
            }
            case "unzip_framework_done": {
                this.logStageCost(appId, events, "unzip_framework_start", timestamp, "unzip_framework");
                events.add(appletEvent);
                return;
            }
            case "download_applet_done": {
                this.logStageCost(appId, events, "download_applet_start", timestamp, "download_applet");
                events.add(appletEvent);
                return;
            }
            case "download_framework_done": {
                this.logStageCost(appId, events, "download_framework_start", timestamp, "download_framework");
                events.add(appletEvent);
                return;
            }
            case "get_applet_info_done": {
                this.logStageCost(appId, events, "get_applet_info_start", timestamp, "get_applet_info");
                events.add(appletEvent);
                return;
            }
            case "get_framework_info_done": {
                this.logStageCost(appId, events, "get_framework_info_start", timestamp, "get_framework_info");
                events.add(appletEvent);
                return;
            }
            default: {
                break;
            }
        }
        events.add(appletEvent);
    }
    
    public final void recordSubPackageEvent(@NotNull final AppletEvent appletEvent, @NotNull final String packName) {
        Intrinsics.checkParameterIsNotNull(appletEvent, "appletEvent");
        Intrinsics.checkParameterIsNotNull(packName, "packName");
        final String appId = appletEvent.getAppId();
        List<AppletEvent> events = this.getAppletEvents().get(appId);
        if (events == null) {
            events = new ArrayList<AppletEvent>();
            this.getAppletEvents().put(appId, events);
        }
        final String eventType = appletEvent.getEventType();
        final StringBuilder sb = new StringBuilder();
        sb.append(eventType);
        sb.append("_");
        sb.append(packName);
        final String packEventType = sb.toString();
        final long timestamp = appletEvent.getTimestamp();
        switch (eventType.hashCode()) {
            case -2128375567: {
                if (eventType.equals("unzip_sub_package_done")) {
                    final StringBuilder startBuilder = new StringBuilder();
                    startBuilder.append("unzip_sub_package_start_");
                    startBuilder.append(packName);
                    final String startEvent = startBuilder.toString();
                    final String stage = "unzip_package_" + packName;
                    this.logStageCost(appId, events, startEvent, timestamp, stage);
                    events.add(new AppletEvent(appId, packEventType, timestamp));
                    break;
                }
                break;
            }
            case -2033913263: {
                if (eventType.equals("download_sub_package_done")) {
                    final StringBuilder startBuilder = new StringBuilder();
                    startBuilder.append("download_sub_package_start_");
                    startBuilder.append(packName);
                    final String startEvent = startBuilder.toString();
                    final String stage = "download_package_" + packName;
                    this.logStageCost(appId, events, startEvent, timestamp, stage);
                    events.add(new AppletEvent(appId, packEventType, timestamp));
                    break;
                }
                break;
            }
            case -1541143341: {
                if (eventType.equals("unzip_sub_package_start")) {
                    events.add(new AppletEvent(appId, packEventType, timestamp));
                    break;
                }
                break;
            }
            case 1387188083: {
                if (eventType.equals("download_sub_package_start")) {
                    events.add(new AppletEvent(appId, packEventType, timestamp));
                    break;
                }
                break;
            }
        }
    }
    
    public static final class Companion
    {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
