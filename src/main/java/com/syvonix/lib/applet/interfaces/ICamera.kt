package com.syvonix.lib.applet.interfaces

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.model.CameraParams
import com.syvonix.lib.applet.model.ShowNativeViewParams

/**
 * The "camera" native component, implemented by the host app and registered by class name;
 * CameraNativeView makes it with its no-arg constructor.
 */
interface ICamera {

    /** The view the component shows, or null for a blank placeholder. */
    fun onCreateCamera(
        context: Context,
        params: CameraParams?,
        showNativeViewParams: ShowNativeViewParams,
        callback: Callback
    ): View?

    /** Null params mean nothing changed. */
    fun onUpdateCamera(context: Context, params: CameraParams?, showNativeViewParams: ShowNativeViewParams, view: View)

    /**
     * view is the one shown for nativeViewId, which may be the blank placeholder.
     */
    fun onDestroyCamera(context: Context, nativeViewId: String, view: View)

    /**
     * The return value may be null, which leaves no handler for the page's tasks.
     */
    fun onCreateEventHandler(context: Context, nativeViewId: String, view: View): EventHandler?

    /** The component's events, sent on to the page. */
    interface Callback {
        // Values in these maps may be null.
        fun onInitDone(params: Map<String, Any?>)
        fun onScanCode(params: Map<String, Any?>)
        fun onStop()
        fun onError()
    }

    /** The page's tasks for the component; each answers through callback. */
    interface EventHandler {
        /**
         * data may be null. Each task gives its result through its callback.
         */
        fun setCameraZoom(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun takeCameraPhoto(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun startCameraRecord(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun stopCameraRecord(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun cameraFrameListenerStart(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun cameraFrameListenerStop(data: Map<String, Any?>?, callback: INativeView.ICallback)
    }
}
