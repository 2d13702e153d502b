package com.syvonix.lib.applet.modules.store

import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.UnZipCallback
import java.io.File

/**
 * The check of a preloaded applet's inner miniprogram.zip: a package that unzips is kept in the
 * store's archive folder as a downloaded applet would be, and the applet is stored; the working
 * folder is removed in either case.
 */
internal class AppletZipUnzipCallback(
    private val preload: PreloadAppletCallback,
    private val appletInfo: FinApplet,
    private val targetPath: String,
    private val miniProgramPath: String
) : UnZipCallback {

    override fun onStarted() {
    }

    override fun onSuccess() {
        try {
            val archive = File(targetPath, "${appletInfo.id}.zip")
            FileUtils.copyFile(File(preload.rootPath, "miniprogram.zip").absolutePath, archive.absolutePath)
            appletInfo.path = archive.absolutePath
            preload.appletStoreImpl.saveApplet(appletInfo)
            FileUtils.deleteFile(preload.rootPath)
            preload.callback.onSuccess(appletInfo.version)
        } catch (e: Exception) {
            onFailure(e.message)
        }
    }

    override fun onFailure(info: String?) {
        FileUtils.deleteFile(miniProgramPath)
        FileUtils.deleteFile(preload.rootPath)
        preload.callback.onError(0, "")
    }
}
