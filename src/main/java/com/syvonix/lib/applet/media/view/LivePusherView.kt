/*
 * Hosts a live-push native view by handing the work to an ILivePusher implementation, which is
 * created by reflection from a class name in the host activity's container configuration.
 * onCreateView must run first, because it fills both stored fields. Every later update, task and
 * destroy call goes through those fields. Pusher callbacks become named events on the page's event
 * channel, and incoming task names are sent to the matching handler methods. If no pusher is
 * configured, a blank View is returned and every later call does nothing.
 */
package com.syvonix.lib.applet.media.view

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.interfaces.ILivePusher
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.model.InvokeNativeViewTaskParams
import com.syvonix.lib.applet.model.LivePusherParams
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon

class LivePusherView : INativeView {

    /**
     * Set only in onCreateView. It stays null when no "live-pusher" class name is configured, so
     * update and destroy then do nothing.
     */
    var livePusher: ILivePusher? = null
    /**
     * Bound to whichever view onCreateView returns. All task dispatch in onInvokeNativeViewTask
     * goes through it.
     */
    var eventHandler: ILivePusher.EventHandler? = null

    /**
     * Maps each pusher callback to a fixed event name. Callbacks without data send an empty map,
     * so receivers always get a map.
     */
    private class LivePusherCallback(private val eventChannel: INativeView.EventChannel) : ILivePusher.Callback {
        override fun onAudioVolumeNotify(params: Map<String, Any>) {
            eventChannel.send("live_pusher_audiovolumenotify", params)
        }

        override fun onBgmComplete() {
            eventChannel.send("live_pusher_bgmcomplete", emptyMap<String, Any>())
        }

        override fun onBgmProgress(params: Map<String, Any>) {
            eventChannel.send("live_pusher_bgmprogress", params)
        }

        override fun onBgmStart() {
            eventChannel.send("live_pusher_bgmstart", emptyMap<String, Any>())
        }

        override fun onError(params: Map<String, Any>) {
            eventChannel.send("live_pusher_error", params)
        }

        override fun onNetStatus(params: Map<String, Any>) {
            eventChannel.send("live_pusher_netstatus", params)
        }

        override fun onStateChange(params: Map<String, Any>) {
            eventChannel.send("live_pusher_statechange", params)
        }

    }

    override fun onCreateView(
        context: Context,
        params: ShowNativeViewParams,
        eventChannel: INativeView.EventChannel
    ): View {
        // The context must be a FinAppHomeActivity, or this cast throws. A null class map skips
        // creation entirely.
        val pages = (context as FinAppHomeActivity).finAppletContainer.nativeViewClasses
        // Instantiates the ILivePusher implementation whose class name is configured under "live-pusher"
        pages?.get("live-pusher")?.let {
            val clazz = Class.forName(it)
            // The configured class needs a no-argument constructor, and any reflection failure
            // propagates out of onCreateView.
            livePusher = clazz.newInstance() as ILivePusher
        }
        livePusher?.also {
            // The untyped params map is serialized and parsed back through JSON to get a typed
            // LivePusherParams.
            it.onCreateLivePusher(
                context,
                gSon.fromJson(gSon.toJson(params.params), LivePusherParams::class.java),
                params,
                LivePusherCallback(eventChannel)
            )?.also { view ->
                eventHandler = livePusher?.onCreateEventHandler(context, params.nativeViewId, view)
                // Returning here skips the fallback below, so only one event handler is created
                // per call.
                return view
            }
        }
        // This fallback runs when no pusher exists or the pusher returns no view. If a pusher
        // exists, it still gets a handler bound to this placeholder.
        return View(context).also {
            eventHandler = livePusher?.onCreateEventHandler(context, params.nativeViewId, it)
        }
    }

    override fun onDestroyView(context: Context, nativeViewId: String, view: View) {
        // Does nothing when no pusher was created.
        livePusher?.onDestroyLivePusher(context, nativeViewId, view)
    }

    override fun onInvokeNativeViewTask(
        context: Context,
        invokeNativeViewTaskParams: InvokeNativeViewTaskParams,
        nativeView: View,
        callback: INativeView.ICallback
    ) {
        // Unmatched event names, or a null handler, fall through without ever invoking the
        // callback.
        when (invokeNativeViewTaskParams.eventName) {
            "livePusherStopPreview" -> {
                eventHandler?.livePusherStopPreview(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherPauseBGM" -> {
                eventHandler?.livePusherPauseBGM(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherResumeBGM" -> {
                eventHandler?.livePusherResumeBGM(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherSetBGMVolume" -> {
                eventHandler?.livePusherSetBGMVolume(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherResume" -> {
                eventHandler?.livePusherResume(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherToggleTorch" -> {
                eventHandler?.livePusherToggleTorch(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherSetMICVolume" -> {
                eventHandler?.livePusherSetMICVolume(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherStopBGM" -> {
                eventHandler?.livePusherStopBGM(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherPause" -> {
                eventHandler?.livePusherPause(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherStart" -> {
                eventHandler?.livePusherStart(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherStartPreview" -> {
                eventHandler?.livePusherStartPreview(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherPlayBGM" -> {
                eventHandler?.livePusherPlayBGM(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherStop" -> {
                eventHandler?.livePusherStop(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherSnapshot" -> {
                eventHandler?.livePusherSnapshot(invokeNativeViewTaskParams.data, callback)
            }
            "livePusherSwitchCamera" -> {
                eventHandler?.livePusherSwitchCamera(invokeNativeViewTaskParams.data, callback)
            }
        }
    }

    override fun onUpdateView(
        context: Context,
        params: ShowNativeViewParams,
        view: View,
    ) {
        livePusher?.also {
            val params1 = params.params
            it.onUpdateLivePusher(
                context,
                if (params1.isNullOrEmpty()) null else gSon.fromJson(gSon.toJson(params.params), LivePusherParams::class.java),
                params,
                view,
            )
        }
    }

    companion object

}
