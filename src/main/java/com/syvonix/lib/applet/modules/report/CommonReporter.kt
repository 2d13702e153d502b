package com.syvonix.lib.applet.modules.report

import android.app.Application
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.modules.common.DeviceManager
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.store.AppletStore
import com.syvonix.lib.applet.sign.RequestInterceptor
import com.syvonix.lib.applet.utils.PrefDelegate
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * The SDK's usage report to a store's server: after a start, at most once a day per server, which
 * device uses the SDK key.
 */
class CommonReporter(
    private val application: Application,
    private val finAppConfig: FinAppConfig,
    private val store: AppletStore
) {

    /**
     * Keyed by the store's apiServer, so each server keeps its own daily stamp.
     */
    private var lastReportTime: Long by PrefDelegate(application, "${store.finStoreConfig.apiServer}_lastCommonReportTime", 0L)

    fun report() {
        val now = System.currentTimeMillis()
        // DAY is 86,400,000 ms. A clock set back makes the gap negative, and the report is skipped
        // too.
        if (now - lastReportTime < DAY) {
            return
        }
        // Stamped before sending, so a failed send also waits a day.
        lastReportTime = now
        // userId is sent as an empty string when unset.
        val body = gSon.toJson(mapOf("deviceId" to DeviceManager(application).getDeviceId(), "userId" to finAppConfig.userId.orEmpty(), "timestamp" to now))
        val request = Request.Builder()
            .url("http://store.invalid/api/v1/mop/runtime/data-report/common")
            .header("fin-applet-store-config-json", gSon.toJson(store.finStoreConfig))
            .post(RequestBody.create(MediaType.parse("application/json"), body))
            .build()
        OkHttpClient.Builder().addInterceptor(RequestInterceptor()).build().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                FinAppTrace.d(TAG, "report failed: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                FinAppTrace.d(TAG, "report: ${response.code()}")
                // Closed to release the connection; the body is never read.
                response.close()
            }
        })
    }

    companion object {
        private const val TAG = "CommonReporter"
        private const val DAY = 24 * 60 * 60 * 1000L
    }
}
