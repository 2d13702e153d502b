/*
 * Serves an applet's image and media requests: full-screen preview, choosing pictures from the
 * album or camera, compressing, saving to the public camera folder, and returning a file as a
 * base64 data URL. Incoming source strings are turned into local paths or kept as web URLs through
 * the app config from mApiListener, and unusable entries are dropped. chooseImage stores the
 * compression flag and count in fields, then starts an activity for result, so the host activity
 * must pass that result to onActivityResult on the same instance. onActivityResult hands the
 * picked files to a single background thread, where handleResult copies them into the user's temp
 * folder and posts the callback back to the UI thread.
 */
package com.syvonix.lib.applet.api.media

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.webkit.MimeTypeMap
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.api.ApiListener
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.api.disableAuthorized
import com.syvonix.lib.applet.api.unauthorized
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.display.BitmapUtils
import com.syvonix.lib.applet.display.JsonUtils
import com.syvonix.lib.applet.display.UrlUtils
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheet
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheetListener
import com.syvonix.lib.applet.externallib.bottomsheet.menu.BottomSheetMenuItem
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.model.FileInfo
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData
import com.syvonix.lib.applet.modules.permission.askForPermissions
import com.syvonix.lib.applet.modules.permission.checkPermissions
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.HashUtils
import com.syvonix.lib.applet.utils.ThemeUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.Executors

/**
 * The chooser fields below persist from chooseImage until the matching onActivityResult, so one
 * instance must see both calls of a choose request.
 */
class ImageModuleHandler(private val mActivity: Activity, private val mApiListener: ApiListener) {

    companion object {
        private const val TAG = "ImageModuleHandler"

        /**
         * These codes are how onActivityResult tells an album result from a camera result, so they
         * must not match other codes the host activity starts activities with.
         */
        private const val REQUEST_CODE_CHOOSE_IMAGE_ALBUM = 1017
        private const val REQUEST_CODE_CHOOSE_IMAGE_CAMERA = 1018
    }

    /**
     * Lazy, so the resolver is fetched on first use, which happens on the executor thread in
     * handleResult on Android Q and later.
     */
    private val contentResolver: ContentResolver by lazy { mActivity.contentResolver }

