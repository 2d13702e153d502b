/*
 * Uploads a local file for the "uploadFile" applet call as a multipart form POST through OkHttp,
 * with progress, header and result events sent back to the page. invoke checks the URL with the
 * runtime's domain checker, turns the applet path into a file on disk, builds the headers and form
 * parts, wraps the body so a ProgressListener can report progress, and enqueues the call. Calls in
 * flight are kept in a concurrent map by task id, so onAbort can cancel one and onDestroy can
 * cancel all of them. Each completion callback removes its own entry, and all results reach the
 * caller through HANDLER.
 */
package com.syvonix.lib.applet.api.network

import android.content.Context
import android.text.TextUtils
import com.syvonix.lib.applet.api.ApiListener
import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.api.illegalDomain
import com.syvonix.lib.applet.client.FinAppTrace
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import com.syvonix.lib.applet.sign.RequestInterceptor
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.utils.OkHttpUtil
import com.syvonix.lib.applet.utils.ProgressListener
import com.syvonix.lib.applet.utils.ProgressRequestBody
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * invoke and its callbacks cast context to FinAppHomeActivity, so this module needs that activity
 * as its context.
 */
class UploadModule(context: Context?, private val mApiListener: ApiListener) : BaseApi(context) {
    /**
     * Built lazily on the first upload from the shared OkHttpUtil client, with RequestInterceptor
     * added to every upload request.
     */
    private val okHttpClient by lazy {
        OkHttpUtil.getOkHttpClient().newBuilder().addInterceptor(RequestInterceptor()).build()
    }
    /**
     * Maps a task id to its running Call; entries are added in invoke and removed from OkHttp
     * callback threads, which is why the map is concurrent.
     */
    private val requests = ConcurrentHashMap<String, Call>()

    override fun apis(): Array<String> {
        return arrayOf("uploadFile")
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        val config = (context as FinAppHomeActivity).finAppletContainer.finAppConfig
        val url = param.optString("url")
        val domainChecker = AppletRuntime.instance.getDomainChecker()
        // With no domain checker no URL can be approved, so the call fails instead of uploading
        // unchecked.
        if (domainChecker == null) {
            callback.onFail()
            return
        }

        val checkResult = domainChecker.checkUploadDomain(url)
        if (!checkResult.isLegal) {
            illegalDomain(callback, event, checkResult)
            return
        }

        var filePath = param.optString("filePath")
        val name = param.optString("name")
        val headerJson = param.optJSONObject("header")
        val formDataJson = param.optJSONObject("formData")
        val taskId = param.optString("taskId")

        // name becomes the form field name of the file part, so both it and the path are required.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(name)) {
            callback.onFail()
            return
        }

        // Resolve applet file URIs to absolute paths on disk; a path that leads out of its folder,
        // or a file: or plain path into the host app's own storage outside the applet's temporary
        // folder, becomes "" and is not sent
        filePath = when {
            filePath.startsWith("finfile://usr/") -> mApiListener.getAppConfig().getUserDataFileAbsolutePath(context, filePath)
            filePath.startsWith("finfile://") -> mApiListener.getAppConfig().getFinFileAbsolutePath(context, filePath)
            filePath.startsWith("file:") -> uploadablePath(filePath.substring("file:".length))
            else -> uploadablePath(filePath)
        }
        // An empty string from either resolver or from uploadablePath means there is no usable
        // file, so nothing is sent.
        if (filePath.isEmpty()) {
            callback.onFail()
            return
        }

        val formData = OkHttpUtil.parseJsonToMap(formDataJson)
        val headers = mutableMapOf<String, String>()
        // Later puts replace earlier keys, so the order is the default User-Agent, then the
        // container's config headers, then the caller's header object, which can override either.
        headers["User-Agent"] = RequestModuleHandler.getUserAgent()
        config.header?.let { headers.putAll(it) }
        val extraHeaders = OkHttpUtil.parseJsonToMap(headerJson)
        headers.putAll(extraHeaders)
        val headersBuilder = Headers.of(headers)

