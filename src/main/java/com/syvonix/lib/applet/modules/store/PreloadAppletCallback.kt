/*
 * Runs after an outer archive has been unpacked into rootPath and prepares a preloaded applet from
 * it. onSuccess parses miniprogram.json into a FinApplet and works out the versioned archive
 * directory. It then unpacks the inner miniprogram.zip into rootPath/miniprogram and hands this
 * instance, the applet and both paths to AppletZipUnzipCallback. A failed unzip or missing applet
 * data deletes rootPath and reports onError(0, "") to the caller's callback.
 */
package com.syvonix.lib.applet.modules.store

import android.content.Context
import android.util.Log
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.rest.model.ApiResponse
import com.syvonix.lib.applet.rest.model.FinStoreApp
import com.syvonix.lib.applet.utils.AppletStoreUtils
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.UnZipCallback
import com.syvonix.lib.applet.utils.ZipUtil
import java.io.File

internal class PreloadAppletCallback(internal val appletStoreImpl: AppletStoreImpl, rootPath: String, appId: String, frameworkVersion: String, codeId: String?, context: Context, callback: FinCallback<String>) : UnZipCallback {

    /**
     * rootPath and callback are internal, unlike the other fields, so they can be read from
     * elsewhere in the module through this instance.
     */
    internal val rootPath = rootPath
    private val appId = appId
    private val frameworkVersion = frameworkVersion
    private val codeId = codeId
    private val context = context
    internal val callback = callback

    override fun onStarted() {
    }

    override fun onSuccess() {
        Log.d("FinStoreImpl", "unzip success")

        val file: File = File(rootPath, "miniprogram.json")
        val zipFile: File = File(rootPath, "miniprogram.zip")
        val data = FileUtils.readText(file)
        // Malformed JSON becomes null here and takes the same failure path as a response without
        // data.
        val apiResponse = try {
            gSon.fromJson<ApiResponse<FinStoreApp>>(data, AppletTypeToken().type)
        } catch (e: Exception) {
            null
        }
        // A missing data field or unparsable JSON is reported to callback through onFailure.
        if (apiResponse?.data == null) {
            onFailure(null)
            return
        }
        Log.d("FinStoreImpl", "appletInfo:${apiResponse.data!!.appId}")
        // The applet is built with the appId given to this callback, not the one in the JSON,
        // which is only logged.
        val appletInfo = apiResponse.data!!.toFinApplet(
            appletStoreImpl.storeManager.appletStore,
            appId,
            appletStoreImpl.finStoreConfig.apiServer,
            apiResponse.hashcode
        )
        // frameworkVersion from the constructor replaces whatever the conversion set.
        appletInfo.frameworkVersion = frameworkVersion
        appletInfo.hashcode = apiResponse.hashcode

        // The path depends on codeId, appId, version and file MD5, so each packaged build lands in
        // its own directory.
        val targetPath = AppletStoreUtils.getArchivePath(
            appletStoreImpl.application,
            appletStoreImpl.finStoreConfig.storeName,
            codeId,
            appId,
            appletInfo.version,
            appletInfo.fileMd5
        )
        val targetDir = File(targetPath)
        if (!targetDir.exists()) {
            // A failed mkdirs is only logged, and the inner unzip still runs.
            try {
                targetDir.mkdirs()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val miniProgramPath = "${rootPath}/miniprogram"
        ZipUtil.unzip(zipFile.path, miniProgramPath,
                callback = AppletZipUnzipCallback(this, appletInfo, targetPath, miniProgramPath))
    }

    override fun onFailure(info: String?) {
        FileUtils.deleteFile(rootPath)
        callback.onError(0, "")
    }

}
