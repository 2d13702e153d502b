/*
 * Hosts a live-player component supplied by the host app. onCreateView loads the ILivePlayer class
 * registered under "live-player", asks it for a view and an event handler, and keeps both in
 * fields. Later updates, destroy calls and named tasks from the applet are forwarded to those
 * objects, and they do nothing while the objects are still null. Player notifications travel the
 * other way through LivePlayerCallback, which sends each one as an event on the channel given at
 * creation.
 */
package com.syvonix.lib.applet.media.view

import android.content.Context
import android.view.View

import com.syvonix.lib.applet.interfaces.ILivePlayer
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.model.InvokeNativeViewTaskParams
import com.syvonix.lib.applet.model.LivePlayerParams
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon

class LivePlayerNativeView : INativeView {

    /**
     * Set only in onCreateView by reflection, and null when no class is registered, which makes
     * update and destroy no-ops.
     */
    private var livePlayer: ILivePlayer? = null
    /**
     * Null until onCreateView runs, and while it is null every task in onInvokeNativeViewTask is
     * dropped without calling back.
     */
    private var eventHandler: ILivePlayer.EventHandler? = null

    override fun onCreateView(
        context: Context,
        params: ShowNativeViewParams,
        eventChannel: INativeView.EventChannel
    ): View {
        // The host app registers the implementing class name under the component's key
        val providers = (context as FinAppHomeActivity).finAppletContainer.nativeViewClasses
        // Class.forName throws if the registered name cannot be found, and the cast throws if the
        // class does not implement ILivePlayer; neither exception is caught here.
        providers?.get("live-player")?.also {
            livePlayer = Class.forName(it).newInstance() as ILivePlayer
        }
        if (livePlayer != null) {
            // params.params goes through a JSON round trip to become a typed LivePlayerParams.
            val view = livePlayer!!.onCreateLivePlayer(
                context,
                gSon.fromJson(gSon.toJson(params.params), LivePlayerParams::class.java),
                params,
                LivePlayerCallback(eventChannel)
            )
            // A null view from the player falls through to the placeholder below instead of being
            // returned.
            if (view != null) {
                eventHandler = livePlayer?.onCreateEventHandler(context, params.nativeViewId, view)
                return view
            }
        }
        // The placeholder still gets an event handler from livePlayer when one exists, so tasks
        // can reach the player even without its own view.
        val view = View(context)
        eventHandler = livePlayer?.onCreateEventHandler(context, params.nativeViewId, view)
        return view
    }

    override fun onDestroyView(context: Context, nativeViewId: String, view: View) {
        livePlayer?.onDestroyLivePlayer(context, nativeViewId, view)
    }

    override fun onInvokeNativeViewTask(
        context: Context,
        invokeNativeViewTaskParams: InvokeNativeViewTaskParams,
        nativeView: View,
        callback: INativeView.ICallback
    ) {
        // Names are matched exactly and their casing is mixed, such as "liveplayerPause" next to
        // "livePlayerPlay", so a name with different casing is ignored.
        when (invokeNativeViewTaskParams.eventName) {
            "livePlayerExitPictureInPicture" -> eventHandler?.livePlayerExitPictureInPicture(
                invokeNativeViewTaskParams.data,
                callback
            )
            "liveplayerPause" -> eventHandler?.liveplayerPause(invokeNativeViewTaskParams.data, callback)
            "liveplayerSnapshot" -> eventHandler?.liveplayerSnapshot(invokeNativeViewTaskParams.data, callback)
            "liveplayerStop" -> eventHandler?.liveplayerStop(invokeNativeViewTaskParams.data, callback)
            "livePlayerExitFullScreen" -> eventHandler?.livePlayerExitFullScreen(
                invokeNativeViewTaskParams.data,
                callback
            )
            "liveplayerResume" -> eventHandler?.liveplayerResume(invokeNativeViewTaskParams.data, callback)
            "livePlayerMute" -> eventHandler?.livePlayerMute(invokeNativeViewTaskParams.data, callback)
            "livePlayerPlay" -> eventHandler?.livePlayerPlay(invokeNativeViewTaskParams.data, callback)
            "liveplayerRequestFullScreen" -> eventHandler?.liveplayerRequestFullScreen(
                invokeNativeViewTaskParams.data,
                callback
            )
        }
    }

    override fun onUpdateView(context: Context, params: ShowNativeViewParams, view: View) {
        // Empty or missing params become null rather than an empty LivePlayerParams.
        livePlayer?.onUpdateLivePlayer(
            context,
            if (params.params.isNullOrEmpty()) null else gSon.fromJson(
                gSon.toJson(params.params),
                LivePlayerParams::class.java
            ),
            params,
            view
        )
    }

    /**
     * Maps each player notification to a live_player_ event name, and the two picture-in-picture
     * notifications send an empty map.
     */
    private class LivePlayerCallback(private val eventChannel: INativeView.EventChannel) :
        ILivePlayer.Callback {
        override fun onStateChange(params: Map<String, Any?>) {
            eventChannel.send("live_player_statechange", params)
        }

        override fun onNetStatus(params: Map<String, Any?>) {
            eventChannel.send("live_player_netstatus", params)
        }

        override fun onAudioVolumeNotify(params: Map<String, Any?>) {
            eventChannel.send("live_player_audiovolumenotify", params)
        }

        override fun onFullScreenChange(params: Map<String, Any?>) {
            eventChannel.send("live_player_fullscreenchange", params)
        }

        override fun onEnterPictureInPicture() {
            eventChannel.send("live_player_enterpictureinpicture", emptyMap())
        }

        override fun onLeavePictureInPicture() {
            eventChannel.send("live_player_leavepictureinpicture", emptyMap())
        }
    }
}