        val file = File(filePath)
        val multipartBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
        formData.forEach {
            multipartBuilder.addFormDataPart(it.key, it.value)
        }
        // Form fields are added before the file part; the file part is always labelled image/jpeg
        // and carries the file's own name.
        multipartBuilder.addFormDataPart(name, file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))

        val builder = Request.Builder().apply {
            headers(headersBuilder)
            url(url)
        }
        val listener = object : ProgressListener {
            private var lastUpdate = 0L
            override fun onProgress(totalSent: Long, totalSize: Long, done: Boolean) {
                // Report at most every 200 ms, except for the final update
                if (System.currentTimeMillis() - lastUpdate < 200 && !done) {
                    return
                }
                lastUpdate = System.currentTimeMillis()
                // Progress for a task no longer in the map, because it was aborted or has
                // finished, is dropped.
                if (!requests.containsKey(taskId)) {
                    return
                }
                val res = mutableMapOf<String, Any?>(
                        "taskId" to taskId
                )
                // Integer percent, rounded down: 512 of 2048 bytes sent gives 25.
                res["progress"] = totalSent * 100 / totalSize
                res["totalBytesSent"] = totalSent
                res["totalBytesExpectedToSend"] = totalSize
                HANDLER.post {
                    (context as FinAppHomeActivity).subscribeHandler("onTaskProgressUpdate", gSon.toJson(res), 0, null)
                }
            }
        }

        val requestProgress = ProgressRequestBody(multipartBuilder.build(), listener)

        val request = builder.post(requestProgress).build()
        val call = okHttpClient.newCall(request)
        // Without a caller taskId, the current time in milliseconds becomes the map key, while the
        // events still carry the caller's value.
        val requestTaskId = if (taskId.isNullOrEmpty()) System.currentTimeMillis().toString() else taskId
        requests[requestTaskId] = call
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                try {
                    val headers = response.headers()
                    // toMap keeps only the last value when a header name appears more than once.
                    val headersMap = (0 until headers.size()).map {
                        Pair(headers.name(it), headers.value(it))
                    }.toMap()
                    HANDLER.post {
                        (context as FinAppHomeActivity).subscribeHandler("onTaskHeadersReceived",
                                gSon.toJson(mapOf("taskId" to taskId, "header" to headersMap)), 0, null)
                    }
                    val res = JSONObject()
                    res.put("statusCode", response.code())
                    // The body is read on the OkHttp thread; a null body makes !! throw, and the
                    // catch below reports that as a failure.
                    res.put("data", response.body()!!.string())
                    HANDLER.post {
                        callback.onSuccess(res)
                    }
                } catch (e: Exception) {
                    FinAppTrace.e("InnerApi", "uploadFile assemble result exception!")
                    HANDLER.post {
                        callback.onFail()
                    }
                }
                // Runs after both the success path and the exception path, so a finished call
                // never stays in the map.
                requests.remove(requestTaskId)
            }

            override fun onFailure(call: Call, e: IOException) {
                HANDLER.post {
                    callback.onFail()
                }
                requests.remove(requestTaskId)
            }
        })
    }

    /** The path, or "" when it lies in the host app's data folder but not in the applet's temporary folder. */
    private fun uploadablePath(path: String): String {
        return try {
            val target = File(path).canonicalPath
            // Adding the separator before the prefix test keeps a sibling such as dir2 from
            // counting as inside dir.
            val inside = { dir: String -> File(dir).canonicalPath.let { target == it || target.startsWith(it.trimEnd(File.separatorChar) + File.separator) } }
            // For example, a file under the temp folder is returned, a file elsewhere in the app's
            // data folder gives "", and a file outside the data folder is returned.
            if (!inside(context.applicationInfo.dataDir) || inside(mApiListener.getAppConfig().getMiniAppTempPathWithUserId(context))) path else ""
        } catch (e: IOException) {
            ""
        }
    }

    override fun onDestroy() {
        // Cancelling an enqueued OkHttp call makes it end in onFailure with an IOException, so
        // each pending caller still gets onFail.
        requests.values.forEach {
            it.cancel()
        }
        requests.clear()
    }

    /**
     * taskId must match the key stored in invoke, which is the caller's taskId when one was given.
     */
    fun onAbort(taskId: String) {
        val call = requests[taskId]
        call?.cancel()
        requests.remove(taskId)
    }
}
