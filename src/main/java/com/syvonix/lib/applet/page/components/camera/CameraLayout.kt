/*
 * Hosts camera preview views that a page inserts and controls through JSON commands, and answers
 * each command through the page's callback handler. openCamera first asks for the applet's camera
 * scope, then the runtime CAMERA permission, and only then has openCameraView place a
 * CameraPreviewView and prepare a camera from CameraManager. PrepareCallback opens that camera,
 * reports success or failure back to the page, forwards scan results as page events and registers
 * the layout's state callback. updateCamera adjusts the working camera afterwards, and window
 * focus changes pause or resume a camera in scan-code mode. initWith must run before any command,
 * because pageCore and appConfig are lateinit.
 */
package com.syvonix.lib.applet.page.components.camera

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import android.widget.FrameLayout
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.extensions.display.dpToPx
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.media.CameraPreviewView
import com.syvonix.lib.applet.media.CameraManager
import com.syvonix.lib.applet.media.ICameraWrapper
import com.syvonix.lib.applet.media.ICameraWrapper.Config
import com.syvonix.lib.applet.media.ICameraWrapper.OnPrepareCallback
import com.syvonix.lib.applet.media.ICameraWrapper.OnScanCodeListener
import com.syvonix.lib.applet.model.CameraParams
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.applet_scope.callback.AppletScopeRequestCallback
import com.syvonix.lib.applet.modules.permission.checkPermissions
import com.syvonix.lib.applet.modules.permission.isPermissionGranted
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.widget.FrameContainer
import com.google.gson.Gson
import com.google.zxing.Result
import org.json.JSONObject
import java.io.File
import java.util.Arrays

/**
 * Container that hosts the camera preview views of a page.
 */
internal class CameraLayout : FrameContainer {

    constructor(context: Context) : super(context)

    private lateinit var pageCore: PageCore
    private lateinit var appConfig: AppConfig

    /**
     * Registered with CameraManager under the preview's webviewId, and only after a camera has
     * opened successfully.
     */
    private val stateCallback = ChildViewRemover(this)
    /**
     * Built lazily, so the first openCameraView call creates it.
     */
    private val gSon by lazy {
        Gson()
    }

    /**
     * Set only when losing focus paused a camera, so regaining focus resumes only a camera that
     * this layout paused itself.
     */
    private var cameraPaused: Boolean = false

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // The focus handling does nothing unless CAMERA is granted, a camera is working and that
        // camera is in scan-code mode.
        val isPermissionGranted = isPermissionGranted(context, Manifest.permission.CAMERA)
        if (!isPermissionGranted) return
        if (!CameraManager.isWorking()) return

        if (!CameraManager.proxyCamera.isScanCodeMode()) return