    /**
     * Written by chooseImageByCamera just before the capture activity starts, and read back when
     * the camera result arrives; it holds the output uri and the absolute path of the temp jpg.
     */
    private var mCameraImageFileInfo: FileInfo? = null
    /**
     * True unless sizeType is exactly the single value "original"; read by handleResult to decide
     * whether copies are shrunk.
     */
    private var compressWhenChooseImage = false
    /**
     * Set by chooseImage, default 9; above 1 it enables multi-select in the album picker, and
     * above 0 it caps how many picked files handleResult keeps.
     */
    private var chooseCount: Int = 0
    /**
     * A single thread, so copying and compressing run off the UI thread and one result finishes
     * before the next starts.
     */
    private val mExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Resolves each non-empty url to a local path or web URL, keeps only web URLs and files that
     * exist, and opens the media viewer with all of them marked as images. The start index is the
     * position of the url equal to "current" within the kept list, not within the raw array: for
     * urls [a, "", b] with current b, the empty entry is skipped, so ci becomes 1. If current
     * matches nothing the viewer starts at 0; if it matches twice, the later match wins.
     */
    fun previewImage(param: JSONObject, callback: ICallback) {
        val currentUrl = param.optString("current", "")
        val urls = param.optJSONArray("urls")
        if (urls == null || urls.length() == 0) {
            FinAppTrace.w(TAG, "urls is null")
            callback.onFail()
            return
        }
        val showMenu = param.optBoolean("showmenu", true)
        val list = ArrayList<String>(urls.length())
        var ci = 0
        for (i in 0 until urls.length()) {
            val url = urls.optString(i)
            if (!TextUtils.isEmpty(url)) {
                if (url == currentUrl) {
                    ci = list.size
                }
                val path = when {
                    url.startsWith("finfile://usr/") -> {
                        mApiListener.getAppConfig().getLocalFileAbsolutePath(mActivity, url)
                    }
                    url.startsWith("finfile://") -> {
                        mApiListener.getAppConfig().getFinFileAbsolutePath(mActivity, url)
                    }
                    com.syvonix.lib.applet.utils.UrlUtils.isFinFileUrl(url) -> {
                        // The temp name is built from a hash of the url with a "previewImage_"
                        // prefix, so its downloads are named apart from those of previewMedia and
                        // chooseImage.
                        val tmpFile = "tmp_${HashUtils.hash("previewImage_$url")}"
                        val destFilePath = mApiListener.getAppConfig().getMiniAppTempPendingFile(mActivity, tmpFile).absolutePath
                        // If downloadFile returns null the path is null and the entry is skipped
                        // by the check below.
                        com.syvonix.lib.applet.utils.UrlUtils.downloadFile(com.syvonix.lib.applet.utils.UrlUtils.encodeUrl(url), destFilePath)?.absolutePath
                    }
                    UrlUtils.isWebUrl(url) -> {
                        url
                    }
                    else -> {
                        var file = mApiListener.getAppConfig().getMiniAppSourcePendingFile(mActivity, url)
                        if (file.exists()) {
                            file.absolutePath
                        } else {
                            file = File(url)
                            if (file.exists()) {
                                file.absolutePath
                            } else {
                                // The raw url is passed through unchanged and is kept only if the
                                // checks below accept it.
                                url
                            }
                        }
                    }
                }

                // Only web URLs and existing local files reach the viewer; anything else is
                // dropped without error.
                if (path != null) {
                    if (UrlUtils.isWebUrl(path)) {
                        list.add(path)
                    } else if (File(path).exists()) {
                        list.add(path)
                    }
                }
            }
        }
        // The call fails only when every entry was dropped; a partial list still opens the viewer.
        if (list.isEmpty()) {
            callback.onFail(apiFail("previewImage", "No medias, sources may not exist."))
            return
        }

        val sources = arrayListOf<MediaViewerData>()
        list.forEach {
            // Every entry gets type 1, the same value previewMedia uses for "image", together with
            // the showmenu flag, default true.
            sources.add(MediaViewerData(1, it, showMenu))
        }

        // The applet store path is handed to the viewer as fromPath.
        val fromPath = mApiListener.getAppConfig().getMiniAppStorePath(mActivity)
        MediaViewerActivity.start(mActivity, sources, ci, null, fromPath)
        callback.onSuccess(null)
    }

