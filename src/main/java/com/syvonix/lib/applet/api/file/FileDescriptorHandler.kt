/*
 * Serves file operations to callers that pass JSON parameters and get JSON results, using string
 * ids that stand for open files. Each public operation has two forms. The callback form sends the
 * do* result to onSuccess or onFail depending on the Boolean in the Pair. The Sync form returns
 * that JSON as a string, sometimes renaming a key to "data". A caller opens a file first: doOpen
 * checks the finfile path and flag, prepares the file, wraps a RandomAccessFile in a
 * FileDescriptorBean, stores it in fdMap and returns its id. read, write, fstat and ftruncate look
 * the bean up by that id, close removes it, and stat and truncate work on paths with no id.
 */
package com.syvonix.lib.applet.api.file

import android.content.Context
import android.os.Build
import android.system.Os
import android.util.Base64
import com.syvonix.lib.applet.api.ApiListener
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.display.JsonUtils
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.sign.Base64Util
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.charset.Charset
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

/**
 * 基于文件描述符的文件接口（open、read、write、fstat、ftruncate、close），以及按路径的 stat、truncate。
 * note：
 * 1. open、openSync 不支持 mode。
 * 2. write、writeSync 当 file 被以追加模式打开时，position 参数不生效。
 */
class FileDescriptorHandler(
    private val context: Context,
    private val mApiListener: ApiListener
) {

    /**
     * Open files, keyed by the id that open returns. An entry stays until doClose removes it, so
     * ids never repeat while a file is open.
     */
    private val fdMap = HashMap<String, FileDescriptorBean>()

    /**
     * Removes the entry before closing, so the id is released even if close() throws, and success
     * is still reported. An unknown or already closed id gives "bad file descriptor". Directory
     * beans hold a null file, so nothing is closed for them.
     */
    private fun doClose(event: String, param: JSONObject): Pair<Boolean, JSONObject> {
        val fd = param.optString("fd")
        val fileDescriptorBean = fdMap.remove(fd)
        return if (fileDescriptorBean == null) {
            false to apiFail(event, "bad file descriptor")
        } else {
            try {
                fileDescriptorBean.file?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            true to apiOk(event)
        }
    }

    /**
     * Callback form of doFStat.
     */
    fun fstat(event: String, param: JSONObject, callback: ICallback) {
        doFStat(event, param).let {
            if (it.first) {
                callback.onSuccess(it.second)
            } else {
                callback.onFail(it.second)
            }
        }
    }

    /**
     * Checks only the scheme of the stored finfile path. The stats are read from the local path
     * that was stored when the file was opened, not from a new lookup.
     */
    private fun doFStat(event: String, param: JSONObject): Pair<Boolean, JSONObject> {
        val fd = param.optString("fd")
        val fileDescriptorBean = fdMap[fd]
        return if (fileDescriptorBean != null) {
            val finFile = fileDescriptorBean.finFilePath
            if (!checkIsUserScheme(finFile) && !checkIsTempScheme(finFile) && !checkIsStoreScheme(finFile)) {
                return false to apiFail(event, "permission denied")
            }
            val result = apiOk(event)
            result.putOpt(
                "stats", getSingleFileStat(fileDescriptorBean.localPath)
            )
            true to result
        } else {
            false to apiFail(event, "bad file descriptor")
        }
    }

    /**
     * Sync callers get the stats under "data" instead of "stats". A failure result has no "stats"
     * and passes through unchanged.
     */
    fun fstatSync(event: String, param: JSONObject): String {
        val r = doFStat(event, param).second
        if (r.has("stats")) {
            r.put("data", r.opt("stats"))
            r.remove("stats")
        }
        return r.toString()
    }

    fun ftruncate(event: String, param: JSONObject, callback: ICallback) {
        doFTruncate(event, param).let {
            if (it.first) {
                callback.onSuccess(it.second)
            } else {
                callback.onFail(it.second)
            }
        }
    }

    /**
     * Returns the doFTruncate result whether or not it succeeded; the Boolean is dropped.
     */
    fun ftruncateSync(event: String, param: JSONObject): String {
        val r = doFTruncate(event, param).second
        return r.toString()
    }

    fun open(event: String, param: JSONObject, callback: ICallback) {
        doOpen(event, param).let {
            if (it.first) {
                callback.onSuccess(it.second)
            } else {
                callback.onFail(it.second)
            }
        }
    }

    /**
     * Renames "fd" to "data" for sync callers, so {"fd":"<id>"} becomes {"data":"<id>"}. A failed
     * open has no "fd" and is returned as built.
     */
    fun openSync(event: String, param: JSONObject): String {
        val pair = doOpen(event, param)
        val result = pair.second
        if (result.has("fd")) {
            result.put("data", result.optString("fd"))
            result.remove("fd")
        }
        return pair.second.toString()
    }

    fun read(event: String, param: JSONObject, callback: ICallback) {
        doRead(event, param).let {
            if (it.first) {
                callback.onSuccess(it.second)
            } else {
                callback.onFail(it.second)
            }
        }
    }

    /**
     * Builds a new object holding errMsg and, when a read happened, a "data" object with bytesRead
     * and base64. A failure leaves "data" empty, so the key is omitted.
     */
    fun readSync(event: String, param: JSONObject): String {
        val r = doRead(event, param).second
        val result = JSONObject()
        result.put("errMsg", r.opt("errMsg"))
        val data = JSONObject()
        if (r.has("bytesRead")) {
            data.put("bytesRead", r.opt("bytesRead"))
        }
        if (r.has("bytesRead")) {
            data.put("base64", r.opt("base64"))
        }
        if (!JsonUtils.isEmpty(data)) {
            result.put("data", data)
        }
        return result.toString()
    }

    fun stat(event: String, param: JSONObject, callback: ICallback) {
        doStat(event, param).let {
            if (it.first) {
                callback.onSuccess(it.second)
            } else {
                callback.onFail(it.second)
            }
        }
    }

    /**
     * Any recursive value other than "", "false" or "null" enables recursion, so "true" or "1" do.
     * For a directory with recursion on, "stats" is an array: the root entry with path "/", then
     * one entry for each regular file at any depth. Otherwise "stats" is a single object.
     */
    private fun doStat(event: String, param: JSONObject): Pair<Boolean, JSONObject> {
        val path = param.optString("path")
        val recursiveValue = param.optString("recursive", "")
        val isRecursive = recursiveValue != "false"
                && recursiveValue != "null"
                && recursiveValue.isNotEmpty()
        // Stats may be read under the usr, temp and store schemes.
        return if (!checkIsUserScheme(path) && !checkIsTempScheme(path) && !checkIsStoreScheme(path)) {
            false to apiFail(event, "permission denied, open $path")
        } else {
            val localPath = getLocalFilePath(path)
            if (localPath.isEmpty()) {
                false to apiFail(event, "permission denied, open $path")
            } else {
                // A local path that resolves but does not exist is reported as "no such file or
                // directory" rather than "permission denied".
                val uFile = File(localPath)
                if (uFile.exists()) {
                    val result = apiOk(event)
                    if (isRecursive && uFile.isDirectory) {
                        val jsonArray = JSONArray()
                        jsonArray.put(JSONObject().apply {
                            put("path", "/")
                            put("stats", getSingleFileStat(localPath))
                        })
                        val array = getChildFileStat(uFile, localPath)
                        (0 until array.length()).forEach { index ->
                            jsonArray.put(array.get(index))
                        }
                        result.putOpt("stats", jsonArray)
                    } else {
                        result.putOpt("stats", getSingleFileStat(localPath))
                    }
                    true to result
                } else {
                    false to apiFail(event, " no such file or directory $path")
                }
            }
        }
    }

    fun statSync(event: String, param: JSONObject): String {
        val r = doStat(event, param).second
        if (r.has("stats")) {
            r.put("data", r.opt("stats"))
            r.remove("stats")
        }
        return r.toString()
    }

    fun truncate(event: String, param: JSONObject, callback: ICallback) {
        doTruncate(event, param).let {
            if (it.first) {
                callback.onSuccess(it.second)
            } else {
                callback.onFail(it.second)
            }
        }
    }

    fun truncateSync(event: String, param: JSONObject): String {
        return doTruncate(event, param).second.toString()
    }

    fun write(event: String, param: JSONObject, callback: ICallback) {
        doWrite(event, param).let {
            if (it.first) {
                callback.onSuccess(it.second)
            } else {
                callback.onFail(it.second)
            }
        }
    }

    fun writeSync(event: String, param: JSONObject): String {
        val r = doWrite(event, param).second
        return r.toString()
    }

    fun close(event: String, param: JSONObject, callback: ICallback) {
        doClose(event, param).let {
            if (it.first) {
                callback.onSuccess(it.second)
            } else {
                callback.onFail(it.second)
            }
        }
    }

    fun closeSync(event: String, param: JSONObject): String {
        return doClose(event, param).second.toString()
    }

    /**
     * Writing is allowed only under the usr scheme. offset, length and position default to 0 when
     * absent, and negative values fail before any path work. Bytes go through the bean's
     * RandomAccessFile, so an id opened with "r" is rejected after decoding.
     */
    private fun doWrite(event: String, param: JSONObject): Pair<Boolean, JSONObject> {
        val fd = param.optString("fd")
        val data = param.optString("data")
        val offset = param.optLong("offset")
        val length = param.optLong("length")
        val encoding = param.optString("encoding")
        val position = param.optLong("position")
        val fileDescriptorBean = fdMap[fd]
        return if (fileDescriptorBean != null) {
            if (offset < 0) {
                return false to apiFail(event, "The value of \"offset\" is out of range.")
            }
            if (length < 0) {
                return false to apiFail(event, "The value of \"length\" is out of range.")
            }
            if (position < 0) {
                return false to apiFail(event, "The value of \"position\" is out of range.")
            }
            val finFile = fileDescriptorBean.finFilePath
            return if (!checkIsUserScheme(finFile)) {
                false to apiFail(event, "permission denied")
            } else {
                val filePath = getLocalFilePath(finFile)
                if (filePath.isEmpty()) {
                    return false to apiFail(event, "permission denied")
                }
                val file = File(filePath)
                val parentFile = file.parentFile
                if (parentFile == null || !parentFile.exists()) {
                    return false to apiFail(event, "no such file or directory, write $finFile")
                } else if (file.isDirectory) {
                    return false to apiFail(
                        event,
                        "illegal operation on a directory, write \"$finFile\""
                    )
                }
                // Turns data into bytes according to encoding. "hex" goes through
                // Base64Util.hexToBytes. "base64" is decoded whole, ignoring offset and length.
                // "binary" is base64-decoded and then sliced. Any other value must be a text
                // encoding known to getCharset.
                val byteArray = if (encoding == "hex") {
                    Base64Util.hexToBytes(data)
                } else if (encoding == "binary") {
                    val array0 = Base64.decode(data, Base64.NO_WRAP)
                    // With 10 decoded bytes, offset 10 or more fails. Offset 2 with length 5
                    // writes bytes 2 to 6. Offset 2 with length 0 writes the remaining 8 bytes.
                    if (array0.size <= offset) {
                        return false to apiFail(event, "the value of \"offset\" is out of range")
                    }
                    if (length > 0) {
                        if (array0.size - offset < length) {
                            return false to apiFail(event, "the value of \"length\" is out of range")
                        }
                        array0.drop(offset.toInt()).take(length.toInt()).toByteArray()
                    } else {
                        array0.drop(offset.toInt()).toByteArray()
                    }
                } else if (encoding == "base64") {
                    Base64.decode(data, Base64.NO_WRAP)
                } else {
                    val chartSet = getCharset(encoding)
                    if (chartSet != null) {
                        data.toByteArray(chartSet)
                    } else {
                        return false to apiFail(event, "invalid coding $encoding")
                    }
                }
                // Comes after decoding, so a read-only id with bad data reports the data error
                // first.
                if (fileDescriptorBean.flag == "r") {
                    return false to apiFail(event, "operation not permitted, write")
                }
                try {
                    val fd = fileDescriptorBean.file
                    // Every flag starting with "a" (a, a+, as, as+, ax, ax+) seeks to the current
                    // end of the file and ignores position. Other flags seek only when "position"
                    // is present; otherwise the write starts at the file pointer left by earlier
                    // reads and writes.
                    if (fileDescriptorBean.flag.startsWith("a")) {
                        fd?.seek(file.length())
                    } else if (param.has("position")) {
                        fd?.seek(position)
                    }
                    fd?.write(byteArray)
                    val result = apiOk(event)
                    // Counts the bytes after decoding and slicing, not the characters of data. For
                    // example, "ab" written as utf16le gives 4.
                    result.putOpt("bytesWritten", byteArray.size)
                    true to result
                } catch (e: Exception) {
                    e.printStackTrace()
                    false to apiFail(event)
                }
            }
        } else {
            false to apiFail(event, "bad file descriptor")
        }
    }

    /**
     * flag defaults to "r". The path is checked before the flag, so a bad path wins over a bad
     * flag. The file is then prepared by flag: the plain append flags create it if missing, "r"
     * and "r+" require that it exists, "w" and "w+" empty an existing file, and the x flags fail
     * if it already exists.
     */
    private fun doOpen(
        event: String,
        param: JSONObject
    ): Pair<Boolean, JSONObject> {
        val finPath = param.optString("filePath")
        val flag = param.optString("flag", "r")
        if (!checkIsUserScheme(finPath) && !checkIsTempScheme(finPath) && !checkIsStoreScheme(finPath)) {
            return false to apiFail(event, "no such file or directory, open $finPath")
        } else if (!checkFlagValid(flag)) {
            return false to apiFail(event, "invalid flag \"$flag\"")
        }
        val filePath = getLocalFilePath(finPath)
        if (filePath.isEmpty()) {
            return false to apiFail(event, "no such file or directory, open $finPath")
        }
        val file = File(filePath)
        val parentFile = file.parentFile
        if (parentFile == null || !parentFile.exists()) {
            return false to apiFail(event, "no such file or directory, open $finPath")
        } else if (flag == "a" || flag == "a+" || flag == "as" || flag == "as+") {
            if (!file.exists()) {
                try {
                    file.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                    return false to apiFail(event)
                }
            }
        } else if (flag == "r" || flag == "r+") {
            if (!file.exists()) {
                return false to apiFail(event, "no such file or directory \"$finPath\"")
            }
        } else if (flag == "w" || flag == "w+") {

            if (file.exists()) {
                try {
                    // Empties the file by writing zero bytes before the RandomAccessFile opens it.
                    // "rw" mode alone would keep the old contents.
                    file.writeBytes(ByteArray(0))
                } catch (e: IOException) {
                    e.printStackTrace()
                    return false to apiFail(event)
                }
            }
        } else if (flag == "ax" || flag == "wx" || flag == "ax+" || flag == "wx+") {
            if (file.exists()) {
                return false to apiFail(event, "file already exists, open \"$finPath\"")
            }
        }
        // Draws new 16-character ids until one is not in fdMap, so a live id is never overwritten.
        var fdId = createFdId()
        while (fdMap.containsKey(fdId)) {
            fdId = createFdId()
        }
        // The bean constructor opens the RandomAccessFile and can throw, for example on a missing
        // parent or a permission error; that is reported as a failure.
        val bean = try {
            FileDescriptorBean(flag, filePath, finPath)
        } catch (e: IOException) {
            e.printStackTrace()
            return false to apiFail(event)
        }
        fdMap[fdId] = bean
        val result = apiOk(event)
        result.put("fd", fdId)
        return true to result
    }

    /**
     * A new zero-filled buffer of arrayBufferLength bytes is allocated, and up to length bytes are
     * read into it starting at index offset. The whole buffer is returned as base64, not only the
     * bytes that were read.
     */
    private fun doRead(
        event: String,
        param: JSONObject
    ): Pair<Boolean, JSONObject> {
        val fd = param.optString("fd")
        val arrayBufferLength = param.optInt("arrayBufferLength")
        val offset = param.optInt("offset")
        val length = param.optInt("length")
        val position = param.optLong("position")
        val fileDescriptorBean = fdMap[fd]
        return if (fileDescriptorBean != null) {
            if (offset < 0) {
                return false to apiFail(event, "The value of \"offset\" is out of range.")
            }
            if (length < 0) {
                return false to apiFail(event, "The value of \"length\" is out of range.")
            }
            if (position < 0) {
                return false to apiFail(event, "The value of \"position\" is out of range.")
            }
            val path = fileDescriptorBean.finFilePath
            return if (!checkIsUserScheme(path) && !checkIsTempScheme(path) && !checkIsStoreScheme(path)) {
                false to apiFail(event, "permission denied")
            } else {
                val filePath = getLocalFilePath(path)
                if (filePath.isEmpty()) {
                    return false to apiFail(event, "permission denied")
                }
                val file = File(filePath)
                val parentFile = file.parentFile
                if (parentFile == null || !parentFile.exists()) {
                    return false to apiFail(event, "no such file or directory, read $path")
                } else if (file.isDirectory) {
                    return false to apiFail(
                        event,
                        "illegal operation on a directory, read \"$path\""
                    )
                }
                val f = fileDescriptorBean.flag
                // Reading is allowed for r, r+, a+, ax+, as+, w+ and wx+. The write-only flags a,
                // as, ax, w and wx are rejected.
                if (f != "a+" && f != "ax+" && f != "as+" && f != "r+" && f != "r" && f != "w+" && f != "wx+") {
                    return false to apiFail(event, "operation not permitted, read")
                }
                if (arrayBufferLength < 0) {
                    return false to apiFail(event, "The value of \"arrayBufferLength\" is out of range.")
                }
                // Uses Long addition so a large offset plus length cannot overflow Int. For
                // example, arrayBufferLength 8 with offset 2 and length 4 passes and fills indices
                // 2 to 5, while offset 6 with length 4 fails.
                if (offset.toLong() + length > arrayBufferLength) {
                    return false to apiFail(
                        event,
                        "The value of \"length\" or \"offset\" is out of range."
                    )
                }
                // A size too large to allocate is reported as an out-of-range argument, not as a
                // crash.
                val buffer: ByteArray = try {
                    ByteArray(arrayBufferLength)
                } catch (e: OutOfMemoryError) {
                    return false to apiFail(event, "The value of \"arrayBufferLength\" is out of range.")
                }
                try {
                    val result = apiOk(event)
                    val f = fileDescriptorBean.file
                    // A zero length skips the seek and the read and returns the all-zero buffer
                    // with bytesRead 0.
                    if (length == 0) {
                        result.putOpt("bytesRead", 0)
                        result.putOpt("base64", Base64.encodeToString(buffer, Base64.NO_WRAP))
                    } else {
                        if (param.has("position")) {
                            f?.seek(position)
                        }
                        // read returns -1 at end of file, and this is reported as bytesRead 0. The
                        // buffer then stays all zeros.
                        val resultLength = f?.read(buffer, offset, length) ?: -1
                        result.putOpt("bytesRead", if (resultLength != -1) resultLength else 0)
                        result.putOpt("base64", Base64.encodeToString(buffer, Base64.NO_WRAP))
                    }
                    true to result
                } catch (e: Exception) {
                    e.printStackTrace()
                    false to apiFail(event)
                }
            }
        } else {
            false to apiFail(event, "bad file descriptor")
        }
    }

    /**
     * Only the usr scheme may be truncated. The local path is resolved again from the stored
     * finfile path. The resize uses File reads and writes, not the open RandomAccessFile, and an
     * absent length defaults to 0, which empties the file.
     */
    private fun doFTruncate(event: String, param: JSONObject): Pair<Boolean, JSONObject> {
        val fd = param.optString("fd")
        val len = param.optLong("length")
        return if (fdMap[fd] != null) {
            if (len < 0) {
                return false to apiFail(event, "illegal length \"$len\"")
            }
            val fileDescriptorBean = fdMap[fd]!!
            val finPath = fileDescriptorBean.finFilePath
            return if (!checkIsUserScheme(finPath)) {
                false to apiFail(event, "permission denied, open $finPath")
            } else {
                val filePath = getLocalFilePath(finPath)
                if (filePath.isEmpty()) {
                    return false to apiFail(event, "permission denied, open $finPath")
                }
                val file = File(filePath)
                val parentFile = file.parentFile
                if (parentFile == null || !parentFile.exists()) {
                    false to apiFail(event, "no such file or directory, open $finPath")
                } else if (!file.exists()) {
                    false to apiFail(event, "no such file or directory, open $finPath")
                } else {
                    if (file.isDirectory) {
                        return false to apiFail(
                            event,
                            "illegal operation on a directory, open \"$finPath\""
                        )
                    }
                    try {
                        // Grows by appending zero bytes and shrinks by rewriting the kept prefix.
                        // A 10-byte file with length 16 gets 6 zero bytes appended; with length 4
                        // it keeps only its first 4 bytes.
                        if (file.length() < len) {
                            file.appendBytes(ByteArray((len - file.length()).toInt()))
                        } else {
                            file.writeBytes(file.readBytes().take(len.toInt()).toByteArray())
                        }
                        true to apiOk(event)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A full disk is detected by matching the exception message text and is
                        // reported as the storage limit being exceeded.
                        if (e is IOException && e.message?.contains("No space left on device") == true) {
                            false to apiFail(
                                event,
                                "the maximum size of the file storage limit is exceeded"
                            )
                        } else {
                            false to apiFail(event)
                        }
                    }
                }
            }
        } else {
            false to apiFail(event, "bad file descriptor")
        }
    }

    /**
     * Same resize rules as doFTruncate, but it works on a path with no open id. The length check
     * runs before the scheme check.
     */
    private fun doTruncate(event: String, param: JSONObject): Pair<Boolean, JSONObject> {
        val finPath = param.optString("filePath")
        val len = param.optLong("length")
        if (len < 0) {
            return false to apiFail(event, "illegal length \"$len\"")
        }
        return if (!checkIsUserScheme(finPath)) {
            false to apiFail(event, "permission denied, open $finPath")
        } else {
            val filePath = getLocalFilePath(finPath)
            if (filePath.isEmpty()) {
                return false to apiFail(event, "permission denied, open $finPath")
            }
            val file = File(filePath)
            val parentFile = file.parentFile
            if (parentFile == null || !parentFile.exists()) {
                false to apiFail(event, "no such file or directory, open $finPath")
            } else if (!file.exists()) {
                false to apiFail(event, "no such file or directory, open $finPath")
            } else {
                if (file.isDirectory) {
                    return false to apiFail(
                        event,
                        "illegal operation on a directory, open \"$finPath\""
                    )
                }
                try {
                    // Example: a 3-byte file truncated to 5 gains 2 zero bytes; truncated to 0 it
                    // is rewritten empty.
                    if (file.length() < len) {
                        file.appendBytes(ByteArray((len - file.length()).toInt()))
                    } else {
                        file.writeBytes(file.readBytes().take(len.toInt()).toByteArray())
                    }
                    true to apiOk(event)
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (e is IOException && e.message?.contains("No space left on device") == true) {
                        false to apiFail(
                            event,
                            "the maximum size of the file storage limit is exceeded"
                        )
                    } else {
                        false to apiFail(event)
                    }
                }
            }
        }
    }

    private fun checkIsUserScheme(path: String): Boolean {
        return "$path/".startsWith("finfile://usr/")
    }

    private fun checkIsTempScheme(path: String): Boolean {
        return path.startsWith("finfile://temp/")
                || path.startsWith("finfile://tmp_")
    }

    private fun checkIsStoreScheme(path: String): Boolean {
        return path.startsWith("finfile://store/")
                || path.startsWith("finfile://store_")
    }

    /**
     * Maps a finfile path to a local absolute path through the app config. Every caller treats an
     * empty result as a failure.
     */
    private fun getLocalFilePath(filePath: String): String {
        return mApiListener.getAppConfig().getLocalFileAbsolutePath(context, filePath)
    }

    /**
     * Os.stat needs API level 21 (LOLLIPOP). On older devices, or when stat throws, an empty
     * object is returned instead of failing the call. The times are the stat seconds fields.
     */
    private fun getSingleFileStat(path: String): JSONObject {
        val r = JSONObject()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                val stat = Os.stat(path)
                r.putOpt("mode", stat.st_mode)
                r.putOpt("size", stat.st_size)
                r.putOpt("lastAccessedTime", stat.st_atime)
                r.putOpt("lastModifiedTime", stat.st_mtime)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return r
    }

    /**
     * Walks a directory depth first. Only regular files are added, with paths made relative by
     * cutting off prefixPath and one separator: with prefix /data/x, the file /data/x/a/b.txt
     * becomes "a/b.txt". A directory whose listFiles() returns null adds nothing.
     */
    private fun getChildFileStat(
        file: File,
        prefixPath: String
    ): JSONArray {
        val r = JSONArray()
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                val childResult = getChildFileStat(it, prefixPath)
                (0 until childResult.length()).forEach { index ->
                    r.put(childResult.get(index))
                }
            }
        } else {
            val obj = JSONObject()
            val absPath = file.absolutePath
            val path = absPath.substring(prefixPath.length + 1)
            obj.putOpt("path", path)
            obj.putOpt(
                "stats", getSingleFileStat(absPath)
            )
            r.put(obj)
        }
        return r
    }

    /**
     * The first group of names is passed to Charset.forName as aliases. The UTF-16LE names map
     * directly to Charsets.UTF_16LE. Any other name gives null, which doWrite reports as an
     * invalid coding.
     */
    private fun getCharset(encoding: String): Charset? {
        return when (encoding) {
            "latin1", "utf8", "ascii", "utf-8" -> Charset.forName(encoding)
            "utf16le", "ucs2", "ucs-2", "utf-16le" -> Charsets.UTF_16LE
            else -> null
        }
    }

    /**
     * Builds a 16-character id from characters of dict picked by Random.nextInt with an exclusive
     * upper bound.
     */
    private fun createFdId(): String {
        val dict = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        val builder = StringBuilder()
        (0..15).forEach { _ ->
            builder.append(dict[Random.nextInt(0, 61)])
        }
        return builder.toString()
    }

    /**
     * Accepts the twelve flags that the FileDescriptorBean init handles explicitly.
     */
    private fun checkFlagValid(flag: String): Boolean {
        return when (flag) {
            "a", "r", "w", "a+", "as", "ax", "r+", "w+", "wx", "as+", "ax+", "wx+" -> true
            else -> false
        }
    }

    /**
     * Pairs the open flag and both forms of the path with the RandomAccessFile, which is opened
     * when the bean is built. This is why doOpen wraps the constructor in a try.
     */
    private inner class FileDescriptorBean(
        val flag: String,
        val localPath: String,
        val finFilePath: String
    ) {

        /**
         * Null when the path is a directory; otherwise opened in "r" mode for flag "r" and in "rw"
         * mode for every other accepted flag. "rw" creates a missing file.
         */
        val file: RandomAccessFile?

        init {
            val f = File(localPath)
            file = if (f.isDirectory) {
                null
            } else {
                when (flag) {
                    "r" -> RandomAccessFile(localPath, "r")
                    "a", "w", "a+", "as", "ax", "r+", "w+", "wx", "as+", "ax+", "wx+" -> {
                        RandomAccessFile(localPath, "rw")
                    }
                    else -> RandomAccessFile(localPath, "r")
                }
            }
        }

    }

}
