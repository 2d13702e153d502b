/*
 * Implements the `chooseMedia` applet API, which lets a page pick images or videos from the album
 * or take them with the camera. `chooseMedia` reads the options and stores the item limit and the
 * compression flag in fields. It then starts the picker directly, or first asks the user through a
 * bottom sheet. `onActivityResult` later reads those fields, plus the camera target stored before
 * capture, so `chooseMedia` must run before the result arrives. Results are copied into a per-user
 * temp directory on a single background thread, turned into JSON entries, and delivered on the UI
 * thread.
 */
package com.syvonix.lib.applet.api.media

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.api.ApiListener
import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.api.disableAuthorized
import com.syvonix.lib.applet.api.unauthorized
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.display.BitmapUtils
import com.syvonix.lib.applet.display.UrlUtils
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheet
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheetListener
import com.syvonix.lib.applet.externallib.bottomsheet.menu.BottomSheetMenuItem
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.model.FileInfo
import com.syvonix.lib.applet.modules.permission.askForPermissions
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.HashUtils
import com.syvonix.lib.applet.utils.ThemeUtils
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.Executors

/**
 * Holds state across the asynchronous round trip. Each new `chooseMedia` call overwrites the
 * fields, so only the most recent request's settings apply when a result arrives.
 */
class MediaModule(private val mActivity: Activity, private val mApiListener: ApiListener) : BaseApi(mActivity) {

    /**
     * Set by `chooseMedia` from `sizeType` and read in `handleImage`; when true, copied images are
     * recompressed in place.
     */
    private var compressWhenChooseImage = false
    /**
     * Maximum number of items kept from a result; zero or negative values keep every item.
     */
    private var chooseCount = 0
    /**
     * Target file and URI of the pending camera capture; it is null until the camera has been
     * launched at least once.
     */
    private var mCameraFileInfo: FileInfo? = null

    /**
     * One worker thread, so batches of results are copied and processed one after another in
     * arrival order.
     */
    private val mExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Only `chooseMedia` is declared here; `invoke` answers any other event with `onFail`.
     */
    override fun apis(): Array<out String> {
        return arrayOf(
            "chooseMedia"
        )
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        FinAppTrace.d(TAG, "invoke event=$event param=$param callback=$callback")
        when (event) {
            "chooseMedia" -> {
                chooseMedia(event, param, callback)
            }
            else -> {
                callback.onFail()
            }
        }
    }

    /**
     * Any result other than `RESULT_OK` is reported as a cancel before the request code is
     * checked, so a cancelled camera or picker never reaches the copy step.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ICallback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel()
            return
        }
        when (requestCode) {
            // album / file picker
            1021 -> {
                // A single pick arrives in `data.data`, while a multiple pick arrives in
                // `clipData`; both paths end up as one list of `FileInfo` objects.
                val fileInfoList: List<FileInfo> = if (data == null) {
                    callback.onFail()
                    return
                } else {
                    val clipData = data.clipData
                    if (clipData == null) {
                        val filePath = FileUtils.getFileName(mActivity, data.data)
                        listOf(FileInfo(data.data, filePath))
                    } else {
                        val size = clipData.itemCount
                        val fileInfoList = mutableListOf<FileInfo>()
                        for (i in 0 until size) {
                            val item = clipData.getItemAt(i)
                            val uri = item.uri
                            val filePath = FileUtils.getFileName(mActivity, uri)
                            fileInfoList.add(FileInfo(uri, filePath))
                        }
                        fileInfoList
                    }
                }
                // The list is built on the calling thread, but copying, compression and frame
                // extraction run on the executor to keep them off the UI thread.
                mExecutorService.execute {
                    handleResult(fileInfoList, callback)
                }
            }
            // camera capture
            1022 -> {
                // Null when no capture was prepared in this instance, so there is no file to read.
                if (mCameraFileInfo == null) {
                    callback.onFail()
                    return
                }
                mExecutorService.execute {
                    handleResult(listOf(mCameraFileInfo), callback)
                }
            }
            else -> {
                callback.onCancel()
            }
        }
    }

    /**
     * Resolved the first time it is used, which happens on the executor thread inside
     * `handleResult`.
     */
    private val contentResolverDelegate = lazy { mActivity.contentResolver }
    private val contentResolver: ContentResolver by contentResolverDelegate