    /**
     * Like previewImage, but each source is an object with url, type and poster, and the start
     * index is taken straight from "current" (default 0) without adjusting for entries dropped
     * below.
     */
    fun previewMedia(param: JSONObject, callback: ICallback) {
        val sources = param.optJSONArray("sources")
        if (sources == null) {
            callback.onFail()
            return
        }
        val count = sources.length()
        if (count < 1) {
            callback.onFail()
            return
        }
        val showMenu = param.optBoolean("showmenu", true)
        val index = param.optInt("current")
        val list = ArrayList<MediaViewerData>()
        for (i in 0 until count) {
            // Entries that are not JSON objects are skipped.
            val obj = sources[i] as? JSONObject ?: continue
            val source = obj.optString("url")
            // A missing type counts as "image"; any value other than "image" gives viewer type 2.
            val type = obj.optString("type", "image")
            val cover = obj.optString("poster")
            val path = when {
                source.startsWith("finfile://usr/") -> {
                    mApiListener.getAppConfig().getLocalFileAbsolutePath(mActivity, source)
                }
                source.startsWith("finfile://") -> {
                    mApiListener.getAppConfig().getFinFileAbsolutePath(mActivity, source)
                }
                com.syvonix.lib.applet.utils.UrlUtils.isFinFileUrl(source) -> {
                    val tmpFile = "tmp_${HashUtils.hash("previewMedia_$source")}"
                    val destFilePath = mApiListener.getAppConfig().getMiniAppTempPendingFile(mActivity, tmpFile).absolutePath
                    // A failed download yields an empty path instead of null, which then goes
                    // through the same filtering.
                    com.syvonix.lib.applet.utils.UrlUtils.downloadFile(com.syvonix.lib.applet.utils.UrlUtils.encodeUrl(source), destFilePath)?.absolutePath ?: ""
                }
                UrlUtils.isWebUrl(source) -> {
                    source
                }
                else -> {
                    var file = mApiListener.getAppConfig().getMiniAppSourcePendingFile(mActivity, source)
                    if (file.exists()) {
                        file.absolutePath
                    } else {
                        file = File(source)
                        if (file.exists()) {
                            file.absolutePath
                        } else null
                    }
                }
            }

            if (path != null) {
                if (UrlUtils.isWebUrl(path)) {
                    list.add(
                        MediaViewerData(
                            if (type == "image") 1 else 2,
                            path,
                            cover,
                            showMenu
                        )
                    )
                } else if (File(path).exists()) {
                    list.add(
                        MediaViewerData(
                            if (type == "image") 1 else 2,
                            path,
                            cover,
                            showMenu
                        )
                    )
                }
            }
        }
        if (list.isEmpty()) {
            callback.onFail(apiFail("previewMedia", "No medias, sources may not exist."))
            return
        }

        val fromPath = mApiListener.getAppConfig().getMiniAppStorePath(mActivity)
        MediaViewerActivity.start(mActivity, list, index, null, fromPath)
        callback.onSuccess(null)
    }

