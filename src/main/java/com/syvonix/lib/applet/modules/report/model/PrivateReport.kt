package com.syvonix.lib.applet.modules.report.model

import com.google.gson.JsonObject
import com.syvonix.lib.applet.db.entity.ReportEvent
import com.syvonix.lib.applet.modules.common.gSon

/** The host app of a private APM report. */
data class AppInfo(
    val appName: String,
    val appVersion: String,
    val channel: String,
    val sdkKey: String,
    val sdkVersion: String,
    val sdkFingerprint: String
)

/** The device of a private APM report. */
data class DeviceInfo(
    val deviceId: String,
    val os: String,
    val osVersion: String,
    val manufacturer: String,
    val model: String,
    val resolution: String
)

/** One private APM report: app, device, the events and the host's extra fields. */
data class PrivateReportRecord(
    val appInfo: AppInfo,
    val deviceInfo: DeviceInfo,
    val events: List<Event<Any>>,
    val time: Long,
    val extendInfo: Map<String, Any>
)

/** The report settings the server gives: whether, how many, how often and which events. */
data class ReportConfigCache(
    val reportable: Boolean,
    val reportCountThreshold: Int,
    val reportInterval: Int,
    val reportMsgSizeThreshold: Int,
    val reportMsgTypes: List<String>,
    val cacheTime: Long
) {
    fun toJson(): String = gSon.toJson(this)

    companion object {
        // Null, blank or malformed JSON all give null, never an exception.
        fun fromJson(json: String?): ReportConfigCache? = if (json.isNullOrBlank()) null else try {
            gSon.fromJson(json, ReportConfigCache::class.java)
        } catch (e: Exception) {
            null
        }
    }
}

/** A stored event read back for sending, its payload as the JSON it was stored with. */
class StoredEvent(
    eventType: String, timestamp: Long, appletId: String, appletVersion: String, appletSequence: Int,
    isGrayVersion: Boolean, frameworkVersion: String, organId: String, apiUrl: String, payload: Any
) : Event<Any>(eventType, timestamp, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, payload)

/** The event a stored ReportEvent holds (stored by toReportEvent). */
fun ReportEvent.toEvent(): Event<Any> {
    /**
     * Null or empty stored JSON reads as an empty object, so every field falls back below.
     */
    val json = gSon.fromJson(payload, JsonObject::class.java) ?: JsonObject()
    /**
     * Missing or non-primitive values read as empty strings.
     */
    fun text(name: String) = json.get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    /**
     * eventType, timestamp and apiUrl come from the ReportEvent itself, not from the JSON. A
     * missing sequence reads as -1 and a missing gray flag as false.
     */
    return StoredEvent(
        eventType.orEmpty(), timestamp, text("appletId"), text("appletVersion"),
        json.get("appletSequence")?.asInt ?: -1, json.get("isGrayVersion")?.asBoolean ?: false,
        text("frameworkVersion"), text("organId"), apiUrl.orEmpty(), json.get("payload") ?: JsonObject()
    )
}
