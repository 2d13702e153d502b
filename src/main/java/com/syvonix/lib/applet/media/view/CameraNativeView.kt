/*
 * Bridges a native camera component into the applet's view system. It loads an ICamera
 * implementation supplied by the host, builds that implementation's view, and routes later update,
 * task and destroy calls to it. onCreateView must run first, because it fills camera and
 * eventHandler. Until then the null-safe calls make every other method a no-op. Camera callbacks
 * flow back out through CameraCallback as named events on the event channel.
 */
package com.syvonix.lib.applet.media.view

import android.content.Context
import android.view.View

import com.syvonix.lib.applet.interfaces.ICamera
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.model.CameraParams
import com.syvonix.lib.applet.model.InvokeNativeViewTaskParams
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon

class CameraNativeView : INativeView {

    /**
     * Created by reflection in onCreateView, and stays null when the host registers no class under
     * "camera".
     */
    private var camera: ICamera? = null
    /**
     * Receives the task calls from onInvokeNativeViewTask and is bound to whichever view
     * onCreateView returned.
     */
    private var eventHandler: ICamera.EventHandler? = null

    override fun onCreateView(
        context: Context,
        params: ShowNativeViewParams,
        eventChannel: INativeView.EventChannel
    ): View {
        // The host app registers the implementing class name under the component's key
        val providers = (context as FinAppHomeActivity).finAppletContainer.nativeViewClasses
        providers?.get("camera")?.also {
            // The class needs a public no-argument constructor, and the cast throws
            // ClassCastException if it does not implement ICamera.
            camera = Class.forName(it).newInstance() as ICamera
        }
        if (camera != null) {
            // Serialising params.params to JSON and parsing it back turns the raw values into a
            // typed CameraParams.
            val view = camera!!.onCreateCamera(
                context,
                gSon.fromJson(gSon.toJson(params.params), CameraParams::class.java),
                params,
                CameraCallback(eventChannel)
            )
            if (view != null) {
                eventHandler = camera?.onCreateEventHandler(context, params.nativeViewId, view)
                return view
            }
        }
        // This is the fallback when no camera is registered or the camera returns no view: an
        // empty placeholder View that is still handed to the camera, if any, for an event handler.
        val view = View(context)
        eventHandler = camera?.onCreateEventHandler(context, params.nativeViewId, view)
        return view
    }

    override fun onDestroyView(context: Context, nativeViewId: String, view: View) {
        camera?.onDestroyCamera(context, nativeViewId, view)
    }

    override fun onInvokeNativeViewTask(
        context: Context,
        invokeNativeViewTaskParams: InvokeNativeViewTaskParams,
        nativeView: View,
        callback: INativeView.ICallback
    ) {
        // Unknown event names fall through, so callback is never invoked for them.
        when (invokeNativeViewTaskParams.eventName) {
            "setCameraZoom" -> eventHandler?.setCameraZoom(invokeNativeViewTaskParams.data, callback)
            "cameraFrameListenerStart" -> eventHandler?.cameraFrameListenerStart(invokeNativeViewTaskParams.data, callback)
            "takeCameraPhoto" -> eventHandler?.takeCameraPhoto(invokeNativeViewTaskParams.data, callback)
            "startCameraRecord" -> eventHandler?.startCameraRecord(invokeNativeViewTaskParams.data, callback)
            "cameraFrameListenerStop" -> eventHandler?.cameraFrameListenerStop(invokeNativeViewTaskParams.data, callback)
            "stopCameraRecord" -> eventHandler?.stopCameraRecord(invokeNativeViewTaskParams.data, callback)
        }
    }

    override fun onUpdateView(context: Context, params: ShowNativeViewParams, view: View) {
        // Missing or empty params reach onUpdateCamera as null rather than as a parsed
        // CameraParams.
        camera?.onUpdateCamera(
            context,
            if (params.params.isNullOrEmpty()) null else gSon.fromJson(
                gSon.toJson(params.params),
                CameraParams::class.java
            ),
            params,
            view
        )
    }

    /**
     * Turns each ICamera callback into a named event on the channel, and onStop and onError carry
     * an empty payload.
     */
    private class CameraCallback(private val eventChannel: INativeView.EventChannel) :
        ICamera.Callback {
        override fun onInitDone(params: Map<String, Any?>) {
            eventChannel.send("camera_initdone", params)
        }

        override fun onScanCode(params: Map<String, Any?>) {
            eventChannel.send("camera_scancode", params)
        }

        override fun onStop() {
            eventChannel.send("camera_stop", emptyMap())
        }

        override fun onError() {
            eventChannel.send("camera_error", emptyMap())
        }
    }
}
