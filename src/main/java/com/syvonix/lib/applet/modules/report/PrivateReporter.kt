/*
 * Sends analytics events recorded by the shared eventRecorder to the API server of one
 * AppletStore, signing each request with the store's SDK secret. The recorder calls back through
 * EventRecorder.Callback. saveEvent decides whether an event type is kept, handleEvent sends an
 * oversized single event at once, and onEvent runs checkReport, which sends a stored batch once
 * the count or time threshold is met. Every send goes through ReportConfigManager's cached config
 * (reportable flag, thresholds). Each send waits a random delay, then allows one retry 30 seconds
 * after a failure. lastReportTime is persisted per server and shared by the batch path.
 */
package com.syvonix.lib.applet.modules.report

import android.annotation.SuppressLint
import android.app.Application
import android.os.AsyncTask
import android.os.Build
import android.os.SystemClock
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppTrace
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.syvonix.lib.applet.db.entity.ReportEvent
import com.syvonix.lib.applet.modules.ext.orZero
import com.syvonix.lib.applet.modules.ext.screenHeight
import com.syvonix.lib.applet.modules.ext.screenWidth
import com.syvonix.lib.applet.modules.common.DeviceManager
import com.syvonix.lib.applet.modules.common.eventRecorder
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.report.model.AppInfo
import com.syvonix.lib.applet.modules.report.model.DeviceInfo
import com.syvonix.lib.applet.modules.report.model.Event
import com.syvonix.lib.applet.modules.report.model.PrivateReportRecord
import com.syvonix.lib.applet.modules.report.model.toEvent
import com.syvonix.lib.applet.modules.store.AppletStore
import com.syvonix.lib.applet.rest.model.ApiResponse
import com.syvonix.lib.applet.rest.model.PrivateReportExp
import com.syvonix.lib.applet.rest.model.PrivateReportReq
import com.syvonix.lib.applet.rest.model.ReportConfig
import com.syvonix.lib.applet.rest.model.getResponseError
import com.syvonix.lib.applet.sign.api.SignApiClient
import com.syvonix.lib.applet.utils.PrefDelegate
import com.syvonix.lib.applet.utils.getAppChannel
import com.syvonix.lib.applet.utils.getAppName
import com.syvonix.lib.applet.utils.getAppVersion

/**
 * Serves one store only: every callback compares the event's apiUrl with finStoreConfig.apiServer,
 * so one instance can be registered per store on the same recorder.
 */
