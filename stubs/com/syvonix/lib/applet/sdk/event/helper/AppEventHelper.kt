package com.syvonix.lib.applet.sdk.event.helper

import android.app.Activity
import com.syvonix.lib.applet.sdk.event.handler.FinEventHandler

/**
 * Stand-in for the engine's bus to the extension SDKs (map, WebRTC) that a host adds: no such SDK
 * is part of this build, so each event is answered at once through its handler as not supported,
 * a map event with an error message and a WebRTC event with no data; custom events go nowhere.
 * The signs are made by the callers (EventSigner) and would be checked by the SDK.
 */
object AppEventHelper {

    /** There is no SDK to start for the activity. */
    @JvmStatic
    fun init(activity: Activity) {
    }

    @JvmStatic
    fun dispatchEvent(event: String, params: String, callbackId: String?, handler: FinEventHandler, sign: String) {
        handler.invoke(event, callbackId, "$event is not supported: no map SDK")
    }

    @JvmStatic
    fun sendEvent(event: String, params: String, callbackId: String?, handler: FinEventHandler, sign: String) {
        handler.invoke(event, callbackId, null)
    }

    @JvmStatic
    fun dispatchCustomEvent(event: String, data: Any?, handler: FinEventHandler?, sign: String) {
    }
}