        // Resume the paused camera when focus returns, pause it when focus is lost
        if (hasWindowFocus) {
            if (!hasCameras() || !cameraPaused) return
            // The action checks focus again because on older SDKs it runs 500 ms later, and focus
            // may have gone again by then.
            val action = {
                if (this.hasWindowFocus()) {
                    CameraManager.proxyCamera.resumeCamera(null)
                    cameraPaused = false
                }
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                postDelayed(action, 500)
            } else {
                action()
            }
        } else {
            // Losing focus stops any recording first, then toggles the camera once and marks it
            // paused; the flag stops a second focus loss from toggling it again.
            CameraManager.theCamera {
                if (isRecording) {
                    stopRecord(null)
                }

                if (hasCameras() && !cameraPaused) {
                    toggle()
                    cameraPaused = true
                }
            }
        }
    }

    /**
     * If the JSON fails to parse, the error is printed and no page callback is sent.
     */
    private fun openCameraView(data: String?, callbackId: String?) {
        val cameraParams = try {
            gSon.fromJson(data, CameraParams::class.java)
        } catch (t: Throwable) {
            t.printStackTrace()
            return
        }

        // The layout and the preview both take the cameraId as their view tag.
        tag = cameraParams.cameraId

        val context = context

        // Position values are dp numbers truncated to Int before conversion, so a width of 150.7
        // becomes 150 dp and then pixels at the screen density; a missing value gives 0.
        val cameraWidth = cameraParams.position.width?.toInt()?.dpToPx(context) ?: 0
        val cameraHeight = cameraParams.position.height?.toInt()?.dpToPx(context) ?: 0
        val cameraLayoutParam = FrameLayout.LayoutParams(
                cameraWidth,
                cameraHeight
        )
        cameraLayoutParam.leftMargin = cameraParams.position.left?.toInt()?.dpToPx(context) ?: 0
        cameraLayoutParam.topMargin = cameraParams.position.top?.toInt()?.dpToPx(context) ?: 0
        val preview = CameraPreviewView(context)
        preview.tag = cameraParams.cameraId
        addView(preview, cameraLayoutParam)
        val miniAppTempPathWithUserId = appConfig.getMiniAppTempPathWithUserId(context)
        val tempDir = File(miniAppTempPathWithUserId)
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        val miniAppVideoPathWithUserId = appConfig.getMiniAppTempPathWithUserId(context)
        val videoDir = File(miniAppVideoPathWithUserId)
        val key = cameraParams.webviewId
        // The camera is keyed by webviewId, the same key later used to register the state
        // callback.
        val camera = CameraManager.obtain(key, context)
        // The view has been added already; if opening fails, PrepareCallback removes it again.
        camera.prepare(preview, Config(tempDir, videoDir), PrepareCallback(
                camera, this, preview, tempDir, videoDir, cameraParams, callbackId))
    }

    fun updateCamera(data: String?, callbackId: String?) {
        if (data == null) return
        // Without a working camera, every command fails with a callback, whatever its cname.
        if (!CameraManager.isWorking()) {
            val r = JSONObject()
            r.put("errMsg", "updateCamera:fail - no working camera")
            pageCore.invokeCallbackHandler(callbackId, r.toString())
            return
        }

        // Malformed JSON or a missing "cname" throws here, before any callback is sent; an unknown
        // cname gets no callback at all.
        val json = JSONObject(data)
        val cName = json.getString("cname")

        when (cName) {
            "frameSize" -> {
                val frameSize = json.optString("frameSize")
                // An empty or missing frameSize gives no callback at all.
                if (frameSize.isNotEmpty()) {
                    CameraManager.proxyCamera.startRecord(frameSize)
                    val r = JSONObject()
                    r.put("errMsg", "updateCamera:ok")
                    pageCore.invokeCallbackHandler(callbackId, r.toString())
                }
            }

            "devicePosition" -> {
                CameraManager.theCamera {
                    toggle()
                }
                val r = JSONObject()
                r.put("errMsg", "updateCamera:ok")
                pageCore.invokeCallbackHandler(callbackId, r.toString())
            }

            "flash" -> {
                // getString throws if "data" is absent, so no callback is sent in that case.
                val value = json.getString("data")
                val proxyCamera = CameraManager.proxyCamera
                proxyCamera.setFlashMode(value)
                val r = JSONObject()
                r.put("errMsg", "updateCamera:ok")
                pageCore.invokeCallbackHandler(callbackId, r.toString())
            }
        }

    }

    /**
     * Null data, a missing appId or a missing "scope.camera" bean each end the call silently, with
     * no callback.
     */
    fun openCamera(data: String?, callbackId: String?) {
        if (data == null) return
        val appId = AppletRuntime.getAppId() ?: return
        val scopeManager = AppletScopeManager(context, appId)
        val bean = AppletScopeBean.getBean(context, "scope.camera")
        if (bean != null) {
            scopeManager.requestScope(bean, object : AppletScopeRequestCallback {
                override fun allow(allow: Boolean) {
                    // Once the scope is allowed, the runtime permission request needs context to
                    // be an Activity, or the cast throws; each permission outcome answers with its
                    // own errMsg.
                    if (allow) {
                        (context as Activity).checkPermissions(arrayOf(Manifest.permission.CAMERA),
                                allGranted = {
                                    openCameraView(data, callbackId)
                                },
                                someDenied = {
                                    val r = JSONObject()
                                    r.put("errMsg", "insertCamera:fail unauthorized")
                                    pageCore.invokeCallbackHandler(callbackId, r.toString())
                                },
                                permissionDisabled = {
                                    val r = JSONObject()
                                    r.put("errMsg", "insertCamera:fail unauthorized disableauthorized")
                                    pageCore.invokeCallbackHandler(callbackId, r.toString())
                                })
                    } else {
                        val r = JSONObject()
                        r.put("errMsg", "insertCamera:fail auth deny")
                        pageCore.invokeCallbackHandler(callbackId, r.toString())
                    }
                }
            })
        }
    }

    /**
     * Bridges camera preparation to the page: it opens the wrapper with the page's parameters and
     * reports the result back through the owning layout.
     */
    class PrepareCallback(
            private val cameraWrapper: ICameraWrapper,
            private val layout: CameraLayout,
            private val preview: CameraPreviewView,
            tempDir: File,
            videoDir: File,
            private val cameraParams: CameraParams,
            private val callbackId: String?
    ) : OnPrepareCallback {
        override fun onPrepared(wrapper: ICameraWrapper) {
            FinAppTrace.d(TAG, "onPrepared")
            // Each view change and page callback is posted to the layout, so it runs on the UI
            // thread whatever thread calls this open callback.
            cameraWrapper.open(layout.context, cameraParams) { success: Boolean ->
                FinAppTrace.d(TAG, "onPrepared open success=$success")
                // On failure the preview is removed and registration is skipped, so hasCameras no
                // longer counts it.
                if (!success) {
                    (layout::post)(Runnable {
                        layout.removeView(preview)
                        val r = JSONObject()
                        r.put("errMsg", "insertCamera:fail can not connect to camera service, may using by another app")
                        layout.pageCore.invokeCallbackHandler(callbackId, r.toString())
                    })
                    return@open
                }

                // The scan listener is attached only when the parameters ask for scan-code mode.
                if (cameraParams.isScanCodeMode()) {
                    cameraWrapper.setScanCodeResultListener(object : OnScanCodeListener {
                        override fun onScanCode(result: Result) {
                            val data = JSONObject()
                            data.put("result", result.text)
                            data.put("scanType", result.barcodeFormat.name)
                            // rawData is the bracketed list from Arrays.toString, for example "[1,
                            // 2]", or "null" when there are no raw bytes; charset is always
                            // reported as UTF-8.
                            data.put("rawData", Arrays.toString(result.rawBytes))
                            data.put("charset", Charsets.UTF_8.name())

                            (layout::post)(Runnable {
                                layout.pageCore.sendToPage("onCameraScanCode", data.toString())
                            })
                        }
                    })
                }

                (layout::post)(Runnable {
                    val r = JSONObject()
                    r.put("errMsg", "insertCamera:ok")
                    // The success reply carries the preview's maximum zoom, so the page learns it
                    // at insert time.
                    r.put("maxZoom", preview.getMaxZoom())
                    layout.pageCore.invokeCallbackHandler(callbackId, r.toString())
                })

                CameraManager.registerStateCallback(cameraParams.webviewId, layout.stateCallback)
            }
        }
    }

    /**
     * Has to be called before openCamera or updateCamera; reading pageCore or appConfig earlier
     * throws UninitializedPropertyAccessException.
     */
    fun initWith(pageCore: PageCore, config: AppConfig) {
        this.pageCore = pageCore
        this.appConfig = config
    }

    /**
     * Lets the focus handling skip pausing and resuming when no preview is currently inserted.
     */
    private fun hasCameras(): Boolean {
        for (i in 0 until childCount) {
            // Only direct children that are CameraPreviewView instances count; other child types are
            // ignored.
            if (getChildAt(i) is CameraPreviewView) {
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * The log tag that PrepareCallback uses for its trace messages.
         */
        private val TAG = CameraLayout::class.java.simpleName
    }

}
