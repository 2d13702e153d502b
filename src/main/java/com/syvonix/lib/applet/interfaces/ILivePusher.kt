package com.syvonix.lib.applet.interfaces

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.model.LivePusherParams
import com.syvonix.lib.applet.model.ShowNativeViewParams

/**
 * The "live-pusher" native component, implemented by the host app (a live streaming SDK of its
 * choice) and registered by class name; LivePusherView makes it with its no-arg constructor.
 */
interface ILivePusher {

    /** The view that shows the pusher's preview, or null for a blank placeholder. */
    fun onCreateLivePusher(
        context: Context,
        params: LivePusherParams?,
        showNativeViewParams: ShowNativeViewParams,
        callback: Callback
    ): View?

    /** Null params mean nothing changed. */
    fun onUpdateLivePusher(
        context: Context,
        params: LivePusherParams?,
        showNativeViewParams: ShowNativeViewParams,
        view: View
    )

    /**
     * view is the one shown for nativeViewId, which may be the blank placeholder.
     */
    fun onDestroyLivePusher(context: Context, nativeViewId: String, view: View)

    /**
     * The return value may be null, which leaves no handler for the pusher's tasks.
     */
    fun onCreateEventHandler(context: Context, nativeViewId: String, view: View): EventHandler?

    /** The pusher's events, sent on to the page. */
    interface Callback {
        // Unlike the player's and camera's callbacks, these maps are typed to hold no null values.
        fun onStateChange(params: Map<String, Any>)
        fun onNetStatus(params: Map<String, Any>)
        fun onError(params: Map<String, Any>)
        // BGM start and completion carry no data.
        fun onBgmStart()
        fun onBgmProgress(params: Map<String, Any>)
        fun onBgmComplete()
        fun onAudioVolumeNotify(params: Map<String, Any>)
    }

    /** The page's tasks for the pusher; each answers through callback. */
    interface EventHandler {
        /**
         * Host classes override these by name, so renaming any of them breaks their
         * implementations.
         */
        fun livePusherStart(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherStop(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherPause(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherResume(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherStartPreview(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherStopPreview(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherSwitchCamera(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherToggleTorch(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherSnapshot(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherSetMICVolume(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherPlayBGM(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherPauseBGM(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherResumeBGM(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherStopBGM(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePusherSetBGMVolume(data: Map<String, Any?>?, callback: INativeView.ICallback)
    }
}
