package com.syvonix.lib.applet.api.media

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.text.format.Formatter
import com.syvonix.lib.applet.api.ApiListener
import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.api.authDeny
import com.syvonix.lib.applet.api.disableAuthorized
import com.syvonix.lib.applet.api.unauthorized
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.media.CameraManager
import com.syvonix.lib.applet.media.ICameraWrapper
import com.syvonix.lib.applet.media.camera.CameraUtilsKt.closeCompat as closeRetriever
import com.syvonix.lib.applet.media.compressor.CompressOptions
import com.syvonix.lib.applet.media.compressor.VideoSlimTask
import com.syvonix.lib.applet.media.compressor.VideoSlimmer
import com.syvonix.lib.applet.media.frame.CameraFrameManager
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.permission.checkPermissions
import com.syvonix.lib.applet.modules.permission.isPermissionGranted
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat

/**
 * One instance serves one FinAppHomeActivity, and BaseApi supplies the context used for files,
 * permissions and scopes.
 */
class CameraModule internal constructor(
    activity: FinAppHomeActivity,
    apiListener: ApiListener
) : BaseApi(activity) {

    companion object {
        private val TAG = CameraModule::class.java.simpleName
    }

    /**
     * Set when a compressed stopRecord starts and cleared on cancel or completion, so onDestroy
     * can cancel a compression still in flight.
     */
    private var compressTask: VideoSlimTask? = null

    /**
     * Posts results onto the main looper's thread, whichever thread the camera callback that
     * produced them runs on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A single frame manager per module, so startCameraFrameListener refuses a second start while
     * this one reports itself initialised.
     */
    private val frameManager = CameraFrameManager(activity, "cameraFrameListenerStart")

    /**
     * Only one API name is exposed; the actual operation is chosen by the "cname" field inside the
     * parameters.
     */
    override fun apis(): Array<String> {
        return arrayOf("cameraContextInvoke")
    }

    /**
     * A null event or param returns without invoking the callback, so the caller gets no reply.
     */
    override fun invoke(event: String?, param: JSONObject?, callback: ICallback?) {
        if (event == null || param == null) {
            return
        }

        // optString yields an empty string for a missing key, which matches no branch below and is
        // only logged by the else case.
        val cname = param.optString("cname")?: return

        FinAppTrace.d(TAG, "invoke: $param")

        // Both scope beans are resolved before dispatch, even for commands that never use them,
        // and a missing app id or bean ends the call with no reply.
        val runtime = AppletRuntime.getAppId() ?: return
        val authorizeManager = AppletScopeManager(context, runtime)
        val cameraScope = AppletScopeBean.getBean(context, "scope.camera") ?: return
        val recordScope = AppletScopeBean.getBean(context, "scope.record") ?: return

        when(cname){

            "cameraFrameListenerStart" -> {
                // The scope request answers asynchronously; on denial authDeny is sent only when a
                // callback exists.
                authorizeManager.requestScope(arrayOf(cameraScope)) { allow ->
                    if (allow) {
                        startCameraFrameListener(param, callback)
                    } else {
                        if (callback != null) {
                            authDeny(callback, cname)
                        }
                    }
                }
            }
            "cameraFrameListenerStop" -> {
                stopCameraFrameListener(param, callback)
            }
            "removeCamera" -> {
                // getInt throws if "webviewId" is absent, and that exception leaves invoke without
                // any reply.
                val webviewId = param.getInt("webviewId")
                // The Boolean from close alone decides between the "removeCamera:ok" and
                // "removeCamera:fail" replies.
                if (CameraManager.close(webviewId)) {
                    callback?.onSuccess(JSONObject().apply {
                        put(
                            "errMsg",
                            "removeCamera:ok"
                        )
                    })
                } else {
                    callback?.onFail(JSONObject().apply {
                        put(
                            "errMsg",
                            "removeCamera:fail"
                        )
                    })
                }
            }
            "cameraFrameListenerRemove" -> {
                cameraFrameListenerRemove(param, callback)
            }
            "startRecord" -> {
                // Recording requires both the camera and the record scope to be granted together.
                authorizeManager.requestScope(arrayOf(cameraScope, recordScope)) { allow ->
                    if (allow) {
                        startRecord(cname, callback)
                    } else {
                        if (callback != null) {
                            authDeny(callback, cname)
                        }
                    }
                }
            }
            "stopRecord" -> {
                stopRecord(param, callback)
            }
            "takePhoto" -> {
                authorizeManager.requestScope(arrayOf(cameraScope)) { allow ->
                    if (allow) {
                        takePhoto(param, callback)
                    } else {
                        if (callback != null) {
                            authDeny(callback, cname)
                        }
                    }
                }
            }
            else -> {
                FinAppTrace.d(TAG, "invoke event=$event param=$param")
            }
        }
    }

    /**
     * cancel(true) is called before the reference is dropped, and the frame manager is stopped so
     * no further frames are processed after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        compressTask?.run {
            cancel(true)
            compressTask = null
        }
        frameManager.stop()
    }

    /**
     * Stops frame delivery at the camera for this webview first, then stops the frame manager that
     * was consuming those frames.
     */
    private fun stopCameraFrameListener(param: JSONObject, callback: ICallback?) {
        val webviewId = param.getInt("webviewId")
        CameraManager.obtain(webviewId, context).stopListenFrame()
        frameManager.stop()
        callback?.onSuccess(apiOk("stopCameraFrameListener"))
    }

    /**
     * Three checks run in order, each failing with an empty onFail: a working camera, not in the
     * mode the log labels "ScanMode", and a recording actually in progress.
     */
    private fun stopRecord(param: JSONObject, callback: ICallback?) {
        if (!CameraManager.isWorking()) {
            FinAppTrace.d(TAG, "stopRecord fail(No working camera)")
            callback?.onFail()
            return
        }
        if (CameraManager.proxyCamera.isPrepared()) {
            FinAppTrace.d(TAG, "stopRecord fail(ScanMode)")
            callback?.onFail()
            return
        }
        if (!CameraManager.proxyCamera.isRecording()) {
            FinAppTrace.d(TAG, "stopRecord fail(Not recording)")
            callback?.onFail()
            return
        }
        // A missing "data" object, a missing "compressed" key or a non-Boolean value all fall back
        // to no compression.
        val compression = try {
            val data = param.getJSONObject("data")
            data.getBoolean("compressed")
        } catch (e: Throwable) {
            false
        }

        val thumbnailNotifier: (String) -> Unit = { videoFilePath ->
            val videoFile = File(videoFilePath)
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(videoFilePath)

            val frame = retriever.getFrameAtTime(0L)!!
            val thumbnail = File(videoFile.parentFile, "tmp_thumb_${videoFile.name.replace(".mp4", ".jpg")}")
            val thumbnailOs = FileOutputStream(thumbnail)
            frame.compress(Bitmap.CompressFormat.JPEG, (75 * 1f).toInt(), thumbnailOs)
            thumbnailOs.flush()
            thumbnailOs.close()

            closeRetriever(retriever)
            frame.recycle()

            val thumbnailUri = "finfile://${thumbnail.name}"
            val tmpVideoFile = File(videoFile.parentFile, "tmp_${videoFile.name}")
            videoFile.renameTo(tmpVideoFile)
            val videoUri = "finfile://${tmpVideoFile.name}"

            mainHandler.post {
                // Only file names go into the URIs, so they resolve relative to the directory the
                // camera wrote into.
                callback?.onSuccess(JSONObject().apply {
                    put("errMsg", "stopRecord:ok")
                    put("tempThumbPath", thumbnailUri)
                    put("tempVideoPath", videoUri)
                })
            }
        }

        // The recorded file path arrives through OnVideoTaken, and errors arrive through
        // onVideoError.
        CameraManager.proxyCamera.stopRecord(object : ICameraWrapper.OnVideoTaken {
            override fun onVideoTaken(outputFilePath: String) {
                // The source width and height are read here only for the log line written after
                // compression succeeds.
                if (compression) {
                    val src1 = File(outputFilePath)
                    val retriever1 = MediaMetadataRetriever()
                    retriever1.setDataSource(src1.absolutePath)
                    val width1 = retriever1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    val height1 = retriever1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    closeRetriever(retriever1)

                    // The compressed output sits beside the source with a "cps-" prefix, so its
                    // final video name becomes "tmp_cps-<name>".
                    val dst = File(src1.parentFile, "cps-${src1.name}")
                    // Options are derived from the source file itself, and the returned task is
                    // kept so it can be cancelled later.
                    compressTask = VideoSlimmer.compress(
                        src1.absolutePath,
                        dst.absolutePath,
                        CompressOptions.fromPath(src1.absolutePath),
                        object : VideoSlimmer.SlimCallback {
                            override fun onStart() {
                                FinAppTrace.d(TAG, "stopRecord VideoSlimmer.compress start")
                            }

                            // Logs sizes and the output-to-source ratio; a 10 MB source compressed
                            // to 2.5 MB prints "25.00%". The thumbnail and reply then use the
                            // compressed file.
                            override fun onSuccess(outFile: File) {
                                FinAppTrace.d(TAG, "stopRecord VideoSlimmer.compress onSuccess")
                                val retriever2 = MediaMetadataRetriever()
                                retriever2.setDataSource(outFile.absolutePath)
                                val width2 = retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                                val height2 = retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                                closeRetriever(retriever2)
                                FinAppTrace.d(TAG, "stopRecord compressResult from("
                                        + "${Formatter.formatFileSize(context, src1.length())}, [${width1} x ${height1}])"
                                        + " --> to(${Formatter.formatFileSize(context, dst.length())},"
                                        + " [${width2} x ${height2}])"
                                        + " [${DecimalFormat("0.00").format(
                                                ( (dst.length() * 100f) / src1.length() ))}%]")
                                thumbnailNotifier.invoke(dst.absolutePath)
                            }

                            // Unlike onVideoError, this failure is reported directly on the
                            // current thread, and compressTask is left set.
                            override fun onError(throwable: Throwable?) {
                                val err = throwable?.message ?: "Unknown error"
                                FinAppTrace.d(TAG, "stopRecord VideoSlimmer.compress onError($err)")
                                callback?.onFail()
                            }

                            // Cancellation reports failure to the caller and drops the task
                            // reference.
                            override fun onCancel() {
                                FinAppTrace.d(TAG, "stopRecord VideoSlimmer.compress onCancel")
                                callback?.onFail()
                                compressTask = null
                            }

                            override fun onProgress(percent: Float, time: Long) {
                            }

                            // Integer division truncates the logged time, so 2500 logs as "2s".
                            // The uncompressed source is deleted here, after compression has
                            // finished.
                            override fun onComplete(timeCost: Long) {
                                val costTime = timeCost/1000
                                FinAppTrace.d(TAG, "stopRecord VideoSlimmer.compress onComplete(timeCost:${costTime}s)")
                                src1.delete()
                                compressTask = null
                            }
                        })
                } else {
                    // Without compression the recorded file is used as is, ending up as
                    // "tmp_<original name>".
                    thumbnailNotifier.invoke(outputFilePath)
                }
            }

            // The failure is posted to the main looper, matching how the success reply is
            // delivered.
            override fun onVideoError(throwable: Throwable) {
                FinAppTrace.e(TAG, throwable.message)
                mainHandler.post {
                    callback?.onFail()
                }
            }
        })
    }

    /**
     * Fails without detail when no camera is working, CAMERA permission is missing, or the camera
     * is in its prepared state. Absent "data" or "quality" throws.
     */
    private fun takePhoto(param: JSONObject, callback: ICallback?) {
        if (!CameraManager.isWorking()) {
            callback?.onFail()
            return
        }
        if (!isPermissionGranted(context, Manifest.permission.CAMERA)) {
            callback?.onFail()
            return
        }
        if (CameraManager.proxyCamera.isPrepared()) {
            callback?.onFail()
            return
        }
        val data = param.getJSONObject("data")
        val quality = data.getString("quality")
        CameraManager.proxyCamera.takePhoto(quality, object : ICameraWrapper.OnPhotoTaken {
            override fun onPhotoTaken(picturePath: String) {
                // temp image file name start with "tmp_"
                val photoFile = File(picturePath)
                val tmpFile = File(photoFile.parentFile, "tmp_${photoFile.name}")
                photoFile.renameTo(tmpFile)
                val uri = "finfile://${tmpFile.name}"

                mainHandler.post {
                    callback?.onSuccess(JSONObject().apply {
                        put("errMsg", "takePhoto:ok")
                        put("tempImagePath", uri)
                    })
                }
            }

            // Reported directly on the callback's thread, whereas the success reply is posted to
            // the main looper.
            override fun onPhotoError(throwable: Throwable) {
                callback?.onFail()
            }
        })
    }

    /**
     * Only one frame listener may run; a second start fails while the frame manager is still
     * initialised.
     */
    private fun startCameraFrameListener(param: JSONObject, callback: ICallback?) {
        if (frameManager.isInit()) {
            callback?.onFail()
            return
        }
        val webviewId = param.getInt("webviewId")
        // The frame manager is initialised before the listener starts, so it is ready for the
        // first pushed frame.
        val cameraWrapper = CameraManager.obtain(webviewId, context)
        frameManager.init()
        cameraWrapper.startListenFrame(object : ICameraWrapper.OnFrameListener {
            // Frames are dropped while no camera is working or the wrapper has no frame size or
            // camera id yet.
            override fun onFrame(frame: ByteArray, width: Int, height: Int) {
                if (!CameraManager.isWorking()) {
                    return
                }
                val size = cameraWrapper.getFrameSize() ?: return
                val cameraId = cameraWrapper.getCameraId() ?: return
                frameManager.pushFrameToProcess(frame, width, height, size, cameraId)
            }
        })
        // Success is reported as soon as the listener is registered, before any frame has arrived.
        callback?.onSuccess(apiOk("startCameraFrameListener"))
    }

    /**
     * Uses the same three state checks as stopRecord, except that an ongoing recording is the
     * failing case here.
     */
    private fun startRecord(cname: String, callback: ICallback?) {
        if (!CameraManager.isWorking()) {
            FinAppTrace.d(TAG, "startRecord fail(No working camera)")
            callback?.onFail()
            return
        }
        if (CameraManager.proxyCamera.isPrepared()) {
            FinAppTrace.d(TAG, "startRecord fail(ScanMode)")
            callback?.onFail()
            return
        }
        if (CameraManager.proxyCamera.isRecording()) {
            FinAppTrace.d(TAG, "startRecord fail(Already recording)")
            callback?.onFail()
            return
        }

        // the third callback is left at its default value
        checkPermissions(context as Activity, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO),
                {
                    // Success is replied only after both CAMERA and RECORD_AUDIO are granted.
                    // Denial replies via unauthorized with the denied permissions, and an
                    // applet-level block replies via disableAuthorized.
                    CameraManager.proxyCamera.release()
                    callback?.onSuccess(JSONObject().apply {
                        put("errMsg", "startRecord:ok")
                    })
                },
                onDenied = { permissions ->
                    callback?.let { unauthorized(it, cname, permissions) }
                }, onDisallowByApplet = {
                    callback?.let { disableAuthorized(it, cname) }
                })
    }

    /**
     * The reply is produced by the frame manager from its queue, and the request parameters are
     * not read here.
     */
    private fun cameraFrameListenerRemove(param: JSONObject, callback: ICallback?) {
        frameManager.sendUrlFromQueue(callback)
    }

}