    private fun chooseImageByCamera(event: String, callback: ICallback) {
        askForPermissions(
            mActivity,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).onGranted {
            val tmp = "tmp_${System.currentTimeMillis()}.jpg"
            val tempFile = File(mApiListener.getAppConfig().getMiniAppTempPathWithUserId(mActivity), tmp)
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileUtils.getUriForFile(mActivity, tempFile)
            } else Uri.fromFile(tempFile)
            // Must be stored before the activity starts, since the camera result carries no path
            // and onActivityResult fails without this field.
            mCameraImageFileInfo = FileInfo(uri, tempFile.absolutePath)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    uri
                )
            mActivity.startActivityForResult(
                intent,
                REQUEST_CODE_CHOOSE_IMAGE_CAMERA
            )
        }.onDenied {
            unauthorized(callback, event, it)
        }.onDisallowByApplet {
            disableAuthorized(callback, event)
        }.go()
    }

    /**
     * Requests storage permissions, then opens a GET_CONTENT picker limited to images;
     * multi-select is allowed only when chooseCount is above 1, in which case the result may
     * arrive as clipData.
     */
    private fun chooseImageByAlbum(event: String, callback: ICallback) {
        askForPermissions(
            mActivity,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).onGranted {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "image/*"
                putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, chooseCount > 1)
            }
            mActivity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_IMAGE_ALBUM)
        }.onDenied {
            unauthorized(callback, event, it)
        }.onDisallowByApplet {
            disableAuthorized(callback, event)
        }.go()
    }

    /**
     * Turns an activity result into picked-file info for handleResult, or into cancel or fail.
     * Album results give a single uri in data.data, or several in clipData when multi-select was
     * used; camera results reuse mCameraImageFileInfo. Copying is queued on mExecutorService, so
     * the callback arrives later on the UI thread.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ICallback) {
        // Any result other than RESULT_OK is reported as a cancel, whichever request it belongs
        // to.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel()
            return
        }
        when (requestCode) {
            REQUEST_CODE_CHOOSE_IMAGE_ALBUM -> {
                if (data == null) {
                    callback.onFail()
                    return
                }
                val fileList: List<FileInfo?>
                val clipData = data.clipData
                if (clipData == null) {
                    val imageUri = data.data
                    // The path may be null; handleResult then skips the entry.
                    val imagePath: String? = FileUtils.getPathFromUri(mActivity, imageUri)
                    fileList = listOf(FileInfo(data.data, imagePath))
                } else {
                    fileList = clipData.let { clip ->
                        val size = clip.itemCount
                        val innerList = ArrayList<FileInfo?>(size)
                        for (i in 0 until size) {
                            val clipItem = clip.getItemAt(i)
                            val imageUri = clipItem.uri
                            val imagePath: String? = FileUtils.getPathFromUri(mActivity, imageUri)
                            val fileInfo = FileInfo(imageUri, imagePath)
                            innerList.add(fileInfo)
                        }
                        innerList
                    }
                }
                mExecutorService.execute {
                    handleResult(fileList, callback)
                }
            }
            REQUEST_CODE_CHOOSE_IMAGE_CAMERA -> {
                // Camera results are read from the stored file info, not from the intent, because
                // the output location was chosen up front.
                if (mCameraImageFileInfo == null) {
                    callback.onFail()
                    return
                }
                mExecutorService.execute {
                    handleResult(listOf(mCameraImageFileInfo), callback)
                }
            }
            else -> {
                // Request codes that this class did not start are reported as a cancel.
                callback.onCancel()
            }
        }
    }

    /**
     * Copies each picked file into the user temp folder, optionally compresses the copy in place,
     * and builds the result: tempFilePaths as a list of strings, and tempFiles with a path and
     * size for each file. Entries without a uri or a path are skipped, so fewer files than were
     * picked can come back. Success and failure are posted to the UI thread because this runs on
     * the executor.
     */
    private fun handleResult(photos: List<FileInfo?>, callback: ICallback) {
        val tempFilePaths = JSONArray()
        val tempFiles = JSONArray()
        // With chooseCount 3 and five picks only the first three are kept; a count of 0 or less
        // keeps them all.
        val copySourceList = if (chooseCount > 0) {
            photos.take(chooseCount)
        } else {
            photos
        }
        try {
            for (i in copySourceList) {
                val fileInfo = i ?: continue
                val sourceUri = fileInfo.uri
                val sourcePath = fileInfo.path
                if (sourceUri == null || sourcePath.isNullOrBlank()) {
                    continue
                }
                val tempFile = JSONObject()
                // The copy's name joins a hash of the source path, prefixed "chooseImage_", with
                // the extension that FileUtils.getFileExtension gives for that path.
                val tmpFile = "tmp_${HashUtils.hash("chooseImage_$sourcePath")}${FileUtils.getFileExtension(sourcePath)}"
                val destFile = File(mApiListener.getAppConfig().getMiniAppTempPathWithUserId(mActivity), tmpFile)
                // From Android Q on, the copy is read through the content resolver from the uri,
                // since shared-storage paths may not be readable directly; older versions copy by
                // file path.
                val copyResult = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FileUtils.copyStreamToFile(contentResolver.openInputStream(sourceUri), destFile.absolutePath)
                } else {
                    FileUtils.copyFile(sourcePath, destFile.absolutePath)
                }
                FinAppTrace.d(TAG, "handleResult copy result=$copyResult")
                val destFile2: File
                if (copyResult) {
                    val size = destFile.length()
                    FinAppTrace.d(TAG, "handleResult compressWhenChooseImage : $compressWhenChooseImage")
                    // compressChooseImage overwrites the file and returns that same file, so
                    // destFile2 names the copy in both branches and the two logged sizes show the
                    // size before and after compression.
                    destFile2 = if (compressWhenChooseImage) {
                        compressChooseImage(destFile)
                    } else {
                        destFile
                    }
                    val dstSize = destFile2.length()
                    FinAppTrace.d(
                        TAG,
                        "result: file:${destFile.absolutePath} dstFile:${destFile2.absolutePath}"
                    )
                    FinAppTrace.d(TAG, "result: size:$size dstSize:$dstSize")
                    FinAppTrace.d(TAG, "handleResult tempFilePaths1=$tempFilePaths destFile=$destFile2")
                    tempFilePaths.put("finfile://${destFile2.name}")
                    FinAppTrace.d(TAG, "handleResult tempFilePaths2=$tempFilePaths")
                    tempFile.put("path", "finfile://${destFile2.name}")
                    tempFile.put("size", FileUtils.getFileSize(destFile2.absolutePath))
                } else {
                    tempFilePaths.put("file:${sourcePath}")
                    tempFile.put("path", "file:$sourcePath")
                    tempFile.put("size", FileUtils.getFileSize(sourcePath))
                }
                tempFiles.put(tempFile)

            }
            val result = JSONObject()
            result.put("tempFilePaths", tempFilePaths)
            result.put("tempFiles", tempFiles)
            Log.v(TAG, "resultData=$result")
            mActivity.runOnUiThread { callback.onSuccess(result) }
        } catch (e: Exception) {
            FinAppTrace.e(TAG, "chooseImage assemble result exception!")
            mActivity.runOnUiThread { callback.onFail() }
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved before the check.
     * For dir /a/src, the file /a/src/../x becomes /a/x and is rejected, and the separator
     * appended to dirPath keeps /a/srcX from counting as inside /a/src. Any exception while
     * resolving the paths counts as outside.
     */
    private fun isInsideDirectory(file: File, dir: File): Boolean {
        return try {
            val dirPath = dir.canonicalPath
            val filePath = file.canonicalPath
            filePath == dirPath || filePath.startsWith(dirPath.trimEnd(File.separatorChar) + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Compresses the file in place toward a 512 KiB limit; "png" and "PNG" files stay PNG and
     * every other extension, including "jpg", is written as JPEG. It returns the file it was
     * given.
     */
    private fun compressChooseImage(file: File): File {
        val name = file.name
        val extension = UrlUtils.fileExt(name)

        when (extension) {
            "png", "PNG" -> BitmapUtils.compressBitmap(file.absolutePath, file.absolutePath, Bitmap.CompressFormat.PNG, 512 * 1024L)
            "jpg" -> BitmapUtils.compressBitmap(file.absolutePath, file.absolutePath, Bitmap.CompressFormat.JPEG, 512 * 1024L)
            else -> BitmapUtils.compressBitmap(file.absolutePath, file.absolutePath, Bitmap.CompressFormat.JPEG, 512 * 1024L)
        }

        return file
    }

    /**
     * Entry point for choosing images: it fails when sourceType is missing or empty, stores the
     * compression flag and count for handleResult, then starts the album or camera flow directly
     * or through a bottom sheet. The chosen flow ends in onActivityResult, which the host activity
     * must forward.
     */
    fun chooseImage(event: String, param: JSONObject, callback: ICallback) {
        val sourceTypes = param.optJSONArray("sourceType")
        if (sourceTypes == null) {
            callback.onFail()
            return
        }
        val length = sourceTypes.length()
        if (length < 1) {
            callback.onFail()
            return
        }

        val sizeType = param.optJSONArray("sizeType")
        // sizeType ["original"] turns compression off; ["original", "compressed"], any other list
        // or a missing sizeType turns it on.
        compressWhenChooseImage =
            !(sizeType != null && sizeType.length() == 1 && sizeType[0] == "original")
        chooseCount = param.optInt("count", 9)

        if (length == 1) { // 唯一一种图源直接跳过选择框
            // With a single source, anything other than "album", including unknown strings, opens
            // the camera.
            if (sourceTypes.optString(0) == "album") {
                chooseImageByAlbum(event, callback)
            } else {
                chooseImageByCamera(event, callback)
            }
        } else {
            // Each menu item's id is the index of its source; unknown source strings get no item,
            // and the cancel item takes id length, one past the last index.
            val bottomSheetMenuItems = arrayListOf<MenuItem>()
            for (i in 0 until length) {
                val sourceType = sourceTypes.optString(i)
                when {
                    "album" == sourceType -> {
                        bottomSheetMenuItems.add(
                            BottomSheetMenuItem(
                                mActivity,
                                i,
                                mActivity.getString(R.string.fin_applet_album),
                                null
                            )
                        )
                    }
                    "camera" == sourceType -> {
                        bottomSheetMenuItems.add(
                            BottomSheetMenuItem(
                                mActivity,
                                i,
                                mActivity.getString(R.string.fin_applet_camera),
                                null
                            )
                        )
                    }
                }
            }

            bottomSheetMenuItems.add(
                BottomSheetMenuItem(
                    mActivity,
                    length,
                    mActivity.getString(R.string.fin_applet_cancel),
                    null
                )
            )

            // The dark sheet style is used only when the app's UI config turns on automatic dark
            // mode and the current theme mode is "dark"; a missing uiConfig gives the light style.
            val isDarkTheme = AppletRuntime.instance.getFinAppConfig().uiConfig?.run {
                isAutoAdaptDarkMode && ThemeUtils.getThemeMode(mActivity) == "dark"
            } ?: false

            BottomSheet.Builder(mActivity, if (isDarkTheme) R.style.FinAppletTheme_BottomSheet_Dark else R.style.FinAppletTheme_BottomSheet)
                .setMenuItems(bottomSheetMenuItems)
                .setListener(object : BottomSheetListener {
                    override fun onSheetDismissed(bottomSheet: BottomSheet, `object`: Any?, dismissEvent: Int) {
                        // Dismissal by any means other than choosing an item counts as a cancel; a
                        // chosen item is handled in onSheetItemSelected instead.
                        if (dismissEvent != BottomSheet.DISMISS_EVENT_ITEM_SELECTED) {
                            callback.onCancel()
                        }
                    }

                    override fun onSheetItemSelected(
                        bottomSheet: BottomSheet,
                        menuItem: MenuItem,
                        `object`: Any?
                    ) {
                        // Items are matched by their title text rather than their id, so the
                        // cancel item and any unmatched title end in onCancel.
                        val itemTitle = menuItem.title.toString()
                        when {
                            mActivity.getString(R.string.fin_applet_album) == itemTitle -> {
                                chooseImageByAlbum(event, callback)
                            }
                            mActivity.getString(R.string.fin_applet_camera) == itemTitle -> {
                                chooseImageByCamera(event, callback)
                            }
                            else -> {
                                callback.onCancel()
                            }
                        }
                    }

                    override fun onSheetShown(bottomSheet: BottomSheet, `object`: Any?) {
                    }
                }).show()
        }
    }

    fun compressImage(param: JSONObject, callback: ICallback) {
        val src = param.optString("src")
        if (src.isNullOrBlank()) {
            callback.onFail()
            return
        }
        val fileExtension = UrlUtils.fileExt(src)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
        // "a.txt" maps to text/plain and is rejected, and an extension with no known MIME type
        // gives null, which is rejected too.
        if (mimeType?.startsWith("image/") != true) {
            callback.onFail()
            return
        }
        val filePath = with(mApiListener.getAppConfig()) {
            when {
                src.startsWith("finfile://usr/") -> {
                    getUserDataFileAbsolutePath(mActivity, src)
                }
                src.startsWith("finfile://") -> {
                    getFinFileAbsolutePath(mActivity, src)
                }
                else -> {
                    val sourcePath = getMiniAppSourcePath(mActivity)
                    // The leading slash is stripped and the rest is appended to the source folder;
                    // the containment check then rejects sources such as "../../x.png" that would
                    // resolve outside that folder.
                    val path = sourcePath + src.removePrefix("/")
                    if (!isInsideDirectory(File(path), File(sourcePath))) {
                        callback.onFail(
                            JSONObject()
                                .put("errMsg", "compressImage:fail:invalid path")
                        )
                        // Because with is inline, this return leaves compressImage itself, after
                        // the failure has been reported.
                        return
                    }
                    path
                }
            }
        }
        val srcFile = File(filePath)
        if (!srcFile.exists()) {
            callback.onFail(
                JSONObject()
                    .put("errMsg", "compressImage:fail:file doesn't exist")
            )
            return
        }
        // The temp name joins a hash of the resolved path, prefixed "compressImage_", with the
        // source's original extension.
        val tmpFile = "tmp_${HashUtils.hash("compressImage_$filePath")}.$fileExtension"
        val destFile = File(mApiListener.getAppConfig().getMiniAppTempPathWithUserId(mActivity), tmpFile)

        if (fileExtension == "png" || fileExtension == "PNG") {
            FileUtils.compressFile(filePath, destFile.absolutePath, Bitmap.CompressFormat.PNG, 2)
        } else {
            // optInt gives 0 when quality is absent.
            val quality = param.optInt("quality")
            FileUtils.compressImageFile(filePath, destFile.absolutePath, Bitmap.CompressFormat.JPEG, quality)
        }

        val result = JSONObject()
        result.put("tempFilePath", "finfile://${destFile.name}")
        callback.onSuccess(result)
    }

    /**
     * Once storage permissions are confirmed, it resolves filePath to a local file, requires an
     * image MIME type, and copies the file into DCIM/Camera under a new name through
     * FileUtils.saveMediaToDirectory. Every failed check ends in a plain onFail with no message;
     * denial and applet-level refusal go to unauthorized and disableAuthorized.
     */
    fun saveImageToPhotosAlbum(event: String, param: JSONObject, callback: ICallback) {
        checkPermissions(
            mActivity,
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            onGranted = {

                if (JsonUtils.isEmpty(param)) {
                    callback.onFail()
                    return@checkPermissions
                }
                val filePath = param.optString("filePath")
                if (filePath.isNullOrBlank()) {
                    callback.onFail()
                    return@checkPermissions
                }
                val src = mApiListener.getAppConfig().getLocalFile(mActivity, filePath)
                if (src == null || !src.exists()) {
                    callback.onFail()
                    return@checkPermissions
                }
                val mimeType = FileUtils.getMimeType(mActivity, Uri.fromFile(src))
                if (mimeType.isNullOrBlank() || !mimeType.startsWith("image/")) {
                    callback.onFail()
                    return@checkPermissions
                }
                val dir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                val cameraDir = File(dir, "/Camera")
                if (!cameraDir.exists()) {
                    cameraDir.mkdirs()
                }
                val displayName = "${System.currentTimeMillis()}${FileUtils.getFileExtension(filePath)}"
                if (FileUtils.saveMediaToDirectory(mActivity, src, cameraDir, displayName, mimeType)) {
                    callback.onSuccess(null)
                } else {
                    callback.onFail()
                }
            },
            onDenied = {
                unauthorized(callback, event, it)
            },
            onDisallowByApplet = { disableAuthorized(callback, event) }
        )
    }

    fun getLocalImgData(param: JSONObject, callback: ICallback) {
        val path = param.optString("path")
        if (path.isNullOrBlank()) {
            callback.onFail()
            return
        }

        val file = mApiListener.getAppConfig().getLocalFile(mActivity, path)

        if (!file.exists()) {
            callback.onFail(JSONObject().put("errMsg", "图片不存在, path:$path"))
            return
        }

        val ext = UrlUtils.fileExt(path).let {
            if (it.isNullOrBlank()) {
                "*"
            } else {
                it
            }
        }
        callback.onSuccess(JSONObject().put("localData", "data:image/$ext;base64," + BitmapUtils.toBase64(file)))
    }
}
