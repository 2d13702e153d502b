package com.syvonix.lib.applet.utils

import net.lingala.zip4j.core.ZipFile
import java.io.File

/** Unzips packages (password-protected ones with their password) into a folder. */
object ZipUtil {

    /**
     * Unzips zipPath into destPath, reporting to callback; a failure leaves no callback unanswered.
     * fileNameCharset: the charset of the entries' names when not UTF-8 (e.g. "GBK").
     */
    @JvmStatic
    @JvmOverloads
    fun unzip(zipPath: String, destPath: String, password: String? = null, fileNameCharset: String? = null,
              callback: UnZipCallback? = null): Boolean {
        callback?.onStarted()
        return try {
            val zipFile = ZipFile(zipPath)
            if (fileNameCharset != null) {
                zipFile.setFileNameCharset(fileNameCharset)
            }
            if (!zipFile.isValidZipFile) {
                callback?.onFailure("not a zip file: $zipPath")
                return false
            }
            if (zipFile.isEncrypted && password != null) {
                zipFile.setPassword(password)
            }
            File(destPath).mkdirs()
            zipFile.extractAll(destPath)
            callback?.onSuccess()
            true
        } catch (e: Exception) {
            callback?.onFailure(e.message)
            false
        }
    }

    /**
     * Unzips like unzip, then renames the unzipped files named by renameFiles' keys (paths in
     * destPath) to their values, before callback hears of the success.
     */
    @JvmStatic
    fun unzipFile(zipPath: String, destPath: String, password: String?, renameFiles: Map<String, String>?,
                  callback: UnZipCallback?): Boolean {
        val renaming = object : UnZipCallback {
            override fun onStarted() {
                callback?.onStarted()
            }

            override fun onSuccess() {
                renameFiles?.forEach { (from, to) ->
                    val file = File(destPath, from)
                    if (file.exists()) {
                        file.renameTo(File(destPath, to))
                    }
                }
                callback?.onSuccess()
            }

            override fun onFailure(info: String?) {
                callback?.onFailure(info)
            }
        }
        return unzip(zipPath, destPath, password, callback = renaming)
    }
}
