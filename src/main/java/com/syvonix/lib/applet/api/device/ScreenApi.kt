/*
 * Exposes screen controls to applet pages: invoke routes each event name listed by apis() to a
 * handler that reads or sets the host window's brightness, toggles its keep-screen-on flag, or
 * starts or stops screenshot watching. Every handler reports its result through the given
 * ICallback. It calls onFail when the params are empty or the window or its attributes are
 * missing. One lazily created screenshot manager is shared by start, stop and onDestroy, and each
 * detected capture is pushed to the page as an onUserCaptureScreen event.
 */
package com.syvonix.lib.applet.api.device

import android.Manifest
import android.content.res.Resources
import android.provider.Settings
import android.provider.Settings.SettingNotFoundException
import android.view.WindowManager
import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.api.disableAuthorized
import com.syvonix.lib.applet.api.unauthorized
import com.syvonix.lib.applet.display.JsonUtils
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.common.ScreenShotListenManager
import com.syvonix.lib.applet.modules.permission.checkPermissions
import org.json.JSONObject
import kotlin.math.max

/**
 * 负责操作屏幕相关方法例如：调整屏幕亮度等
 *
 * 支持的API:
 * - setScreenBrightness
 * - getScreenBrightness
 * - setKeepScreenOn
 * - enableUserCaptureScreenListener
 */
class ScreenApi(
    private val activity: FinAppHomeActivity
) : BaseApi(activity) {

    /**
     * Lazy, so the manager is only obtained the first time a screenshot path reads it through the
     * getter below.
     */
    private val screenShotListenManagerLazy: Lazy<ScreenShotListenManager> =
        lazy { ScreenShotListenManager.getInstance(activity.applicationContext) }

    override fun apis(): Array<String> {
        return arrayOf(
            "setScreenBrightness",
            "getScreenBrightness",
            "setKeepScreenOn",
            "enableUserCaptureScreenListener"
        )
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        // An event name not matched here falls through without calling the callback.
        when (event) {
            "setScreenBrightness" -> setScreenBrightness(param, callback)
            "getScreenBrightness" -> getScreenBrightness(callback)
            "setKeepScreenOn" -> setKeepScreenOn(param, callback)
            "enableUserCaptureScreenListener" -> {
                enableUserCaptureScreenListener(event, param, callback)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading the manager here creates it if no listener was ever started, so stop also runs
        // on a fresh instance.
        stopListenScreenShot(null)
    }

    private fun getScreenBrightness(callback: ICallback) {
        val lp = activity.window.attributes ?: run {
            callback.onFail()
            return
        }
        var brightness = lp.screenBrightness
        // -1 is the window value meaning no override, so the window follows the system brightness.
        if (brightness == -1f) {
            // 窗口未单独设置亮度时，按系统亮度与最大亮度换算
            val re = getMaxScreenBrightness()
            val current = Settings.System.getFloat(
                activity.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )
            // Using max(re, 255) keeps the divisor at least 255; for example, a system value of
            // 128 with a maximum of 255 gives about 0.502, and 2048 with a maximum of 4095 gives
            // about 0.5.
            brightness = current / max(re, 255).toFloat()
        }
        try {
            callback.onSuccess(JSONObject()
                .put("value", brightness)
            )
        } catch (e: SettingNotFoundException) {
            e.printStackTrace()
            callback.onFail()
        }
    }

    private fun setScreenBrightness(param: JSONObject, callback: ICallback) {
        if (JsonUtils.isEmpty(param)) {
            callback.onFail()
            return
        }
        val window = activity.window ?: run {
            callback.onFail()
            return
        }

        // A missing value defaults to -1.0, which is kept as is and clears the override; other
        // values are clamped, so -0.3 becomes 0.0 and 1.5 becomes 1.0.
        var value = param.optDouble("value", -1.0)
        if (value < 0) {
            if (value != -1.0) {
                value = 0.0
            }
        } else if (value > 1) {
            value = 1.0
        }
        // Assigning the attributes back to the window is what applies the new brightness.
        window.attributes = window.attributes?.apply { screenBrightness = value.toFloat() }
        callback.onSuccess(null)
    }

    private fun stopListenScreenShot(callback: ICallback?) {
        screenShotListenManager.stop()
        callback?.onSuccess(null)
    }

    // 读取系统配置的最大屏幕亮度，读取失败时返回 255
    private fun getMaxScreenBrightness(): Int {
        // 255 is returned when the system resource is absent or reading it throws.
        var max = 255
        try {
            val res = Resources.getSystem()
            // getIdentifier returns 0 when no such resource exists, which the check below relies
            // on.
            val brightness =
                res.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android")
            if (brightness != 0) {
                max = res.getInteger(brightness)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return max
    }

    /**
     * 适用范围是整个 window
     */
    private fun setKeepScreenOn(param: JSONObject, callback: ICallback) {
        if (JsonUtils.isEmpty(param)) {
            callback.onFail()
            return
        }
        val window = activity.window ?: run {
            callback.onFail()
            return
        }
        // optBoolean yields false for a missing key, so an absent keepScreenOn clears the flag.
        if (param.optBoolean("keepScreenOn")) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        callback.onSuccess(null)
    }

    private val screenShotListenManager get() = screenShotListenManagerLazy.value

    private fun enableUserCaptureScreenListener(
        event: String,
        param: JSONObject,
        callback: ICallback
    ) {
        // A missing enable reads as false and stops listening.
        val enable = param.optBoolean("enable")
        if (enable) {
            startListenScreenShot(event, callback)
        } else {
            stopListenScreenShot(callback)
        }
    }

    private fun startListenScreenShot(event: String, callback: ICallback) {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // On grant, listening starts before success is reported; the other two branches report the
        // refusal through the shared helpers, tagged with the event name.
        activity.checkPermissions(
            permissions,
            action = {
                startUserCaptureListener()

                callback.onSuccess(null)
            },
            fail = {
                unauthorized(callback, event, it)
            },
            disableAuthorized = {
                disableAuthorized(callback, event)
            }
        )
    }

    private fun startUserCaptureListener() {
        // Stopping first means a repeated enable restarts the manager rather than calling start on
        // it while it is already running.
        stopListenScreenShot(null)
        screenShotListenManager.addListener {
            // Sends an empty JSON payload with id 0 and no callback, so the page gets a
            // notification only.
            activity.subscribeHandler("onUserCaptureScreen", "{}", 0, null)
        }
        screenShotListenManager.start()
    }

    companion object
}
