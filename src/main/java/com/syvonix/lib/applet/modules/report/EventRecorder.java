package com.syvonix.lib.applet.modules.report;

import android.app.Application;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.db.entity.ReportEvent;
import com.syvonix.lib.applet.db.filestore.StoreManager;
import com.syvonix.lib.applet.modules.report.model.AccessExceptionEvent;
import com.syvonix.lib.applet.modules.report.model.AccessExceptionEventPayload;
import com.syvonix.lib.applet.modules.report.model.ApmMonitorEvent;
import com.syvonix.lib.applet.modules.report.model.ApmMonitorEventPayload;
import com.syvonix.lib.applet.modules.report.model.AppletCloseEvent;
import com.syvonix.lib.applet.modules.report.model.AppletCloseEventPayload;
import com.syvonix.lib.applet.modules.report.model.AppletStartEvent;
import com.syvonix.lib.applet.modules.report.model.AppletStartEventPayload;
import com.syvonix.lib.applet.modules.report.model.AppletStartFailEvent;
import com.syvonix.lib.applet.modules.report.model.AppletStartFailEventPayload;
import com.syvonix.lib.applet.modules.report.model.Event;
import com.syvonix.lib.applet.modules.report.model.EventKt;
import com.syvonix.lib.applet.modules.report.model.PageHideEvent;
import com.syvonix.lib.applet.modules.report.model.PageHideEventPayload;
import com.syvonix.lib.applet.modules.report.model.PageShowEvent;
import com.syvonix.lib.applet.modules.report.model.PageShowEventPayload;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.reflect.KProperty;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class EventRecorder implements IEventRecorder {
    private static final String TAG = "EventRecorder";
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EventRecorder.class), "callbacks", "getCallbacks()Ljava/util/Set;"))};
    private final Lazy callbacksDelegate = LazyKt.lazy(new Function0<Set<Callback>>() {
        @Override
        @org.jetbrains.annotations.NotNull
        public final Set<EventRecorder.Callback> invoke() {
            return new LinkedHashSet<>();
        }
    });

    private final StoreManager getStoreManager() {
        StoreManager.Companion companion = StoreManager.Companion;
        FinAppClient finAppClient = FinAppClient.INSTANCE;
        Application application = finAppClient.getApplication();
        if (application == null) {
            Intrinsics.throwNpe();
        }
        return companion.getInstance(application);
    }

    private final void persistReportEvent(ReportEvent reportEvent) {
        FinAppTrace.d(TAG, "recordReportEvent : " + reportEvent);
        StoreManager storeManager = getStoreManager();
        String apiUrl = reportEvent.getApiUrl();
        Intrinsics.checkExpressionValueIsNotNull(apiUrl, "event.apiUrl");
        storeManager.getReportEventStore(apiUrl).save(reportEvent);
        for (Callback callback : getCallbacks()) {
            callback.onEvent(reportEvent);
        }
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public List<ReportEvent> loadStoreEvents(@org.jetbrains.annotations.NotNull String apiServer, int limit) {
        Intrinsics.checkParameterIsNotNull(apiServer, "apiServer");
        List<ReportEvent> storedEvents = getStoreManager().getReportEventStore(apiServer).loadAll();
        if (storedEvents != null) {
            return CollectionsKt.take((Iterable<ReportEvent>) storedEvents, limit);
        }
        return null;
    }

    @Override
    public void delete(@org.jetbrains.annotations.NotNull String apiServer, @org.jetbrains.annotations.NotNull List<? extends ReportEvent> events) {
        Intrinsics.checkParameterIsNotNull(apiServer, "apiServer");
        Intrinsics.checkParameterIsNotNull(events, "events");
        getStoreManager().getReportEventStore(apiServer).delete(events);
    }

    private final Set<Callback> getCallbacks() {
        Lazy delegate = this.callbacksDelegate;
        KProperty property = delegatedProperties[0];
        return (Set) delegate.getValue();
    }

    @Override
    public <T extends IEventRecorder.ICallback> void addCallback(@org.jetbrains.annotations.NotNull T callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        if (callback instanceof Callback) {
            getCallbacks().add((Callback) callback);
        }
    }

    @Override
    public void recordAccessExceptionEvent(@org.jetbrains.annotations.NotNull String appletId, @org.jetbrains.annotations.NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @org.jetbrains.annotations.NotNull String frameworkVersion, @org.jetbrains.annotations.NotNull String organId, @org.jetbrains.annotations.NotNull String apiUrl, @org.jetbrains.annotations.NotNull String url, @org.jetbrains.annotations.NotNull String desc, long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        dispatchEvent(new AccessExceptionEvent(timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, new AccessExceptionEventPayload(url, desc)));
    }

    @Override
    public void recordPageHideEvent(@org.jetbrains.annotations.NotNull String appletId, @org.jetbrains.annotations.NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @org.jetbrains.annotations.NotNull String frameworkVersion, @org.jetbrains.annotations.NotNull String organId, @org.jetbrains.annotations.NotNull String apiUrl, @org.jetbrains.annotations.NotNull String pageId, @org.jetbrains.annotations.NotNull String pagePath, long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(pageId, "pageId");
        Intrinsics.checkParameterIsNotNull(pagePath, "pagePath");
        dispatchEvent(new PageHideEvent(timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, new PageHideEventPayload(pageId, pagePath)));
    }

    @Override
    public void recordPageShowEvent(@org.jetbrains.annotations.NotNull String appletId, @org.jetbrains.annotations.NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @org.jetbrains.annotations.NotNull String frameworkVersion, @org.jetbrains.annotations.NotNull String organId, @org.jetbrains.annotations.NotNull String apiUrl, @org.jetbrains.annotations.NotNull String pageId, @org.jetbrains.annotations.NotNull String pagePath, long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(pageId, "pageId");
        Intrinsics.checkParameterIsNotNull(pagePath, "pagePath");
        dispatchEvent(new PageShowEvent(timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, new PageShowEventPayload(pageId, pagePath)));
    }

    @Override
    public void recordAppletStartEvent(@org.jetbrains.annotations.NotNull String appletId, @org.jetbrains.annotations.NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @org.jetbrains.annotations.NotNull String frameworkVersion, @org.jetbrains.annotations.NotNull String organId, @org.jetbrains.annotations.NotNull String apiUrl, long launchDuration, @org.jetbrains.annotations.NotNull String desc, long timestamp, @org.jetbrains.annotations.NotNull String startType, @org.jetbrains.annotations.NotNull String path) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        Intrinsics.checkParameterIsNotNull(startType, "startType");
        Intrinsics.checkParameterIsNotNull(path, "path");
        dispatchEvent(new AppletStartEvent(timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, new AppletStartEventPayload(desc, launchDuration, startType, path)));
    }

    @Override
    public void recordAppletStartFailEvent(@org.jetbrains.annotations.NotNull String appletId, @org.jetbrains.annotations.NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @org.jetbrains.annotations.NotNull String frameworkVersion, @org.jetbrains.annotations.NotNull String organId, @org.jetbrains.annotations.NotNull String apiUrl, @org.jetbrains.annotations.NotNull String desc, long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        dispatchEvent(new AppletStartFailEvent(timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, new AppletStartFailEventPayload(desc)));
    }

    @Override
    public void recordAppletCloseEvent(@org.jetbrains.annotations.NotNull String appletId, @org.jetbrains.annotations.NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @org.jetbrains.annotations.NotNull String frameworkVersion, @org.jetbrains.annotations.NotNull String organId, @org.jetbrains.annotations.NotNull String apiUrl, long timestamp, long openTime, long closeTime, @org.jetbrains.annotations.NotNull String path) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(path, "path");
        dispatchEvent(new AppletCloseEvent(timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, new AppletCloseEventPayload(closeTime, openTime, path)));
    }

    @Override
    public void recordApmMonitorEvent(@org.jetbrains.annotations.NotNull String appletId, @org.jetbrains.annotations.NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @org.jetbrains.annotations.NotNull String frameworkVersion, @org.jetbrains.annotations.NotNull String organId, @org.jetbrains.annotations.NotNull String apiUrl, @org.jetbrains.annotations.NotNull String eventType, @org.jetbrains.annotations.NotNull String eventName, long timestamp, @org.jetbrains.annotations.NotNull String payload) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        Intrinsics.checkParameterIsNotNull(payload, "payload");
        dispatchEvent(new ApmMonitorEvent(eventType, timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, new ApmMonitorEventPayload(eventName, payload)));
    }

    @Override
    public void recordSandboxCrashEvent(@org.jetbrains.annotations.NotNull String appletId, @org.jetbrains.annotations.NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @org.jetbrains.annotations.NotNull String frameworkVersion, @org.jetbrains.annotations.NotNull String organId, @org.jetbrains.annotations.NotNull String apiUrl, @org.jetbrains.annotations.NotNull String desc, long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
    }

    private final <Payload> void dispatchEvent(final Event<Payload> event) {
        FinAppTrace.d(TAG, "record " + event);
        if (getCallbacks().isEmpty()) {
            FinAppTrace.d(TAG, "record callbacks is empty");
            return;
        }
        final ReportEvent reportEvent = EventKt.toReportEvent(event);
        // Only the first callback that accepts the event handles it
        Iterator<Callback> it = getCallbacks().iterator();
        Callback candidate;
        while (true) {
            if (it.hasNext()) {
                candidate = it.next();
                if (candidate.acceptsEvent(reportEvent)) {
                    break;
                }
            } else {
                candidate = null;
                break;
            }
        }
        final Callback acceptingCallback = candidate;
        if (acceptingCallback != null) {
            acceptingCallback.handleEvent(reportEvent, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean bool) {
                    invoke(bool.booleanValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(boolean isValid) {
                    if (isValid) {
                        acceptingCallback.saveEvent(reportEvent, new Function1<Boolean, Unit>() {
                            @Override
                            public Unit invoke(Boolean bool) {
                                invoke(bool.booleanValue());
                                return Unit.INSTANCE;
                            }

                            public final void invoke(boolean saved) {
                                // Keep the event in the local store when the callback did not take it
                                if (!saved) {
                                    EventRecorder.this.persistReportEvent(reportEvent);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }

    public interface Callback extends IEventRecorder.ICallback {
        boolean acceptsEvent(@org.jetbrains.annotations.NotNull ReportEvent reportEvent);

        void handleEvent(@org.jetbrains.annotations.NotNull ReportEvent reportEvent, @org.jetbrains.annotations.NotNull Function1<? super Boolean, Unit> onResult);

        void onEvent(@org.jetbrains.annotations.NotNull ReportEvent reportEvent);

        void saveEvent(@org.jetbrains.annotations.NotNull ReportEvent reportEvent, @org.jetbrains.annotations.NotNull Function1<? super Boolean, Unit> onResult);
    }
}
