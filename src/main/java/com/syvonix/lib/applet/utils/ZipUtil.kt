package com.syvonix.lib.applet.utils

import net.lingala.zip4j.core.ZipFile
import java.io.File

/** Unzips packages (password-protected ones with their password) into a folder. */
object ZipUtil {

    /** Unzips zipPath into destPath, reporting to callback; a failure leaves no callback unanswered. */
    @JvmStatic
    @JvmOverloads
    fun unzip(zipPath: String, destPath: String, password: String? = null, callback: UnZipCallback? = null): Boolean {
        callback?.onStarted()
        return try {
            val zipFile = ZipFile(zipPath)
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
}