    /**
     * Classifies each item as video or image, collects their JSON entries into `tempFiles`, and
     * reports `type`. Any exception from either handler, including one rethrown by `handleVideo`,
     * fails the whole batch through a single `onFail`.
     */
    private fun handleResult(fileInfoList: List<FileInfo?>, callback: ICallback) {
        val format = JSONArray()
        val list = when {
            // For example, with `chooseCount` at 9 and a picker that returns 12 items, only the
            // first 9 are processed.
            chooseCount > 0 -> {
                fileInfoList.take(chooseCount)
            }
            else -> {
                fileInfoList
            }
        }
        val typeNames = mutableSetOf<String>()
        try {
            for (fileInfo in list) {
                if (fileInfo == null) {
                    continue
                }
                // An item counts as video if its path ends in `mp4` or its resolved MIME type
                // contains `video`. For example, `clip.mp4`, or a content URI typed
                // `video/quicktime`, both count as video. Everything else is handled as an image.
                if (fileInfo.path?.endsWith("mp4") == true || contentResolver.getType(fileInfo.uri!!)?.contains("video") == true) {
                    typeNames.add("video")
                    // A handler that returns null, because the URI or path is missing, adds no
                    // entry, but its type name has already been recorded.
                    handleVideo(fileInfo)?.let { format.put(it) }
                } else {
                    typeNames.add("image")
                    handleImage(fileInfo)?.let { format.put(it) }
                }
            }

            val resultData = JSONObject()
            resultData.put("tempFiles", format)
            // One image plus one video gives the set {image, video}, which has size 2, so the type
            // is `mix`. When every item was null, the set is empty, `elementAt(0)` throws, and the
            // catch reports failure.
            resultData.put("type", if (typeNames.size > 1) "mix" else typeNames.elementAt(0))
            Log.v(TAG, "resultData=$resultData")
            mActivity.runOnUiThread {
                callback.onSuccess(resultData)
            }
        } catch (e: Exception) {
            FinAppTrace.e(TAG, "chooseMedia assemble result exception!")
            mActivity.runOnUiThread {
                callback.onFail()
            }
        }
    }

    /**
     * Copies the image into the temp directory and, when enabled, compresses it there. The
     * returned JSON points at the copy, or at the original path when the copy fails.
     */
    private fun handleImage(fileInfo: FileInfo): JSONObject? {
        val uri = fileInfo.uri
        val path = fileInfo.path
        if (uri == null || path == null || path.isBlank()) {
            return null
        }
        val json = JSONObject()

        // The name is derived from the source path, so picking the same path again maps to the
        // same temp file and overwrites it. The `chooseImage_` prefix keeps these names apart from
        // video names built from the same path.
        val hashString = HashUtils.hash("chooseImage_$path")

        val chooseImagePrefix = "tmp_"

        val destFileName = "$chooseImagePrefix${hashString}${FileUtils.getFileExtension(path)}"

        val destFile = File(mApiListener.getAppConfig().getMiniAppTempPathWithUserId(mActivity), destFileName)

        val copyFileResult = when {
            // From Android Q on, the bytes are read through the content resolver from the URI;
            // earlier versions copy directly from the file path.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> FileUtils.copyStreamToFile(contentResolver.openInputStream(uri), destFile.absolutePath)
            else -> FileUtils.copyFile(path, destFile.absolutePath)
        }
        if (copyFileResult) {
            val size = destFile.length()
            FinAppTrace.d(TAG, "handleResult compressWhenChooseImage : $compressWhenChooseImage")
            val resultFile = if (compressWhenChooseImage) {
                compressChooseImage(destFile)
            } else {
                destFile
            }
            val dstSize = resultFile.length()
            FinAppTrace.d(TAG, "result: file:${destFile.absolutePath} dstFile:${resultFile.absolutePath}")
            FinAppTrace.d(TAG, "result: size:$size dstSize:$dstSize")
            FinAppTrace.d(TAG, "handleResult  destFile=${resultFile}")
            json.put("tempFilePath", "finfile://${resultFile.name}")
            json.put("size", FileUtils.getFileSize(resultFile.absolutePath))
            json.put("fileType", "image")
        } else {
            // If the copy fails, the entry falls back to the original path with a `file:` scheme,
            // and the size is read from that path.
            json.put("tempFilePath", "file:$path")
            json.put("size", FileUtils.getFileSize(path))
            json.put("fileType", "image")
        }
        return json
    }