class PrivateReporter(
        private val application: Application,
        private val finAppConfig: FinAppConfig,
        private val finStore: AppletStore
) : EventRecorder.Callback {

    /**
     * Keyed by the API server, so stores on different servers keep separate timestamps in
     * preferences; 0 means never set.
     */
    private var lastReportTime by PrefDelegate(application, "${finStore.finStoreConfig.apiServer}_lastReportTime", 0L)

    private val finStoreConfig by lazy { finStore.finStoreConfig }

    private val deviceManager by lazy {
        DeviceManager(application)
    }
    /**
     * Created on first use and shared by all callbacks, so config fetched or updated by one send
     * is seen by the next decision.
     */
    private val reportConfigManager by lazy {
        ReportConfigManager(application, finStore)
    }

    /**
     * Fixed at construction and passed with every request, so changing the config flag later has
     * no effect on this instance.
     */
    private val contentEncoding: String = if (finAppConfig.isEnableApmDataCompression) "gzip" else ""

    /**
     * Replacing the 0 default with the creation time makes the first batch wait a full
     * reportInterval unless the count threshold is reached first.
     */
    init {
        if (lastReportTime == 0L) {
            lastReportTime = System.currentTimeMillis()
        }
    }

    /**
     * Rebuilt on every send, so app name, version and channel always reflect the current package.
     */
    private fun getAppInfo(): AppInfo {
        val appName = application.getAppName().orEmpty()
        val version = application.getAppVersion().orEmpty()
        val channel = application.getAppChannel().orEmpty()
        val sdkKey = finStoreConfig.sdkKey
        val fingerprint = finStoreConfig.fingerprint
        return AppInfo(appName, version, channel, sdkKey, "2.37.3", fingerprint)
    }

    @SuppressLint("HardwareIds")
    private fun getDeviceInfo(): DeviceInfo {
        val manufacturer = Build.BRAND
        val model = Build.MODEL
        val deviceId = deviceManager.getDeviceId()
        // Height comes before width, e.g. a 2400 by 1080 screen gives "2400*1080".
        val resolution = "${application.screenHeight()}*${application.screenWidth()}"
        val version = Build.VERSION.RELEASE
        return DeviceInfo(deviceId, "Android", version, manufacturer, model, resolution)
    }

    /**
     * Decides which recorder events belong to this reporter; the other callbacks repeat the same
     * check themselves.
     */
    override fun acceptsEvent(event: ReportEvent): Boolean {
        return event.apiUrl == finStoreConfig.apiServer
    }

    /**
     * Must be called once for this reporter to receive any events from the shared recorder.
     */
    fun addCallback() {
        eventRecorder.addCallback(this)
    }

    /**
     * Builds and signs a request for just this event, then measures its JSON size. Example: with
     * reportMsgSizeThreshold 4096, a 5000-byte request is sent alone through singleReport and
     * result(true) is passed, while a 3000-byte one gets result(false). If serialization yields
     * null, the size is 0 and the event is never sent alone.
     */
    override fun handleEvent(event: ReportEvent, result: (Boolean) -> Unit) {
        if (event.apiUrl != finStoreConfig.apiServer) {
            result.invoke(false)
            return
        }
        val appInfo = getAppInfo()
        val deviceInfo = getDeviceInfo()
        val events = listOf(event.toEvent())
        val time = System.currentTimeMillis()
        val extendInfo = finAppConfig.apmExtendInfo ?: mapOf()
        val record = PrivateReportRecord(appInfo, deviceInfo, events, time, extendInfo)
        val exp = PrivateReportExp(deviceManager.getDeviceId())
        val req = PrivateReportReq(record, exp)
        req.generateSign(finStoreConfig.sdkSecret, finStoreConfig.cryptType)
        // The size check waits for the cached config, so result may be invoked later rather than
        // before this method returns.
        reportConfigManager.checkReportConfigCache { reportConfigCache ->
            val reqSize = gSon.toJson(req)?.toByteArray()?.size.orZero()
            FinAppTrace.d(TAG, "onCheckSingleReport reqSize : $reqSize, event : $event, reportConfigCache : $reportConfigCache")
            if (reqSize > reportConfigCache.reportMsgSizeThreshold) {
                singleReport(req)
                result.invoke(true)
            } else {
                result.invoke(false)
            }
        }
    }

    /**
     * Every accepted event triggers a batch check, but checkReport sends only when its thresholds
     * allow.
     */
    override fun onEvent(event: ReportEvent) {
        if (event.apiUrl != finStoreConfig.apiServer) {
            return
        }
        checkReport()
    }

    /**
     * result(true) only when the event type appears in the server-supplied reportMsgTypes; events
     * for other servers and unlisted types give false.
     */
    override fun saveEvent(event: ReportEvent, result: (Boolean) -> Unit) {
        if (event.apiUrl != finStoreConfig.apiServer) {
            result.invoke(false)
            return
        }
        reportConfigManager.checkReportConfigCache { reportConfigCache ->
            val type = event.eventType
            val reportMsgTypes = reportConfigCache.reportMsgTypes
            FinAppTrace.d(TAG, "onCheckEventType $type, $reportMsgTypes")
            result.invoke(type in reportMsgTypes)
        }
    }

    /**
     * Wraps already converted events into one record with the current app, device, time and
     * optional extend info, then hands off to the signing overload.
     */
    private fun report(reportEvents: List<ReportEvent>, events: List<Event<Any>>) {
        val appInfo = getAppInfo()
        val deviceInfo = getDeviceInfo()
        val time = System.currentTimeMillis()
        val extendInfo = finAppConfig.apmExtendInfo ?: mapOf()
        val record = PrivateReportRecord(appInfo, deviceInfo, events, time, extendInfo)
        report(reportEvents, record)
    }

    /**
     * Batch decision: with reportCountThreshold 50, 10 stored events and reportInterval 60000, a
     * last report 20000 ms ago skips sending, while 70000 ms ago, or 50 or more events, sends the
     * whole batch.
     */
    private fun checkReport() {
        FinAppTrace.d(TAG, "checkReport events lastReportTime : ${lastReportTime}")

        val events = eventRecorder.loadStoreEvents(finStoreConfig.apiServer, 300)
        val eventSize = events?.size
        FinAppTrace.d(TAG, "checkReport events : ${eventSize}, $events")
        // Nothing to do when the recorder returns null or no events for this server.
        if (events == null || eventSize == null || eventSize < 1) return

        reportConfigManager.checkReportConfigCache { reportConfigCache ->
            FinAppTrace.d(TAG, "checkReport reportConfigCache : $reportConfigCache")

            if (eventSize < reportConfigCache.reportCountThreshold) {
                FinAppTrace.d(TAG, "checkReport lastReportTime : $lastReportTime")
                // Reached only for small batches; a zero timestamp bypasses the interval check and
                // the batch is sent.
                if (lastReportTime > 0) {
                    val now = System.currentTimeMillis()
                    val interval = now - lastReportTime
                    FinAppTrace.d(TAG, "checkReport interval : $interval")
                    if (interval < reportConfigCache.reportInterval) {
                        FinAppTrace.d(TAG, "checkReport interval : $interval, ${reportConfigCache.reportInterval}")
                        return@checkReportConfigCache
                    }
                }
            }

            // The original ReportEvent list travels with the converted events so the sending step
            // can remove exactly these rows from the recorder.
            report(events, events.map { it.toEvent() })
        }
    }

    /**
     * Signs the record with the store's secret and crypt type; the device id goes in the exp part
     * as well as in the record.
     */
    @SuppressLint("CheckResult")
    private fun report(reportEvents: List<ReportEvent>, record: PrivateReportRecord) {
        FinAppTrace.d(TAG, "report : $record")
        val req = PrivateReportReq(record, PrivateReportExp(deviceManager.getDeviceId()))
        req.generateSign(finStoreConfig.sdkSecret, finStoreConfig.cryptType)
        report(reportEvents, req)
    }

    /**
     * Sends a batch with at most one retry. The timestamp is updated and the batch is removed from
     * the recorder before any network work, so later checkReport calls neither resend these events
     * nor measure the interval from an older time.
     */
    @SuppressLint("StaticFieldLeak")
    private fun report(reportEvents: List<ReportEvent>, req: PrivateReportReq) {
        fun logLastReportTime() {
            FinAppTrace.d(TAG, "report lastReportTime : $lastReportTime")
        }

        lastReportTime = System.currentTimeMillis()
        eventRecorder.delete(finStoreConfig.apiServer, reportEvents)

        // Shared by every attempt of this report
        var retry = 0

        // One attempt: a random delay, then an asynchronous send. retry is captured from the
        // enclosing method, so every attempt of this batch shares the same counter.
        fun report() {

            // Allows exactly one retry. Example: the first attempt fails, this runs with retry 0,
            // refreshes the request through resetData and schedules a second attempt with a new
            // random delay, setting retry to 1. If that attempt also fails, only the timestamp is
            // logged.
            fun onRetry() {
                if (retry < 1) {
                    FinAppTrace.d(TAG, "report onRetry")
                    req.resetData(finStoreConfig.sdkSecret, finStoreConfig.cryptType)
                    report()
                    retry += 1
                } else {
                    logLastReportTime()
                }
            }

            fun sendRequest() {
                FinAppTrace.d(TAG, "server : ${finStoreConfig.apiServer}\r\nreq : ${req}")
                // The store config is sent as JSON alongside the signed request, and
                // contentEncoding is passed through as fixed at construction.
                SignApiClient.instance()
                        .report(gSon.toJson(finStoreConfig), req, contentEncoding)
                        .enqueue(object : Callback<ApiResponse<ReportConfig>> {
                            override fun onFailure(call: Call<ApiResponse<ReportConfig>>, t: Throwable) {
                                FinAppTrace.d("RestUtil", "request onFailure:${t.localizedMessage}")
                                FinAppTrace.e(TAG, "report error : ${t.localizedMessage}")
                                // The 30-second wait before retrying runs on the thread pool so
                                // the callback thread is not held.
                                object : AsyncTask<Any?, Any?, Any?>() {
                                    override fun doInBackground(vararg params: Any?): Any? {
                                        SystemClock.sleep(30000)
                                        onRetry()
                                        return null
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                            }

                            override fun onResponse(call: Call<ApiResponse<ReportConfig>>, response: Response<ApiResponse<ReportConfig>>) {
                                if (response.isSuccessful) {
                                    val body: ApiResponse<ReportConfig> = response.body()!!
                                    FinAppTrace.d(TAG, "report success")
                                    // A successful response carries a fresh report config, which
                                    // replaces the cache used by later threshold and reportable
                                    // checks.
                                    reportConfigManager.updateReportConfigCache(body.data)
                                    logLastReportTime()
                                } else {
                                    FinAppTrace.d("RestUtil", "response is not successful:$response")
                                    val errorBody = response?.errorBody()?.string()
                                    val responseError = errorBody.getResponseError()
                                    // Uses the parsed error message unless it is missing or blank,
                                    // and then falls back to the raw error body.
                                    val errorText = responseError?.error
                                            ?.let { if (it.isBlank()) errorBody else it }
                                            ?: errorBody
                                    FinAppTrace.e(TAG, "report error : ${Throwable(errorText).localizedMessage}")
                                    object : AsyncTask<Any?, Any?, Any?>() {
                                        override fun doInBackground(vararg params: Any?): Any? {
                                            SystemClock.sleep(30000)
                                            onRetry()
                                            return null
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                                }
                            }
                        })
            }

            // Each attempt waits between 0 and 100000 ms inclusive before sending, spreading
            // requests from many devices over time.
            val delay = (0L..100000L).random()
            FinAppTrace.d(TAG, "report delay : $delay")
            object : AsyncTask<Any?, Any?, Any?>() {
                override fun doInBackground(vararg params: Any?): Any? {
                    SystemClock.sleep(delay)
                    sendRequest()
                    return null
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        }

        // Nothing is sent while the cached config says reporting is off; the batch has already
        // been removed by then.
        reportConfigManager.checkReportConfigCache { reportConfigCache ->
            if (reportConfigCache.reportable) {
                report()
            }
        }
    }

    /**
     * Same delay and single-retry flow as the batch sender, but for one oversized request. It
     * leaves lastReportTime and the recorder untouched, and logs nothing when the retry is used
     * up.
     */
    @SuppressLint("StaticFieldLeak")
    private fun singleReport(req: PrivateReportReq) {
        // Shared by every attempt of this report
        var retry = 0

        fun report() {

            fun onRetry() {
                if (retry < 1) {
                    FinAppTrace.d(TAG, "singleReport onRetry")
                    req.resetData(finStoreConfig.sdkSecret, finStoreConfig.cryptType)
                    report()
                    retry += 1
                }
            }

            fun sendRequest() {
                SignApiClient.instance()
                        .report(gSon.toJson(finStoreConfig), req, contentEncoding)
                        .enqueue(object : Callback<ApiResponse<ReportConfig>> {
                            override fun onFailure(call: Call<ApiResponse<ReportConfig>>, t: Throwable) {
                                FinAppTrace.d("RestUtil", "request onFailure:${t.localizedMessage}")
                                FinAppTrace.e(TAG, "singleReport error : ${t.localizedMessage}")
                                object : AsyncTask<Any?, Any?, Any?>() {
                                    override fun doInBackground(vararg params: Any?): Any? {
                                        SystemClock.sleep(30000)
                                        onRetry()
                                        return null
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                            }


                            // Success updates the report config cache just like a batch send, so a
                            // single oversized event can change later thresholds.
                            override fun onResponse(call: Call<ApiResponse<ReportConfig>>, response: Response<ApiResponse<ReportConfig>>) {
                                if (response.isSuccessful) {
                                    val body: ApiResponse<ReportConfig> = response.body()!!
                                    FinAppTrace.d(TAG, "singleReport success $req")
                                    reportConfigManager.updateReportConfigCache(body.data)
                                } else {
                                    FinAppTrace.d("RestUtil", "response is not successful:$response")
                                    val errorBody = response?.errorBody()?.string()
                                    val responseError = errorBody.getResponseError()
                                    val errorText = responseError?.error
                                            ?.let { if (it.isBlank()) errorBody else it }
                                            ?: errorBody
                                    FinAppTrace.e(TAG, "singleReport error : ${Throwable(errorText).localizedMessage}")
                                    object : AsyncTask<Any?, Any?, Any?>() {
                                        override fun doInBackground(vararg params: Any?): Any? {
                                            SystemClock.sleep(30000)
                                            onRetry()
                                            return null
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                                }
                            }
                        })
            }

            // Random wait of 0 to 100000 ms before each attempt, chosen anew on the retry.
            val delay = (0L..100000L).random()
            FinAppTrace.d(TAG, "singleReport delay : $delay")
            object : AsyncTask<Any?, Any?, Any?>() {
                override fun doInBackground(vararg params: Any?): Any? {
                    SystemClock.sleep(delay)
                    sendRequest()
                    return null
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        }
        // The reportable flag is checked once before the first attempt; the retry does not check
        // it again.
        reportConfigManager.checkReportConfigCache { reportConfigCache ->
            if (reportConfigCache.reportable) {
                report()
            }
        }
    }

    /**
     * Tag used for this class's trace output; the request failure lines log under a separate tag.
     */
    companion object {
        private const val TAG = "PrivateReporter"
    }
}
