/*
 * Downloads a file named in a mini-app request into the app's temporary directory and reports
 * progress, headers and the outcome back through the hosting FinAppHomeActivity. downloadFile
 * checks the URL against a web URL pattern and the runtime domain checker, then merges the
 * headers. It builds an OkHttp call that carries a progress listener and a network interceptor,
 * and enqueues it. The call is stored in requests under the task id, or under a timestamp when
 * there is none, so onAbort and onDestroy can cancel it. Results arriving on OkHttp's threads are
 * posted with runOnUiThread, and each finished call removes its own entry.
 */
package com.syvonix.lib.applet.api.network

import android.content.Context
import android.util.Patterns
import android.webkit.MimeTypeMap
import com.syvonix.lib.applet.api.ApiListener
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.api.illegalDomain
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.network.ApiInterceptor
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.OkHttpUtil
import com.syvonix.lib.applet.utils.ProgressCallUtils
import com.syvonix.lib.applet.utils.ProgressListener
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

internal class DownloadModuleHandler(
    private val context: Context,
    private val mApiListener: ApiListener
) {
    /**
     * Maps each task key to its in-flight call. The map is written by the caller and read and
     * removed from OkHttp callback threads, so it is a concurrent map.
     */
    private val requests: ConcurrentHashMap<String, Call> = ConcurrentHashMap()

    companion object {
        private const val TAG = "DownloadModuleHandler"
    }

    /**
     * The context must be a FinAppHomeActivity, or the cast throws. Each early exit calls
     * callback.onFail exactly once and starts no request.
     */
    fun downloadFile(event: String, param: JSONObject, callback: ICallback) {
        val finAppInfo = (context as FinAppHomeActivity).finAppletContainer.getFinAppConfig()
        val url = param.optString("url")

        // A blank url fails with no message, while a malformed one gets a message naming the url.
        if (url.isNullOrBlank()) {
            callback.onFail()
            return
        }

        // 检查合法性
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            callback.onFail(apiFail(event, "Not a web url($url)"))
            return
        }

        // 合法性检查
        val domainCheck = AppletRuntime.getDomainChecker()
        if (domainCheck == null) {
            callback.onFail()
            return
        }

        val result = domainCheck.checkDownloadDomain(url)
        if (!result.isLegal()) {
            illegalDomain(callback, event, result)
            return
        }

        // An empty temp path leaves nowhere to write the file, so the call fails before any
        // request is made.
        val finAppTMPPath = mApiListener.getAppConfig().getMiniAppTempPathWithUserId(context)
        if (finAppTMPPath.isEmpty()) {
            callback.onFail()
            return
        }

        val taskId = param.optString("taskId")
        val headerObj = param.optJSONObject("header")
        // Later putAll calls override earlier keys: the request's own headers beat the container
        // config headers, which beat the default User-Agent.
        val headerMap = mutableMapOf(
                "User-Agent" to RequestModuleHandler.getUserAgent()
        )
        headerMap.putAll(finAppInfo.header.orEmpty())
        headerMap.putAll(OkHttpUtil.parseJsonToMap(headerObj))

        val httpRequest = Request.Builder()
            .headers(Headers.of(headerMap))
            .url(url)
            .build()

        val client = OkHttpUtil.client()
        val call = ProgressCallUtils
                .withProgressListener(client, object : ProgressListener {
                    private var lastProgressTime = 0L

                    override fun onProgress(
                            bytesWritten: Long,
                            contentLength: Long,
                            eof: Boolean
                    ) {
                        // Updates that arrive within 200 ms of the last one are dropped unless eof
                        // is set, so the final update is always sent.
                        if (System.currentTimeMillis() - lastProgressTime < 200 && !eof) {
                            return
                        }
                        lastProgressTime = System.currentTimeMillis()
                        // Progress stops once the entry is removed by abort or completion. With an
                        // empty taskId the entry is stored under a timestamp, so this check fails
                        // and no progress events are sent.
                        if (!requests.containsKey(taskId)) {
                            return
                        }
                        val resultMap = mutableMapOf<String, Any>()
                        resultMap["taskId"] = taskId
                        // This is whole-percent Long division: 512 of 2048 bytes gives 25.
                        // An unknown or zero length gives 0.
                        resultMap["progress"] =
                                if (contentLength > 0) bytesWritten * 100 / contentLength else 0L
                        resultMap["totalBytesSent"] = bytesWritten
                        resultMap["totalBytesExpectedToSend"] = contentLength
                        (context as FinAppHomeActivity).runOnUiThread {
                            context.subscribeHandler(
                                    "onTaskProgressUpdate",
                                    gSon.toJson(resultMap),
                                    0,
                                    null
                            )
                        }
                    }

                }).newBuilder()
                .addNetworkInterceptor(ApiInterceptor())
                .build()
                .newCall(httpRequest)

        // A call keyed by a timestamp cannot be found by onAbort with its task id, but onDestroy
        // still cancels it.
        val key = if (taskId.isEmpty()) System.currentTimeMillis().toString() else taskId
        requests[key] = call
        call.enqueue(object : Callback {
            // Network errors and cancellations both end up here and are reported only as onFail.
            override fun onFailure(call: Call, e: IOException) {
                (context as FinAppHomeActivity).runOnUiThread {
                    callback.onFail()
                }
                requests.remove(key)
            }

            override fun onResponse(call: Call, response: Response) {
                // The response headers reach the page before the body is read.
                val headers = response.headers()

                val headerMap = mutableMapOf<String, String>()
                for (i in 0 until headers.size()) {
                    headerMap[headers.name(i)] = headers.value(i)
                }
                (context as FinAppHomeActivity).runOnUiThread {
                    context.subscribeHandler(
                        "onTaskHeadersReceived",
                        gSon.toJson(mapOf("taskId" to taskId, "header" to headerMap)),
                        0,
                        null
                    )
                }

                val tmpFile: File? = response.body().let { body ->
                    val tmpFile: File?
                    try {
                        // The extension is taken from the URL path first. Otherwise it comes from
                        // the Content-Type without parameters, so "image/png; charset=x" becomes
                        // ".png". An unknown type gives just ".".
                        val urlSplit =
                                FileUtils.getFileSuffix(response.request().url().encodedPath())

                        var ext = if (urlSplit.isNullOrEmpty()) null else urlSplit
                        if (ext == null) {
                            val mime = body?.contentType()?.toString()
                            val type = mime?.substringBefore(";")
                            ext = ".${MimeTypeMap.getSingleton().getExtensionFromMimeType(type ?: "") ?: ""}"
                        }

                        tmpFile = File(finAppTMPPath, "tmp_" + System.currentTimeMillis() + ext)
                        // The whole body is copied to disk. An IOException makes the file null,
                        // which is later reported as onFail.
                        body!!.byteStream().use { inputStream ->
                            tmpFile.outputStream().use { outputStream ->
                                inputStream.copyTo(outputStream)
                            }
                        }
                    } catch (e: IOException) {
                        return@let null
                    }
                    return@let tmpFile
                }

                // The status code is returned for any response whose body was saved, including
                // non-2xx codes.
                val statusCode = response.code()
                val tempFilePath = if (tmpFile != null) {
                    "finfile://${tmpFile.name}"
                } else {
                    null
                }
                (context as FinAppHomeActivity).runOnUiThread {
                    // Success needs both a path and a built result. Otherwise control falls
                    // through to onFail, so exactly one callback fires.
                    if (!tempFilePath.isNullOrBlank()) {
                        val result = JSONObject()
                        try {
                            result.put("statusCode", statusCode)
                            result.put("tempFilePath", tempFilePath)
                            callback.onSuccess(result)
                            return@runOnUiThread
                        } catch (ex: JSONException) {
                            FinAppTrace.e(TAG, "downloadFile assemble result exception!")
                        }
                    }
                    callback.onFail()
                }
                requests.remove(key)
            }
        })
    }

    /**
     * An unknown taskId only does a no-op remove. A call cancelled before its response arrives is
     * reported by OkHttp through onFailure.
     */
    fun onAbort(taskId: String) {
        val call = requests[taskId]
        call?.cancel()
        requests.remove(taskId)
    }

    /**
     * Cancels every pending call, including those keyed by timestamp, and empties the map.
     */
    fun onDestroy() {
        for (call in requests.values) {
            call.cancel()
        }
        requests.clear()
    }
}
