/*
 * Handles the end of unpacking a preloaded framework bundle into rootPath. onSuccess reads
 * framework.json and asks FrameworkManager whether that version and download MD5 need installing.
 * If so, it copies framework.zip into the store's framework directory under a name built from
 * version and sequence, then lets copyFramework unpack it. In each ending shown, rootPath is
 * deleted before the callback is called: onSuccess gets the parsed version, and onError(0, "")
 * follows a failed parse, framework unzip or outer unzip.
 */
package com.syvonix.lib.applet.modules.store

import android.util.Log
import com.syvonix.lib.applet.modules.framework.FrameworkManager
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.rest.model.ApiResponse
import com.syvonix.lib.applet.rest.model.FrameworkInfo
import com.syvonix.lib.applet.utils.AppletStoreUtils
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.UnZipCallback
import java.io.File

internal class PreloadFrameworkCallback(private val appletStoreImpl: AppletStoreImpl, rootPath: String, callback: FinCallback<String>) : UnZipCallback {

    private val rootPath = rootPath
    private val callback = callback

    override fun onStarted() {
    }

    override fun onSuccess() {
        Log.d("FinStoreImpl", "unzip success")
        try {
            val file = File(rootPath, "framework.json")
            val zipFile = File(rootPath, "framework.zip")
            val data = FileUtils.readText(file)
            // Unlike the applet callback, parsing is not guarded locally: bad JSON or missing data
            // throws, and the outer catch turns that into onError.
            val apiResponse = gSon.fromJson<ApiResponse<FrameworkInfo>>(data, FrameworkTypeToken().type)
            Log.d("FinStoreImpl", "framework version:${apiResponse.data!!.version}")
            // The lambda's argument is whether an update is needed.
            appletStoreImpl.frameworkManager.checkFrameworkUpdate(apiResponse.data!!.version, apiResponse.data!!.downMd5) {
                Log.d("FinStoreImpl", "needUpdate:$it")
                if (it) {
                    val targetPath = AppletStoreUtils.getFrameworkDirPath(
                        appletStoreImpl.application,
                        appletStoreImpl.finStoreConfig.storeName
                    )
                    val targetDir = File(targetPath)
                    if (!targetDir.exists()) {
                        try {
                            targetDir.mkdirs()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    val targetPathFile =
                        appletStoreImpl.frameworkManager.getFrameworkPath(targetPath, appletStoreImpl.frameworkManager.getFrameworkFileName(apiResponse.data!!.version, apiResponse.data!!.sequence))
                    // The zip is copied out of rootPath before copyFramework runs, and rootPath
                    // itself is deleted in both outcomes below.
                    FileUtils.copyFile(zipFile.absolutePath, targetPathFile)
                    Log.d("FinStoreImpl", "copy framework:${targetPathFile}")
                    appletStoreImpl.frameworkManager.copyFramework(apiResponse.data!!, object : FrameworkManager.CopyCallback {
                        override fun onFailure() {
                            Log.e("FinStoreImpl", "unzip framework fail")
                            FileUtils.deleteFile(rootPath)
                            callback.onError(0, "")
                        }

                        override fun onSuccess() {
                            Log.d("FinStoreImpl", "unzip framework success")
                            FileUtils.deleteFile(rootPath)
                            callback.onSuccess(apiResponse.data!!.version)
                        }
                    })
                } else {
                    // A framework that needs no update is still a success, reported with the
                    // parsed version.
                    FileUtils.deleteFile(rootPath)
                    callback.onSuccess(apiResponse.data!!.version)
                }
            }
        } catch (e: Exception) {
            Log.e("FinStoreImpl", "preloadFramework", e)
            FileUtils.deleteFile(rootPath)
            callback.onError(0, "")
        }
    }

    /**
     * A failed outer unzip deletes rootPath and reports the same generic error code.
     */
    override fun onFailure(info: String?) {
        FileUtils.deleteFile(rootPath)
        callback.onError(0, "")
    }

}