    /**
     * Copies the video, saves a scaled PNG thumbnail, and reports duration, size and frame
     * dimensions. A loading state is shown on the current page while this runs.
     */
    private fun handleVideo(fileInfo: FileInfo): JSONObject? {
        val json = JSONObject()
        val uri = fileInfo.uri
        val path = fileInfo.path
        if (uri == null || TextUtils.isEmpty(path)) {
            return null
        }

        // The cast throws when the host activity is not a `FinAppHomeActivity`; the exception
        // reaches the catch in `handleResult` and becomes `onFail`.
        val finAppHomeActivity = mActivity as FinAppHomeActivity
        val page = finAppHomeActivity.currentPage

        // Page calls are posted to the main handler because this method runs on the executor
        // thread.
        BaseApi.HANDLER.post {
            val jo = JsonObject()
            jo.addProperty("title", "加载中")
            jo.addProperty("image", "loading")
            page?.setPageCoreEnabled(true, jo.toString())
        }

        val mRetriever = mRetriever
        try {
            mRetriever.setDataSource(mActivity, uri)

            // The thumbnail reuses this hash with a `.png` extension, so a video and its thumbnail
            // share a name stem.
            val hashString = HashUtils.hash("chooseVideo_$path")
            val destFileName = "tmp_${hashString}${FileUtils.getFileExtension(path!!)}"
            val dirFullName = mApiListener.getAppConfig().getMiniAppTempPathWithUserId(mActivity)
            val destFile = File(dirFullName, destFileName)
            val copyFileResult = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils.copyStreamToFile(contentResolver.openInputStream(uri), destFile.absolutePath)
            } else {
                FileUtils.copyFile(path, destFile.absolutePath)
            }
            val tempFilePath = if (copyFileResult) {
                "finfile://$destFileName"
            } else {
                "file:$path"
            }

            // The `!!` throws when no frame can be extracted, which fails the batch.
            val bitmap = mRetriever.getFrameAtTime(-1)!!
            val w = bitmap.width
            val h = bitmap.height
            // Integer division by 4: a 1920x1080 frame gives a 480x270 thumbnail. The reported
            // width and height are still those of the full frame.
            val bitmapScaled = Bitmap.createScaledBitmap(bitmap, w / 4, h / 4, false)
            val thumbFileName = "tmp_${hashString}.png"
            val thumbFile = File(dirFullName, thumbFileName)
            FileUtils.saveBitmap(thumbFile, bitmapScaled, Bitmap.CompressFormat.PNG, 50)

            val thumbTempFilePath = "finfile://$thumbFileName"

            json.put("tempFilePath", tempFilePath)
            json.put("thumbTempFilePath", thumbTempFilePath)
            val duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // The retriever reports milliseconds as a string, so "12345" becomes 12 seconds after
            // truncation. A missing or non-numeric value throws.
            json.put("duration", duration!!.toInt() / 1000)
            json.put("size", FileUtils.getFileSize(destFile.absolutePath))
            json.put("width", w)
            json.put("height", h)

            json.put("fileType", "video")
        } catch (e: Exception) {
            FinAppTrace.e(TAG, "chooseVideo assemble result exception!")
            // Rethrown so that `handleResult` fails the whole request instead of silently dropping
            // this item.
            throw e
        } finally {
            // Runs on success and on failure alike, so the page is released even after an
            // exception.
            BaseApi.HANDLER.post {
                page?.requestPageBack()
            }
        }
        return json
    }

    /**
     * Overwrites the file in place (source and destination are the same path) and returns the same
     * `File`. Callers therefore see the compressed length when they call `length()` afterwards.
     */
    private fun compressChooseImage(pathName: File): File {
        val extension = UrlUtils.fileExt(pathName.name)
        // Only the output format depends on the extension: `png`/`PNG` stays PNG and anything else
        // is written as JPEG. Both branches pass the same 524288 limit.
        when {
            "png" == extension || "PNG" == extension -> {
                BitmapUtils.compressBitmap(
                    pathName.absolutePath, pathName.absolutePath, Bitmap.CompressFormat.PNG, 524288L
                )
            }
            else -> {
                BitmapUtils.compressBitmap(
                    pathName.absolutePath, pathName.absolutePath, Bitmap.CompressFormat.JPEG, 524288L
                )
            }
        }
        return pathName
    }

    private fun chooseMedia(event: String, param: JSONObject, callback: ICallback) {
        // Defaults to 9. Stored for truncation in `handleResult` and also passed to the album
        // picker to decide whether multiple selection is allowed.
        val count = param.optInt("count", 9)
        chooseCount = count
        // Defaults to both `image` and `video` when `mediaType` is absent.
        val mediaTypes = param.optJSONArray("mediaType")
            ?.let { ma ->
                (0 until ma.length()).map {
                    ma.optString(it)
                }
            }
            ?: listOf("image", "video")
        val options = param.optJSONArray("sourceType")
            ?.let { ma ->
                (0 until ma.length()).map {
                    ma.optString(it)
                }
            }
            ?: listOf("album", "camera")
        val maxDuration = param.optInt("maxDuration", 10)
        val sizeType = param.optJSONArray("sizeType")
            ?.let { ma ->
                (0 until ma.length()).map {
                    ma.optString(it)
                }
            }
        // Compression is skipped only when `sizeType` is exactly ["original"]. An absent list, or
        // ["original","compressed"], turns compression on.
        compressWhenChooseImage = sizeType == null || sizeType.size != 1 || sizeType[0] != "original"
        param.optString("camera", "back")
        
        // With a single source the picker opens directly; any single value other than `album` goes
        // to the camera.
        if (options.size == 1) {
            if (options[0] == "album") {
                chooseByAlbum(event, mediaTypes, count, callback)
            } else {
                chooseByCamera(event, mediaTypes, maxDuration, callback)
            }
        } else {
            // Menu item ids are the indexes of the options; unrecognised source names produce no
            // menu item.
            val menuJson = mutableListOf<MenuItem>()
            options.forEachIndexed { index, option ->
                when (option) {
                    "album" -> menuJson.add(
                        BottomSheetMenuItem(mActivity, index, mActivity.getString(R.string.fin_applet_album), null)
                    )
                    "camera" -> menuJson.add(
                        BottomSheetMenuItem(mActivity, index, mActivity.getString(R.string.fin_applet_camera), null)
                    )
                }
            }
            // Cancel gets the index after the last option so its id never clashes with a source
            // entry; selecting it matches neither title, so nothing starts and a cancel is reported.
            menuJson.add(
                BottomSheetMenuItem(mActivity, options.size, mActivity.getString(R.string.fin_applet_cancel), null)
            )
            // The dark sheet style is used only when auto dark-mode adaptation is enabled in the
            // config and the current theme mode is `dark`.
            val isDark = AppletRuntime.Companion.getFinAppConfig().uiConfig?.isAutoAdaptDarkMode == true
                    && ThemeUtils.getThemeMode(mActivity) == "dark"
            BottomSheet.Builder(mActivity, if (isDark) R.style.FinAppletTheme_BottomSheet_Dark else R.style.FinAppletTheme_BottomSheet)
                .setMenuItems(menuJson)
                .setListener(object : BottomSheetListener {
                    // Set on the first selection so that a dismissal after a selection does not
                    // send a second callback.
                    private var handled = false

                    override fun onSheetShown(bottomSheet: BottomSheet, extra: Any?) {
                    }

                    override fun onSheetItemSelected(
                        bottomSheet: BottomSheet,
                        menuItem: MenuItem,
                        extra: Any?
                    ) {
                        val title = menuItem.title.toString()
                        handled = true

                        // Items are matched by their displayed title, which is compared against
                        // the same string resources used to build them.
                        if (mActivity.getString(R.string.fin_applet_album) == title) {
                            chooseByAlbum(event, mediaTypes, chooseCount, callback)
                        } else if (mActivity.getString(R.string.fin_applet_camera) == title) {
                            chooseByCamera(event, mediaTypes, maxDuration, callback)
                        } else {
                            callback.onCancel()
                        }
                    }

                    override fun onSheetDismissed(bottomSheet: BottomSheet, extra: Any?, dismissEvent: Int) {
                        if (!handled) {
                            handled = true
                            callback.onCancel()
                        }
                    }
                })
                .show()
        }
    }

    /**
     * Needs storage permissions first. Denial and applet-level disallowance each report through
     * their own helper, and the picker is only started from the granted branch.
     */
    private fun chooseByAlbum(event: String, mediaTypes: List<String>, count: Int, callback: ICallback) {
        askForPermissions(
            mActivity,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).onGranted {
            val type = mutableSetOf<String>()
            mediaTypes.forEach {
                when (it) {
                    "mix" -> {
                        type.addAll(listOf("image/*", "video/*"))
                    }
                    "image" -> {
                        type.add("image/*")
                    }
                    "video" -> {
                        type.add("video/*")
                    }
                }
            }
            val intent = Intent(Intent.ACTION_GET_CONTENT)

            // Several types use a wildcard for the primary type field; EXTRA_MIME_TYPES carries
            // the real list. Unknown media types are ignored, and an empty set gives a wildcard
            // type.
            intent.type = if (type.size == 1) type.first() else "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, type.toTypedArray())

            // A count of 1 or less allows only one item to be picked.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1)

            mActivity.startActivityForResult(
                intent,
                1021
            )
        }.onDenied {
            unauthorized(callback, event, it)
        }.onDisallowByApplet {
            disableAuthorized(callback, event)
        }.go()
    }

    /**
     * Prepares a temp target file and records it in `mCameraFileInfo` before launching capture, so
     * that result code 1022 can find it.
     */
    private fun chooseByCamera(
        event: String,
        mediaTypes: List<String>,
        maxDuration: Int,
        callback: ICallback
    ) {
        // The first `image` or `video` entry wins, so ["video","image"] records video. A list
        // containing neither, such as ["mix"], falls back to image.
        val mediaType = mediaTypes.firstOrNull { it in listOf("image", "video") } ?: "image"
        val fileTypeSuffix = if (mediaType == "image") ".jpg" else ".mp4"

        askForPermissions(
            mActivity,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).onGranted {
            // The current time in milliseconds keeps capture file names distinct between calls.
            val dstPendingFile = mApiListener.getAppConfig().getMiniAppTempPendingFile(
                mActivity,
                "tmp_${System.currentTimeMillis()}${fileTypeSuffix}"
            )
            val uri = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> FileUtils.getUriForFile(mActivity, dstPendingFile)
                else -> Uri.fromFile(dstPendingFile)
            }
            mCameraFileInfo = FileInfo(uri, dstPendingFile.absolutePath)

            if (mediaType == "image") {
                val intent =
                    Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)

                mActivity.startActivityForResult(intent, 1022)
            } else {
                // `EXTRA_DURATION_LIMIT` is in seconds and `maxDuration` defaults to 10. A quality
                // value of 0 requests low quality.
                val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration)
                    .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)

                mActivity.startActivityForResult(intent, 1022)
            }
        }.onDenied {
            unauthorized(callback, event, it)
        }.onDisallowByApplet {
            disableAuthorized(callback, event)
        }.go()
    }

    companion object {
        private const val TAG = "MediaModule"
    }

    /**
     * One retriever is reused for every video. It is only used from `handleVideo`, which runs on
     * the single executor thread, so its uses never overlap.
     */
    private val mRetriever = MediaMetadataRetriever()
}
