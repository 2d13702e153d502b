/*
 * Keeps the reporting settings as one JSON string in a preference and refreshes them from the
 * server when they are missing or older than a day. checkReportConfigCache either hands the stored
 * cache to the callback or calls fetchReportConfig. The network callback of fetchReportConfig
 * stores the server's settings, or built-in defaults, through updateReportConfigCache and reads
 * them back with loadReportConfigCache. The server sends the interval in seconds and the size in
 * kilobytes, while the cache holds milliseconds and bytes. Each path shown ends with one
 * onCacheReady call.
 */
package com.syvonix.lib.applet.modules.report

import android.app.Application
import android.text.format.DateUtils
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.modules.common.DeviceManager
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.report.model.ReportConfigCache
import com.syvonix.lib.applet.modules.store.AppletStore
import com.syvonix.lib.applet.network.http.HttpCall
import com.syvonix.lib.applet.network.http.HttpCallback
import com.syvonix.lib.applet.network.http.HttpResponse
import com.syvonix.lib.applet.rest.model.ApiResponse
import com.syvonix.lib.applet.rest.model.ReportConfig
import com.syvonix.lib.applet.rest.model.getResponseError
import com.syvonix.lib.applet.sign.api.RestApiProvider
import com.syvonix.lib.applet.utils.PrefDelegate

