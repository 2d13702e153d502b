package com.syvonix.lib.applet.modules.report;

import com.syvonix.lib.applet.db.entity.ReportEvent;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Records an applet's APM events (starts, start failures, closes, page shows and hides, access
 * exceptions) for reporting to its store's server, and hands back the stored ones.
 */
public interface IEventRecorder {

    /** A receiver of recorded events. */
    interface ICallback {
    }

    <T extends ICallback> void addCallback(@NotNull T callback);

    /**
     * Each record method takes the fields of the matching Event class: the applet's id, version,
     * sequence, gray flag, framework, organisation and apiUrl, then that event's own values.
     */
    void recordAccessExceptionEvent(@NotNull String appletId, @NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @NotNull String frameworkVersion, @NotNull String organId, @NotNull String apiUrl, @NotNull String url, @NotNull String desc, long timestamp);

    void recordPageHideEvent(@NotNull String appletId, @NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @NotNull String frameworkVersion, @NotNull String organId, @NotNull String apiUrl, @NotNull String pageId, @NotNull String pagePath, long timestamp);

    void recordPageShowEvent(@NotNull String appletId, @NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @NotNull String frameworkVersion, @NotNull String organId, @NotNull String apiUrl, @NotNull String pageId, @NotNull String pagePath, long timestamp);

    void recordAppletStartEvent(@NotNull String appletId, @NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @NotNull String frameworkVersion, @NotNull String organId, @NotNull String apiUrl, long launchDuration, @NotNull String desc, long timestamp, @NotNull String startType, @NotNull String path);

    void recordAppletStartFailEvent(@NotNull String appletId, @NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @NotNull String frameworkVersion, @NotNull String organId, @NotNull String apiUrl, @NotNull String desc, long timestamp);

    void recordAppletCloseEvent(@NotNull String appletId, @NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @NotNull String frameworkVersion, @NotNull String organId, @NotNull String apiUrl, long timestamp, long openTime, long closeTime, @NotNull String path);

    /**
     * eventType is free-form here, as in ApmMonitorEvent; payload is the applet's JSON string.
     */
    void recordApmMonitorEvent(@NotNull String appletId, @NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @NotNull String frameworkVersion, @NotNull String organId, @NotNull String apiUrl, @NotNull String eventType, @NotNull String eventName, long timestamp, @NotNull String payload);

    void recordSandboxCrashEvent(@NotNull String appletId, @NotNull String appletVersion, int appletSequence, boolean isGrayVersion, @NotNull String frameworkVersion, @NotNull String organId, @NotNull String apiUrl, @NotNull String desc, long timestamp);

    /**
     * Stored events belong to one API server; loading and deleting both name the server.
     */
    List<ReportEvent> loadStoreEvents(@NotNull String apiServer, int limit);

    void delete(@NotNull String apiServer, @NotNull List<? extends ReportEvent> events);
}
