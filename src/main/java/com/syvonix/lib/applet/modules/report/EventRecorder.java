package com.syvonix.lib.applet.modules.report;

import android.app.Application;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.db.entity.ReportEvent;
import com.syvonix.lib.applet.db.filestore.StoreManager;
import com.syvonix.lib.applet.modules.report.model.AccessExceptionEvent;
import com.syvonix.lib.applet.modules.report.model.AccessExceptionEventPayload;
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

import h.c0;
import h.c3.v.a;
import h.c3.v.l_2;
import h.c3.w.f1;
import h.c3.w.k0;
import h.c3.w.k1;
import h.d0;
import h.h0;
import h.h3.o;
import h.k2;
import h.s2.w;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@h0(bv = {1, 0, 3}, d1 = "\0`\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010#\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u000e\n\0\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u000b\n\u0002\b\u0006\n\u0002\u0010\t\n\u0002\b\u0015\u0018\0 A2\u00020\u0001:\u0002@AB\u0005\u00a2\u0006\u0002\u0010\u0002J\u001f\u0010\u000e\u001a\u00020\u000f\"\b\b\0\u0010\u0010*\u00020\u00112\u0006\u0010\u0012\u001a\u0002H\u0010H\u0016\u00a2\u0006\u0002\u0010\u0013J\u001e\u0010\u0014\u001a\u00020\u000f2\u0006\u0010\u0015\u001a\u00020\u00162\f\u0010\u0017\u001a\b\u0012\u0004\u0012\u00020\u00190\u0018H\u0016J \u0010\u001a\u001a\n\u0012\u0004\u0012\u00020\u0019\u0018\u00010\u00182\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u001b\u001a\u00020\u001cH\u0016J\u001c\u0010\u001d\u001a\u00020\u000f\"\u0004\b\0\u0010\u001e2\f\u0010\u001f\u001a\b\u0012\u0004\u0012\u0002H\u001e0 H\u0002JX\u0010!\u001a\u00020\u000f2\u0006\u0010\"\u001a\u00020\u00162\u0006\u0010#\u001a\u00020\u00162\u0006\u0010$\u001a\u00020\u001c2\u0006\u0010%\u001a\u00020&2\u0006\u0010'\u001a\u00020\u00162\u0006\u0010(\u001a\u00020\u00162\u0006\u0010)\u001a\u00020\u00162\u0006\u0010*\u001a\u00020\u00162\u0006\u0010+\u001a\u00020\u00162\u0006\u0010,\u001a\u00020-H\u0016J`\u0010.\u001a\u00020\u000f2\u0006\u0010\"\u001a\u00020\u00162\u0006\u0010#\u001a\u00020\u00162\u0006\u0010$\u001a\u00020\u001c2\u0006\u0010%\u001a\u00020&2\u0006\u0010'\u001a\u00020\u00162\u0006\u0010(\u001a\u00020\u00162\u0006\u0010)\u001a\u00020\u00162\u0006\u0010/\u001a\u00020\u00162\u0006\u00100\u001a\u00020\u00162\u0006\u0010,\u001a\u00020-2\u0006\u00101\u001a\u00020\u0016H\u0016J`\u00102\u001a\u00020\u000f2\u0006\u0010\"\u001a\u00020\u00162\u0006\u0010#\u001a\u00020\u00162\u0006\u0010$\u001a\u00020\u001c2\u0006\u0010%\u001a\u00020&2\u0006\u0010'\u001a\u00020\u00162\u0006\u0010(\u001a\u00020\u00162\u0006\u0010)\u001a\u00020\u00162\u0006\u0010,\u001a\u00020-2\u0006\u00103\u001a\u00020-2\u0006\u00104\u001a\u00020-2\u0006\u00105\u001a\u00020\u0016H\u0016Jh\u00106\u001a\u00020\u000f2\u0006\u0010\"\u001a\u00020\u00162\u0006\u0010#\u001a\u00020\u00162\u0006\u0010$\u001a\u00020\u001c2\u0006\u0010%\u001a\u00020&2\u0006\u0010'\u001a\u00020\u00162\u0006\u0010(\u001a\u00020\u00162\u0006\u0010)\u001a\u00020\u00162\u0006\u00107\u001a\u00020-2\u0006\u0010+\u001a\u00020\u00162\u0006\u0010,\u001a\u00020-2\u0006\u00108\u001a\u00020\u00162\u0006\u00105\u001a\u00020\u0016H\u0016JP\u00109\u001a\u00020\u000f2\u0006\u0010\"\u001a\u00020\u00162\u0006\u0010#\u001a\u00020\u00162\u0006\u0010$\u001a\u00020\u001c2\u0006\u0010%\u001a\u00020&2\u0006\u0010'\u001a\u00020\u00162\u0006\u0010(\u001a\u00020\u00162\u0006\u0010)\u001a\u00020\u00162\u0006\u0010+\u001a\u00020\u00162\u0006\u0010,\u001a\u00020-H\u0016JX\u0010:\u001a\u00020\u000f2\u0006\u0010\"\u001a\u00020\u00162\u0006\u0010#\u001a\u00020\u00162\u0006\u0010$\u001a\u00020\u001c2\u0006\u0010%\u001a\u00020&2\u0006\u0010'\u001a\u00020\u00162\u0006\u0010(\u001a\u00020\u00162\u0006\u0010)\u001a\u00020\u00162\u0006\u0010;\u001a\u00020\u00162\u0006\u0010<\u001a\u00020\u00162\u0006\u0010,\u001a\u00020-H\u0016JX\u0010=\u001a\u00020\u000f2\u0006\u0010\"\u001a\u00020\u00162\u0006\u0010#\u001a\u00020\u00162\u0006\u0010$\u001a\u00020\u001c2\u0006\u0010%\u001a\u00020&2\u0006\u0010'\u001a\u00020\u00162\u0006\u0010(\u001a\u00020\u00162\u0006\u0010)\u001a\u00020\u00162\u0006\u0010;\u001a\u00020\u00162\u0006\u0010<\u001a\u00020\u00162\u0006\u0010,\u001a\u00020-H\u0016J\u0010\u0010>\u001a\u00020\u000f2\u0006\u0010\u001f\u001a\u00020\u0019H\u0002JP\u0010?\u001a\u00020\u000f2\u0006\u0010\"\u001a\u00020\u00162\u0006\u0010#\u001a\u00020\u00162\u0006\u0010$\u001a\u00020\u001c2\u0006\u0010%\u001a\u00020&2\u0006\u0010'\u001a\u00020\u00162\u0006\u0010(\u001a\u00020\u00162\u0006\u0010)\u001a\u00020\u00162\u0006\u0010+\u001a\u00020\u00162\u0006\u0010,\u001a\u00020-H\u0016R!\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00050\u00048BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\b\u0010\t\u001a\u0004\b\u0006\u0010\u0007R\u0014\u0010\n\u001a\u00020\u000b8BX\u0082\u0004\u00a2\u0006\u0006\u001a\u0004\b\f\u0010\r\u00a8\u0006B", d2 = {"Lcom/syvonix/lib/applet/modules/report/EventRecorder;", "Lcom/syvonix/lib/applet/modules/report/IEventRecorder;", "()V", "callbacks", "", "Lcom/syvonix/lib/applet/modules/report/EventRecorder$Callback;", "getCallbacks", "()Ljava/util/Set;", "callbacks$delegate", "Lkotlin/Lazy;", "storeManager", "Lcom/syvonix/lib/applet/db/filestore/StoreManager;", "getStoreManager", "()Lcom/syvonix/lib/applet/db/filestore/StoreManager;", "addCallback", "", "T", "Lcom/syvonix/lib/applet/modules/report/IEventRecorder$ICallback;", "callback", "(Lcom/syvonix/lib/applet/modules/report/IEventRecorder$ICallback;)V", "delete", "apiServer", "", "events", "", "Lcom/syvonix/lib/applet/db/entity/ReportEvent;", "loadStoreEvents", "limit", "", "record", "Payload", "event", "Lcom/syvonix/lib/applet/modules/report/model/Event;", "recordAccessExceptionEvent", "appletId", "appletVersion", "appletSequence", "isGrayVersion", "", "frameworkVersion", "organId", "apiUrl", "url", "desc", "timestamp", "", "recordApmMonitorEvent", "eventType", "eventName", "payload", "recordAppletCloseEvent", "openTime", "closeTime", "path", "recordAppletStartEvent", "launchDuration", "startType", "recordAppletStartFailEvent", "recordPageHideEvent", "pageId", "pagePath", "recordPageShowEvent", "recordReportEvent", "recordSandboxCrashEvent", "Callback", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class EventRecorder implements IEventRecorder {
    private static final String TAG = "EventRecorder";
    static final o[] delegatedProperties = {k1.a(new f1(k1.b(EventRecorder.class), "callbacks", "getCallbacks()Ljava/util/Set;"))};
    private final c0 callbacksDelegate = d0.a(new a<Set<Callback>>() {
        @Override
        @k.g.a.d_2
        public final Set<EventRecorder.Callback> invoke() {
            return new LinkedHashSet<>();
        }
    });

    private final StoreManager getStoreManager() {
        StoreManager.Companion companion = StoreManager.Companion;
        FinAppClient finAppClient = FinAppClient.INSTANCE;
        Application application = finAppClient.getApplication$finapplet_release();
        if (application == null) {
            k0.f();
        }
        return companion.getInstance(application);
    }

    private final void persistReportEvent(ReportEvent reportEvent) {
        FinAppTrace.d(TAG, "recordReportEvent : " + reportEvent);
        StoreManager storeManager = getStoreManager();
        String apiUrl = reportEvent.getApiUrl();
        k0.a((Object) apiUrl, "event.apiUrl");
        storeManager.getReportEventStore(apiUrl).save(reportEvent);
        for (Callback callback : getCallbacks()) {
            callback.onEvent(reportEvent);
        }
    }

    @Override
    @k.g.a.e_2
    public List<ReportEvent> loadStoreEvents(@k.g.a.d_2 String apiServer, int limit) {
        k0.f(apiServer, "apiServer");
        List<ReportEvent> storedEvents = getStoreManager().getReportEventStore(apiServer).loadAll();
        if (storedEvents != null) {
            return w.f((Iterable) storedEvents, limit);
        }
        return null;
    }

    @Override
    public void delete(@k.g.a.d_2 String apiServer, @k.g.a.d_2 List<? extends ReportEvent> events) {
        k0.f(apiServer, "apiServer");
        k0.f(events, "events");
        getStoreManager().getReportEventStore(apiServer).delete(events);
    }

    private final Set<Callback> getCallbacks() {
        c0 delegate = this.callbacksDelegate;
        o property = delegatedProperties[0];
        return (Set) delegate.getValue();
    }

    @Override
    public <T extends IEventRecorder.ICallback> void addCallback(@k.g.a.d_2 T callback) {
        k0.f(callback, "callback");
        if (callback instanceof Callback) {
            getCallbacks().add((Callback) callback);
        }
    }

    @Override
    public void recordAccessExceptionEvent(@k.g.a.d_2 String appletId, @k.g.a.d_2 String appletVersion, int appletSequence, boolean isGrayVersion, @k.g.a.d_2 String frameworkVersion, @k.g.a.d_2 String organId, @k.g.a.d_2 String apiUrl, @k.g.a.d_2 String url, @k.g.a.d_2 String desc, long timestamp) {
        k0.f(appletId, "appletId");
        k0.f(appletVersion, "appletVersion");
        k0.f(frameworkVersion, "frameworkVersion");
        k0.f(organId, "organId");
        k0.f(apiUrl, "apiUrl");
        k0.f(url, "url");
        k0.f(desc, "desc");
        dispatchEvent(new AccessExceptionEvent(timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, new AccessExceptionEventPayload(url, desc)));
    }

    @Override
    public void recordPageHideEvent(@k.g.a.d_2 String appletId, @k.g.a.d_2 String appletVersion, int appletSequence, boolean isGrayVersion, @k.g.a.d_2 String frameworkVersion, @k.g.a.d_2 String organId, @k.g.a.d_2 String apiUrl, @k.g.a.d_2 String pageId, @k.g.a.d_2 String pagePath, long timestamp) {
        k0.f(appletId, "appletId");
        k0.f(appletVersion, "appletVersion");
        k0.f(frameworkVersion, "frameworkVersion");
        k0.f(organId, "organId");
        k0.f(apiUrl, "apiUrl");
        k0.f(pageId, "pageId");
        k0.f(pagePath, "pagePath");
        dispatchEvent(new PageHideEvent(timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, new PageHideEventPayload(pageId, pagePath)));
    }

    @Override
    public void recordPageShowEvent(@k.g.a.d_2 String appletId, @k.g.a.d_2 String appletVersion, int appletSequence, boolean isGrayVersion, @k.g.a.d_2 String frameworkVersion, @k.g.a.d_2 String organId, @k.g.a.d_2 String apiUrl, @k.g.a.d_2 String pageId, @k.g.a.d_2 String pagePath, long timestamp) {
        k0.f(appletId, "appletId");
        k0.f(appletVersion, "appletVersion");
        k0.f(frameworkVersion, "frameworkVersion");
        k0.f(organId, "organId");
        k0.f(apiUrl, "apiUrl");
        k0.f(pageId, "pageId");
        k0.f(pagePath, "pagePath");
        dispatchEvent(new PageShowEvent(timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, new PageShowEventPayload(pageId, pagePath)));
    }

    @Override
    public void recordAppletStartEvent(@k.g.a.d_2 String appletId, @k.g.a.d_2 String appletVersion, int appletSequence, boolean isGrayVersion, @k.g.a.d_2 String frameworkVersion, @k.g.a.d_2 String organId, @k.g.a.d_2 String apiUrl, long launchDuration, @k.g.a.d_2 String desc, long timestamp, @k.g.a.d_2 String startType, @k.g.a.d_2 String path) {
        k0.f(appletId, "appletId");
        k0.f(appletVersion, "appletVersion");
        k0.f(frameworkVersion, "frameworkVersion");
        k0.f(organId, "organId");
        k0.f(apiUrl, "apiUrl");
        k0.f(desc, "desc");
        k0.f(startType, "startType");
        k0.f(path, "path");
        dispatchEvent(new AppletStartEvent(timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, new AppletStartEventPayload(desc, launchDuration, startType, path)));
    }

    @Override
    public void recordAppletStartFailEvent(@k.g.a.d_2 String appletId, @k.g.a.d_2 String appletVersion, int appletSequence, boolean isGrayVersion, @k.g.a.d_2 String frameworkVersion, @k.g.a.d_2 String organId, @k.g.a.d_2 String apiUrl, @k.g.a.d_2 String desc, long timestamp) {
        k0.f(appletId, "appletId");
        k0.f(appletVersion, "appletVersion");
        k0.f(frameworkVersion, "frameworkVersion");
        k0.f(organId, "organId");
        k0.f(apiUrl, "apiUrl");
        k0.f(desc, "desc");
        dispatchEvent(new AppletStartFailEvent(timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, new AppletStartFailEventPayload(desc)));
    }

    @Override
    public void recordAppletCloseEvent(@k.g.a.d_2 String appletId, @k.g.a.d_2 String appletVersion, int appletSequence, boolean isGrayVersion, @k.g.a.d_2 String frameworkVersion, @k.g.a.d_2 String organId, @k.g.a.d_2 String apiUrl, long timestamp, long openTime, long closeTime, @k.g.a.d_2 String path) {
        k0.f(appletId, "appletId");
        k0.f(appletVersion, "appletVersion");
        k0.f(frameworkVersion, "frameworkVersion");
        k0.f(organId, "organId");
        k0.f(apiUrl, "apiUrl");
        k0.f(path, "path");
        dispatchEvent(new AppletCloseEvent(timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, new AppletCloseEventPayload(closeTime, openTime, path)));
    }

    @Override
    public void recordApmMonitorEvent(@k.g.a.d_2 String appletId, @k.g.a.d_2 String appletVersion, int appletSequence, boolean isGrayVersion, @k.g.a.d_2 String frameworkVersion, @k.g.a.d_2 String organId, @k.g.a.d_2 String apiUrl, @k.g.a.d_2 String eventType, @k.g.a.d_2 String eventName, long timestamp, @k.g.a.d_2 String payload) {
        k0.f(appletId, "appletId");
        k0.f(appletVersion, "appletVersion");
        k0.f(frameworkVersion, "frameworkVersion");
        k0.f(organId, "organId");
        k0.f(apiUrl, "apiUrl");
        k0.f(eventType, "eventType");
        k0.f(eventName, "eventName");
        k0.f(payload, "payload");
    }

    @Override
    public void recordSandboxCrashEvent(@k.g.a.d_2 String appletId, @k.g.a.d_2 String appletVersion, int appletSequence, boolean isGrayVersion, @k.g.a.d_2 String frameworkVersion, @k.g.a.d_2 String organId, @k.g.a.d_2 String apiUrl, @k.g.a.d_2 String desc, long timestamp) {
        k0.f(appletId, "appletId");
        k0.f(appletVersion, "appletVersion");
        k0.f(frameworkVersion, "frameworkVersion");
        k0.f(organId, "organId");
        k0.f(apiUrl, "apiUrl");
        k0.f(desc, "desc");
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
            acceptingCallback.handleEvent(reportEvent, new l_2<Boolean, k2>() {
                @Override
                public k2 invoke(Boolean bool) {
                    invoke(bool.booleanValue());
                    return k2.a;
                }

                public final void invoke(boolean isValid) {
                    if (isValid) {
                        acceptingCallback.saveEvent(reportEvent, new l_2<Boolean, k2>() {
                            @Override
                            public k2 invoke(Boolean bool) {
                                invoke(bool.booleanValue());
                                return k2.a;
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

        public Companion(h.c3.w.w marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }

    public interface Callback extends IEventRecorder.ICallback {
        boolean acceptsEvent(@k.g.a.d_2 ReportEvent reportEvent);

        void handleEvent(@k.g.a.d_2 ReportEvent reportEvent, @k.g.a.d_2 l_2<? super Boolean, k2> onResult);

        void onEvent(@k.g.a.d_2 ReportEvent reportEvent);

        void saveEvent(@k.g.a.d_2 ReportEvent reportEvent, @k.g.a.d_2 l_2<? super Boolean, k2> onResult);
    }
}
