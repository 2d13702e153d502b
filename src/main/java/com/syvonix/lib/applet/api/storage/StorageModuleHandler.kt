/*
 * Keeps a mini-program's key/value storage in one Android SharedPreferences file named after the
 * app id that the ApiListener reports, and handles get, set, remove, clear and info requests on
 * it. Each operation comes in two forms: one reports through an ICallback, and the other returns a
 * JSON string built by SyncApi. All values are stored as strings. Every method shares a running
 * size estimate, curSize, which is recomputed after each write or removal and checked before each
 * set against a 10 MB total; each single entry is capped at 1 MB. Every operation except the two
 * clear methods fails at once when no app id is present.
 */
package com.syvonix.lib.applet.api.storage

import android.content.Context
import com.syvonix.lib.applet.api.ApiListener
import com.syvonix.lib.applet.api.SyncApi
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.display.NumberUtils
import com.syvonix.lib.applet.interfaces.ICallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * apiListener is read only during construction, to get the app id; context and syncApi are kept
 * for every later call.
 */
class StorageModuleHandler(
        private val context: Context,
        private val syncApi: SyncApi,
        apiListener: ApiListener
) {

    /**
     * Null when the app id is null or blank; otherwise it equals the app id, since the "%s" format
     * copies it unchanged. It names the SharedPreferences file used by every operation.
     */
    private val preferenceName: String?
    private var curSize = 0L
    private var spFile: File? = null

    init {
        val appId = apiListener.getAppInfo().appId
        if (!appId.isNullOrBlank()) {
            preferenceName = String.format("%s", appId)
        } else {
            preferenceName = null
        }
        // Computed up front so that the first set call already checks the 10 MB total against data
        // left from earlier sessions.
        curSize = loadPreferenceSize(preferenceName)
    }

    fun getStorage(
        event: String,
        param: JSONObject,
        callback: ICallback
    ) {
        if (preferenceName.isNullOrBlank()) {
            callback.onFail()
            return
        }

        val key = param.optString("key")
        if (key.isNullOrBlank()) {
            callback.onFail()
            return
        }

        try {
            val sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            // contains is checked first so that a missing key reports "data not found", while a
            // key stored with an empty string still succeeds with data "".
            if (sp.contains(key)) {
                val data = sp.getString(key, "")
                // The set methods write every value as a string, so a stored number or object
                // comes back as its text; for example, data 5 is returned as "5".
                val res = JSONObject()
                        // TODO: "String" 数据类型，后续需要根据实际类型返回
                        .put("data", data)
                        .put("dataType", "String")
                callback.onSuccess(res)
            } else {
                callback.onFail(JSONObject().put("errMsg", "$event:fail data not found"))
            }
        } catch (e: JSONException) {
            FinAppTrace.e(TAG, "getStorage assemble result exception!")
            callback.onFail()
        }

    }

    fun getStorageInfo(
        event: String,
        callback: ICallback
    ) {
        if (preferenceName.isNullOrBlank()) {
            callback.onFail()
            return
        }
        try {
            val sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            // JSONArray(Collection) copies the key set in whatever order the map yields, which is
            // not sorted.
            val keys = JSONArray(sp?.all?.keys)
            val res = JSONObject()

            // Recomputed here rather than read from the cached value, so the report matches the
            // file's current contents.
            curSize = loadPreferenceSize(preferenceName)

            // currentSize uses integer division, so 1,536 bytes reports 1 and anything under 1,024
            // bytes reports 0. limitSize, 10 * 1024 KB, equals TOTAL_LIMIT / 1024.
            res.put("keys", keys)
                    .put("currentSize", (curSize / 1024)) //需要换算成kb
                    .put("limitSize", 10 * 1024) //需要换算成kb
            callback.onSuccess(res)
        } catch (e: JSONException) {
            FinAppTrace.e(TAG, "getStorageInfo assemble result exception!")
            callback.onFail()
        }
    }

    fun setStorage(
        event: String,
        param: JSONObject,
        callback: ICallback
    ) {
        if (preferenceName.isNullOrBlank()) {
            callback.onFail()
            return
        }
        // The total is checked against the size before this write. For example, curSize 10,485,000
        // passes, and a 500,000-byte entry then lifts it past 10 MB; only later writes are
        // refused.
        if (curSize >= TOTAL_LIMIT) {
            callback.onFail(JSONObject().put("errMsg", "$event:fail 所有数据存储上限为 10MB"))
            return
        }

        val key = param.optString("key")
        if (key.isNullOrBlank()) {
            callback.onFail()
            return
        }

        // opt returns null only when "data" is absent. A JSON null is JSONObject.NULL, which
        // passes this check and is stored as the string "null".
        val data = param.opt("data")
        if (data == null) {
            callback.onFail()
            return
        }

        // Counts the UTF-8 bytes of the key and value text together: key "ab" with data "中" gives
        // 2 + 3 = 5 bytes. A size of exactly PROPERTY_LIMIT (1,048,576) is still accepted because
        // the check uses >.
        val dataSize = (key + data.toString()).toByteArray().size
        FinAppTrace.d(TAG, "setStorage dataSize : $dataSize")
        if (dataSize > PROPERTY_LIMIT) {
            callback.onFail(JSONObject().put("errMsg", "$event:fail 单个key允许存储的最大数据长度为 1MB"))
            return
        }

        val sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        // apply() updates the in-memory map at once and writes to disk in the background, so the
        // size recomputed on the next line already includes this entry.
        sp.edit().putString(key, data.toString()).apply()
        curSize = loadPreferenceSize(preferenceName)
        FinAppTrace.d(TAG, "setStorage mCurSize : $curSize")
        callback.onSuccess(null)
    }

    /**
     * 获取本地存储信息的同步接口
     */
    fun getStorageInfoSync(event: String): String {
        if (preferenceName.isNullOrBlank()) {
            // The sync methods report a failure as the string from syncApi.getFailureRes with a
            // reason text, instead of through a callback.
            return syncApi.getFailureRes(event, "mPreferenceName is $preferenceName")
        }

        try {
            val sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            val keys = JSONArray(sp?.all?.keys)

            curSize = loadPreferenceSize(preferenceName)

            return syncApi.getSuccessRes(event)
                    .put("keys", keys)
                    .put("currentSize", (curSize / 1024)) //需要换算成kb
                    .put("limitSize", 10 * 1024) //需要换算成kb
                    .toString()
        } catch (e: JSONException) {
            FinAppTrace.e(TAG, "getStorageInfo assemble result exception!")
            return syncApi.getFailureRes(event, e.localizedMessage)
        }
    }

    /**
     * 获取本地存储某个数据的同步接口
     */
    fun getStorageSync(event: String, param: JSONObject): String? {
        if (preferenceName.isNullOrBlank()) {
            return syncApi.getFailureRes(event, "mPreferenceName is $preferenceName")
        }

        val key = param.optString("key")
        if (key.isNullOrBlank()) {
            return syncApi.getFailureRes(event, "key is $key")
        }

        try {
            val sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            if (sp.contains(key)) {
                val data = sp.getString(key, "")
                return syncApi.getSuccessRes(event)
                        .put("data", data)
                        // TODO: String 数据类型，后续需要根据实际类型返回
                        .put("dataType", "String")
                        .toString()
            } else {
                return syncApi.getFailureRes(event, "data not found")
            }
        } catch (e: JSONException) {
            FinAppTrace.e(TAG, "getStorage assemble result exception!")
            return syncApi.getFailureRes(event, e.localizedMessage)
        }
    }

    /**
     * 将数据存储在本地缓存中指定的 key 中的同步接口
     */
    fun setStorageSync(event: String, param: JSONObject): String? {
        if (preferenceName.isNullOrBlank()) {
            return syncApi.getFailureRes(event, "mPreferenceName is $preferenceName")
        }
        // Same rules as setStorage: the total is checked before the write, and the key plus value
        // bytes must not exceed 1 MB.
        if (curSize >= TOTAL_LIMIT) {
            return syncApi.getFailureRes(event, "所有数据存储上限为 10MB")
        }

        val key = param.optString("key")
        if (key.isNullOrBlank()) {
            return syncApi.getFailureRes(event, "key is $key")
        }

        val data = param.opt("data")
        if (data == null) {
            return syncApi.getFailureRes(event, "data is $data")
        }

        val dataSize = (key + data.toString()).toByteArray().size
        FinAppTrace.d(TAG, "setStorage dataSize : $dataSize")
        if (dataSize > PROPERTY_LIMIT) {
            return syncApi.getFailureRes(event, "单个key允许存储的最大数据长度为 1MB")
        }

        val sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        sp.edit().putString(key, data.toString()).apply()
        curSize = loadPreferenceSize(preferenceName)
        FinAppTrace.d(TAG, "setStorageSync mCurSize : $curSize")
        return syncApi.getSuccessRes(event).toString()
    }

    /**
     * 从本地缓存中移除指定 key
     */
    fun removeStorage(
        event: String,
        param: JSONObject,
        callback: ICallback
    ) {
        if (preferenceName.isNullOrBlank()) {
            callback.onFail()
            return
        }

        val key = param.optString("key")
        if (key.isNullOrBlank()) {
            callback.onFail()
            return
        }

        try {
            val sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            // The old value is read before removal so it can be returned. A missing key yields "",
            // and the removal still succeeds.
            val data = sp.getString(key, "")
            sp.edit().remove(key).apply()

            curSize = loadPreferenceSize(preferenceName)

            callback.onSuccess(JSONObject().put("data", data))
        } catch (e: JSONException) {
            FinAppTrace.e(TAG, "removeStorage assemble result exception!")
            curSize = loadPreferenceSize(preferenceName)
            callback.onFail()
        }
    }

    /**
     * 删除本地缓存中所有 key
     */
    fun clearStorage(event: String, callback: ICallback) {
        // curSize is set to 0 directly rather than recomputed, because clear() empties the
        // in-memory map.
        val sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        sp.edit().clear().apply()
        spFile?.delete()
        curSize = 0
        callback.onSuccess(null)
    }

    /**
     * 删除本地缓存中所有 key 的同步接口
     */
    fun clearStorageSync(event: String): String? {
        val sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        sp.edit().clear().apply()
        spFile?.delete()
        curSize = 0
        return syncApi.getSuccessRes(event).toString()
    }

    /**
     * Reads the preferences named preferenceName, turns the whole map into its toString() text and
     * counts its UTF-8 bytes; for example, {a=1} is 5 bytes. The count is passed through
     * NumberUtils.orZero and widened to Long.
     */
    private fun loadPreferenceSize(fileName: String?): Long {
        val context = context
        val preference = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        return NumberUtils.orZero(preference.all?.toString()?.toByteArray()?.size).toLong()
    }

    /**
     * 从本地缓存中移除指定 key  的同步接口
     */
    fun removeStorageSync(event: String, param: JSONObject): String? {
        if (preferenceName.isNullOrBlank()) {
            return syncApi.getFailureRes(event, "mPreferenceName is $preferenceName")
        }

        val key = param.optString("key")
        if (key.isNullOrBlank()) {
            return syncApi.getFailureRes(event, "key is $key")
        }

        try {
            val sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            // As in removeStorage, the previous value, or "" when the key is absent, is returned
            // in data after the key is removed.
            val data = sp.getString(key, "")
            sp.edit().remove(key).apply()
            curSize = loadPreferenceSize(preferenceName)
            FinAppTrace.d(TAG, "removeStorageSync mCurSize : $curSize")
            return syncApi.getSuccessRes(event)
                    .put("data", data)
                    .toString()
        } catch (e: JSONException) {
            FinAppTrace.e(TAG, "removeStorage assemble result exception!")
            curSize = loadPreferenceSize(preferenceName)
            FinAppTrace.d(TAG, "removeStorageSync mCurSize : $curSize")
            return syncApi.getFailureRes(event, e.localizedMessage)
        }
    }

    companion object {
        private const val TAG = "StorageModuleHandler"

        /**
         * 1,048,576 bytes allowed per entry, counting key and value text together.
         */
        private const val PROPERTY_LIMIT = 1024 * 1024
        /**
         * 10,485,760 bytes for the whole estimated map; the info methods report it as 10,240 KB.
         */
        private const val TOTAL_LIMIT = 1024 * 1024 * 10
    }

}
