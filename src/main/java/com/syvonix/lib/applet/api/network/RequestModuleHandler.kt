/*
 * Sends applet network requests through OkHttp. Each request has its URL domain checked, its
 * headers merged and its body chosen by HTTP method, and is then enqueued asynchronously. Results
 * are posted to the main thread: the response headers go to the activity as an
 * "onTaskHeadersReceived" event, then the callback gets statusCode, data and header. In-flight
 * calls are stored in a concurrent map so onAbort and onDestroy can cancel them, and each call
 * removes its own entry when it finishes.
 */
package com.syvonix.lib.applet.api.network

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.syvonix.lib.applet.api.illegalDomain
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.network.ApiInterceptor
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.utils.OkHttpUtil
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.Arrays
import java.util.concurrent.ConcurrentHashMap

class RequestModuleHandler(private val context: Context) {
    /**
     * Derived from the shared OkHttpUtil client through newBuilder, so ApiInterceptor is added
     * only to this handler's copy.
     */
    private val okHttpClient by lazy {
        OkHttpUtil.getOkHttpClient()
                .newBuilder()
                .addNetworkInterceptor(ApiInterceptor())
                .build()
    }
    /**
     * OkHttp runs its callbacks on background threads, so every callback and event is posted
     * through this main-looper handler.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    // 按 taskId 保存进行中的请求，用于取消
    private val requests = ConcurrentHashMap<String, Call>()

    fun request(event: String, param: JSONObject, callback: ICallback) {
        // The cast runs before the try block, so a context that is not a FinAppHomeActivity throws
        // to the caller and onFail is never called.
        val config = (context as FinAppHomeActivity).finAppletContainer.getFinAppConfig()

        try {
            val url = param.optString("url")
            val checkResult = AppletRuntime.getDomainChecker()?.checkRequestDomain(url)
            // With no domain checker installed, every request fails without being sent.
            if (checkResult == null) {
                callback.onFail()
                return
            }

            if (!checkResult.isLegal()) {
                illegalDomain(callback, event, checkResult)
                return
            }

            val header = param.optJSONObject("header")
            val data = param.optString("data")
            val responseType = param.optString("responseType")
            val headersMap = mutableMapOf<String, String>()
            // The header sources are merged in this order: default User-Agent, then the config
            // headers, then the applet's header object. A later source overwrites an earlier one
            // only when the key matches exactly, because map keys are case-sensitive.
            headersMap["User-Agent"] = getUserAgent()
            val cfgHeaders = config.getHeader()
            if (cfgHeaders != null) {
                headersMap.putAll(cfgHeaders)
            }
            headersMap.putAll(OkHttpUtil.parseJsonToMap(header))
            val requestBuilder = Request.Builder()
                    .headers(Headers.of(headersMap))


            var method = param.optString("method")
            val taskId = param.optString("taskId")
            // An empty method falls back to GET; HEAD is sent without a body; every other method
            // sends data as the body, even an empty one.
            if (TextUtils.isEmpty(method)) {
                method = "GET"
            }
            if ("GET" == method) {
                requestBuilder.url(url).get()
            } else if ("HEAD" == method) {
                requestBuilder.url(url).head()
            } else {
                // Only the exact lowercase "content-type" key is read. If it is missing or empty,
                // the body is sent with no media type.
                val contentType = header?.optString("content-type")
                val mediaType = run {
                    if (!TextUtils.isEmpty(contentType)) {
                        MediaType.parse(contentType!!)
                    } else null
                }
                val body = RequestBody.create(mediaType, data)
                requestBuilder.url(url).method(method, body)
            }
            val realRequest = requestBuilder.build()
            val call = okHttpClient.newCall(realRequest)
            // A request without a taskId is keyed by the current time in milliseconds, so
            // onDestroy can still cancel it.
            val requestId = if (taskId.isNotEmpty()) taskId else System.currentTimeMillis().toString()
            requests[requestId] = call
            call.enqueue(object : Callback {
                // OkHttp also reports cancelled calls here, so an aborted request still reaches
                // callback.onFail. The map entry is removed right away, without waiting for the
                // posted block.
                override fun onFailure(call: Call, e: IOException) {
                    handler.post {
                        callback.onFail()
                        FinAppTrace.e("RequestModuleHandler", "request onFailure : " + e.localizedMessage)
                    }
                    requests.remove(requestId)
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        val resp = JSONObject()
                        resp.put("statusCode", response.code())
                        // For "arraybuffer", the bytes become their list text, for example bytes 1
                        // and 2 give "[1, 2]". Any other type is read as a string, and a missing
                        // body gives "".
                        val data = response.body()?.let {
                            when(responseType) {
                                "arraybuffer" -> Arrays.toString(it.bytes())
                                else -> it.string()
                            }
                        } ?: ""

                        FinAppTrace.d("RequestModuleHandler", "data length : " + data.length)
                        resp.put("data", data)
                        val headers = response.headers()
                        val headersObj = JSONObject()
                        // JSONObject.put replaces an existing name, so only the last value of a
                        // repeated header is kept.
                        for (i in 0 until headers.size()) {
                            headersObj.put(headers.name(i), headers.value(i))
                        }
                        // Both posts go to the same main looper in order, so the headers event
                        // always comes before onSuccess. The taskId sent here may be empty even
                        // when requestId is not.
                        handler.post {
                            val result = JSONObject()
                                    .put("taskId", taskId)
                                    .put("header", headersObj).toString()
                            (context as FinAppHomeActivity).subscribeHandler("onTaskHeadersReceived", result, 0, null)
                        }
                        resp.put("header", headersObj)
                        handler.post {
                            callback.onSuccess(resp)
                            FinAppTrace.d("RequestModuleHandler", "request onResponse : " + resp.toString())
                        }
                    } catch (e: Exception) {
                        // Any error while reading the body or building the JSON turns into a
                        // main-thread onFail.
                        handler.post {
                            FinAppTrace.e("RequestModuleHandler", "request onResponse : " + e.toString())
                            callback.onFail()
                        }
                    }
                    requests.remove(requestId)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onFail()
        }
    }

    /**
     * An unknown taskId does nothing. The cancelled call's onFailure later removes the same key
     * again, which does no harm.
     */
    fun onAbort(taskId: String) {
        requests[taskId]?.apply {
            cancel()
        }
        requests.remove(taskId)
    }

    /**
     * The cancelled calls still go through onFailure, so their callbacks receive onFail after this
     * returns.
     */
    fun onDestroy() {
        requests.values.forEach {
            it.cancel()
        }
        requests.clear()
    }

    companion object {
        /**
         * Only the Android release, brand and model vary; the WebKit, Chrome and Safari tokens are
         * fixed.
         */
        fun getUserAgent(): String =
            "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.BRAND} ${Build.MODEL}) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) Mobile/15A372 Chrome/67.0.3396.99 Safari/537.36"
    }
}
