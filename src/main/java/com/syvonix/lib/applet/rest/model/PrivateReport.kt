package com.syvonix.lib.applet.rest.model

import com.syvonix.lib.applet.modules.report.model.PrivateReportRecord

/** The device part of a private APM report request. */
data class PrivateReportExp(val deviceId: String)

/** A signed private APM report. */
class PrivateReportReq(val record: PrivateReportRecord, val exp: PrivateReportExp) : SignedReq() {
    /**
     * Lists only record and exp, so the uuid, timestamp and sign that SignedReq adds stay out of
     * logs.
     */
    override fun toString(): String = "PrivateReportReq(record=$record, exp=$exp)"
}

/** The report settings as the server sends them (interval in seconds, size in KB). */
data class ReportConfig(
    val reportable: Boolean?,
    val reportCountThreshold: Int?,
    val reportInterval: Int?,
    val reportMsgSizeThreshold: Int?,
    val reportMsgTypes: List<String>?
)
