package com.syvonix.lib.applet.interfaces

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.model.LivePlayerParams
import com.syvonix.lib.applet.model.ShowNativeViewParams

/**
 * The "live-player" native component, implemented by the host app (a live streaming SDK of its
 * choice) and registered by class name; LivePlayerNativeView makes it with its no-arg constructor.
 */
interface ILivePlayer {

    /** The view that plays the stream, or null for a blank placeholder. */
    fun onCreateLivePlayer(
        context: Context,
        params: LivePlayerParams?,
        showNativeViewParams: ShowNativeViewParams,
        callback: Callback
    ): View?

    /** Null params mean nothing changed. */
    fun onUpdateLivePlayer(
        context: Context,
        params: LivePlayerParams?,
        showNativeViewParams: ShowNativeViewParams,
        view: View
    )

    /**
     * view is the one shown for nativeViewId, which may be the blank placeholder.
     */
    fun onDestroyLivePlayer(context: Context, nativeViewId: String, view: View)

    /**
     * The return value may be null, which leaves no handler for the player's tasks.
     */
    fun onCreateEventHandler(context: Context, nativeViewId: String, view: View): EventHandler?

    /** The player's events, sent on to the page. */
    interface Callback {
        fun onStateChange(params: Map<String, Any?>)
        fun onNetStatus(params: Map<String, Any?>)
        fun onAudioVolumeNotify(params: Map<String, Any?>)
        fun onFullScreenChange(params: Map<String, Any?>)
        // Entering and leaving picture-in-picture carry no data.
        fun onEnterPictureInPicture()
        fun onLeavePictureInPicture()
    }

    /** The page's tasks for the player; each answers through callback. */
    interface EventHandler {
        /**
         * Host classes override these by name, so the mixed casing (livePlayer, liveplayer) must
         * stay as it is.
         */
        fun livePlayerPlay(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun liveplayerStop(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun liveplayerPause(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun liveplayerResume(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePlayerMute(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun liveplayerSnapshot(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun liveplayerRequestFullScreen(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePlayerExitFullScreen(data: Map<String, Any?>?, callback: INativeView.ICallback)
        fun livePlayerExitPictureInPicture(data: Map<String, Any?>?, callback: INativeView.ICallback)
    }
}