class ReportConfigManager(
    private val application: Application,
    private val finStore: AppletStore
) {

    /**
     * Deferred until the first fetch, although the preference key below reads
     * finStore.finStoreConfig at construction.
     */
    private val finStoreConfigLazy = lazy { finStore.finStoreConfig }
    private val deviceManagerLazy = lazy {
        DeviceManager(application)
    }

    /**
     * The key includes apiServer, so caches for different servers do not overwrite each other.
     */
    private val reportConfigCachePref = PrefDelegate(application, finStore.finStoreConfig.apiServer + "_reportConfigCache", "")

    /**
     * Reads and writes of this property go through reportConfigCachePref.
     */
    private var reportConfigCacheString by reportConfigCachePref

    /**
     * When parsing yields null, the defaults are used and written back with cacheTime -1, so the
     * next check fetches again.
     */
    private fun loadReportConfigCache(): ReportConfigCache {
        var reportConfigCache = ReportConfigCache.fromJson(reportConfigCacheString)
        FinAppTrace.d("PrivateReportConfig", "getReportConfigCache reportConfigCache : $reportConfigCache")
        if (reportConfigCache == null) {
            reportConfigCache = getDefaultReportConfigCache()
        }
        saveReportConfigCacheString(reportConfigCache.toJson())
        FinAppTrace.d(
            "PrivateReportConfig",
            "getReportConfigCache reportConfigCacheString : $reportConfigCacheString"
        )
        return reportConfigCache
    }

    private fun fetchReportConfig(callback: ReportConfigCallback) {
        val restApi = RestApiProvider.get()
        // The whole store config is sent as JSON together with the device id.
        val finStoreConfigJson = gSon.toJson(finStoreConfig)

        restApi.request(finStoreConfigJson, deviceManager.getDeviceId())
            .enqueue(object : HttpCallback<ApiResponse<ReportConfig>> {
                override fun onFailure(
                    call: HttpCall<ApiResponse<ReportConfig>>,
                    t: Throwable
                ) {
                    FinAppTrace.d("RestUtil", "request onFailure:${t.localizedMessage}")
                    FinAppTrace.e(
                        "PrivateReportConfig",
                        "getReportConfig error : ${t.localizedMessage}"
                    )
                    // On failure the defaults are stored with the current time, so
                    // checkReportConfigCache waits a day before trying again.
                    updateReportConfigCache(getDefaultReportConfig())
                    return callback.onCacheReady(loadReportConfigCache())
                }

                override fun onResponse(
                    call: HttpCall<ApiResponse<ReportConfig>>,
                    response: HttpResponse<ApiResponse<ReportConfig>>
                ) {
                    if (response.isSuccessful()) {
                        val apiResponse = response.body() as ApiResponse<ReportConfig>
                        FinAppTrace.d("PrivateReportConfig", "getReportConfig success")
                        // If data is null, nothing is written, and the previously stored cache or
                        // the defaults is delivered.
                        updateReportConfigCache(apiResponse.data)
                        return callback.onCacheReady(loadReportConfigCache())
                    } else {
                        FinAppTrace.d("RestUtil", "response is not successful:$response")
                        val rawData = response.errorBody()?.string()
                        // Uses the parsed error field when it has text; otherwise it uses the raw
                        // body, which may itself be null.
                        val errorMsg = rawData.getResponseError()?.error.let {
                            if (it.isNullOrBlank()) {
                                rawData
                            } else {
                                it
                            }
                        }
                        FinAppTrace.e("PrivateReportConfig", "getReportConfig error : ${Throwable(errorMsg).localizedMessage}")
                        // As on failure, the defaults are stored with a fresh timestamp.
                        updateReportConfigCache(getDefaultReportConfig())
                        return callback.onCacheReady(loadReportConfigCache())
                    }
                }
            })
    }

    /**
     * A fresh cache is delivered straight away; otherwise delivery comes only from the request
     * callback.
     */
    fun checkReportConfigCache(callback: ReportConfigCallback) {
        val reportConfigCache = ReportConfigCache.fromJson(reportConfigCacheString)
        FinAppTrace.d(
            "PrivateReportConfig",
            "checkReportConfigCache reportConfigCache : $reportConfigCache"
        )
        if (reportConfigCache == null) {
            fetchReportConfig(callback)
        } else {
            // A cacheTime of -1 always counts as stale, because now minus -1 exceeds a day.
            val cacheTime = reportConfigCache.cacheTime
            // refresh when the cache is older than a day
            if (System.currentTimeMillis() - cacheTime > DateUtils.DAY_IN_MILLIS) {
                fetchReportConfig(callback)
            } else {
                callback.onCacheReady(reportConfigCache)
            }
        }
    }

    /**
     * Values are already in cache units: 43,200,000 ms (12 hours) and 10,240 bytes.
     */
    private fun getDefaultReportConfigCache(): ReportConfigCache {
        return ReportConfigCache(
            reportable = true,
            reportCountThreshold = 100,
            reportInterval = 12 * 60 * 60 * 1000,
            reportMsgSizeThreshold = 10 * 1024,
            reportMsgTypes = listOf("applet_start"),
            cacheTime = -1L
        )
    }

    /**
     * Converts a server config into cache units and stores it with the current time; a null config
     * leaves the stored string untouched.
     */
    fun updateReportConfigCache(reportConfig: ReportConfig?) {
        FinAppTrace.d("PrivateReportConfig", "updateReportConfigCache reportConfig : $reportConfig")
        reportConfig ?: return
        // A null reportable becomes false.
        val reportableNew = reportConfig.reportable == true
        val countThresholdNew = reportConfig.reportCountThreshold ?: 100
        // Seconds to milliseconds: the default 43,200 s gives 43,200,000 ms.
        val intervalNew = reportConfig.reportInterval?.times(1000) ?: 12 * 60 * 60 * 1000
        // Kilobytes to bytes: 10 gives 10,240.
        val msgSizeNew = reportConfig.reportMsgSizeThreshold?.times(1024) ?: 10 * 1024
        val msgTypesNew = reportConfig.reportMsgTypes?.toList() ?: listOf("applet_start")
        val reportConfigCacheNew = ReportConfigCache(
            reportable = reportableNew,
            reportCountThreshold = countThresholdNew,
            reportInterval = intervalNew,
            reportMsgSizeThreshold = msgSizeNew,
            reportMsgTypes = msgTypesNew,
            cacheTime = System.currentTimeMillis()
        )
        val reportConfigCacheString = reportConfigCacheNew.toJson()
        FinAppTrace.d(
            "PrivateReportConfig",
            "updateReportConfigCache reportConfigCacheString : $reportConfigCacheString"
        )
        saveReportConfigCacheString(reportConfigCacheString)
    }

    /**
     * Given in server units, so after conversion it matches getDefaultReportConfigCache except for
     * cacheTime.
     */
    private fun getDefaultReportConfig(): ReportConfig {
        return ReportConfig(
            reportable = true,
            reportCountThreshold = 100,
            reportInterval = 12 * 60 * 60,
            reportMsgSizeThreshold = 10,
            reportMsgTypes = listOf("applet_start")
        )
    }

    private fun saveReportConfigCacheString(value: String) {
        reportConfigCacheString = value
    }

    private val deviceManager: DeviceManager
        get() = deviceManagerLazy.value

    private val finStoreConfig: FinStoreConfig
        get() = finStoreConfigLazy.value

    /**
     * As a fun interface, it can be passed as a Kotlin lambda.
     */
    fun interface ReportConfigCallback {
        fun onCacheReady(reportConfigCache: ReportConfigCache)
    }

    companion object {
    }
}
