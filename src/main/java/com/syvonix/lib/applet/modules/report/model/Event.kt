package com.syvonix.lib.applet.modules.report.model

import com.syvonix.lib.applet.db.entity.ReportEvent
import com.syvonix.lib.applet.modules.common.gSon
import java.util.UUID

/**
 * An APM event of one applet version: when, which applet (id, version, sequence, gray release,
 * framework), which organisation and server it is reported to, and its payload.
 */
abstract class Event<P>(
    val eventType: String,
    val timestamp: Long,
    val appletId: String,
    val appletVersion: String,
    val appletSequence: Int,
    val isGrayVersion: Boolean,
    val frameworkVersion: String,
    val organId: String,
    val apiUrl: String,
    val payload: P
) {
    /**
     * Property names are the JSON keys that toReportEvent stores and toEvent reads back by name,
     * so renaming one loses it from stored events. Each toReportEvent call makes a new row id.
     * This text leaves out most fields.
     */
    override fun toString(): String = "Event(type=$eventType, appletId=$appletId, timestamp=$timestamp, payload=$payload)"
}

/** The stored form of an event: a fresh id, its server, type, time and the event as JSON. */
fun Event<*>.toReportEvent(): ReportEvent =
    ReportEvent(UUID.randomUUID().toString(), apiUrl, eventType, gSon.toJson(this), timestamp)

/**
 * Payload property names become the keys inside the stored payload JSON.
 */
data class AccessExceptionEventPayload(val url: String, val desc: String)
data class PageHideEventPayload(val pageId: String, val pagePath: String)
data class PageShowEventPayload(val pageId: String, val pagePath: String)
data class AppletStartEventPayload(val desc: String, val launchDuration: Long, val startType: String, val path: String)
data class AppletStartFailEventPayload(val desc: String)
data class AppletCloseEventPayload(val closeTime: Long, val openTime: Long, val path: String)
/**
 * Nested: an ApmMonitorEvent's JSON holds payload.payload, the applet's own string.
 */
data class ApmMonitorEventPayload(val eventName: String, val payload: String)

/**
 * The type strings below are stored as each event's eventType, so changing one makes new events
 * differ from stored ones.
 */
class AccessExceptionEvent(
    timestamp: Long, appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
    frameworkVersion: String, organId: String, apiUrl: String, payload: AccessExceptionEventPayload
) : Event<AccessExceptionEventPayload>("access_exception", timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, payload)

class PageHideEvent(
    timestamp: Long, appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
    frameworkVersion: String, organId: String, apiUrl: String, payload: PageHideEventPayload
) : Event<PageHideEventPayload>("page_hide", timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, payload)

class PageShowEvent(
    timestamp: Long, appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
    frameworkVersion: String, organId: String, apiUrl: String, payload: PageShowEventPayload
) : Event<PageShowEventPayload>("page_show", timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, payload)

class AppletStartEvent(
    timestamp: Long, appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
    frameworkVersion: String, organId: String, apiUrl: String, payload: AppletStartEventPayload
) : Event<AppletStartEventPayload>("applet_start", timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, payload)

class AppletStartFailEvent(
    timestamp: Long, appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
    frameworkVersion: String, organId: String, apiUrl: String, payload: AppletStartFailEventPayload
) : Event<AppletStartFailEventPayload>("applet_start_fail", timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, payload)

class AppletCloseEvent(
    timestamp: Long, appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
    frameworkVersion: String, organId: String, apiUrl: String, payload: AppletCloseEventPayload
) : Event<AppletCloseEventPayload>("applet_close", timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, payload)

/** An applet's own APM event (reportApmMonitor): of the applet's type, with its name and payload JSON. */
class ApmMonitorEvent(
    eventType: String, timestamp: Long, appletId: String, appletVersion: String, appletSequence: Int, isGrayVersion: Boolean,
    frameworkVersion: String, organId: String, apiUrl: String, payload: ApmMonitorEventPayload
) : Event<ApmMonitorEventPayload>(eventType, timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, payload)
