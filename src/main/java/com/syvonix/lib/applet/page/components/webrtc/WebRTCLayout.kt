/*
 * Hosts WebRTC video surfaces on top of a page and answers the page's WebRTC requests. invokeEvent
 * rejects empty params, otherwise signs the request and hands it to AppEventHelper together with
 * finEventHandler, whose invoke routes each event name to a handler. Video insertion adds the
 * event's surface view sized from its position, and video updates rewrite that view's size and
 * margins in place. Every handler reports back through pageCore.invokeCallbackHandler with an ok
 * or fail string. A hierarchy listener keeps the layout visible only while it holds at least one
 * child.
 */
package com.syvonix.lib.applet.page.components.webrtc

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.api.apiFailString
import com.syvonix.lib.applet.api.apiOkString
import com.syvonix.lib.applet.extensions.display.dipFromFloat
import com.syvonix.lib.applet.display.NumberUtils
import com.syvonix.lib.applet.model.WebRTCVideo
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.sdk.event.handler.FinEventHandler
import com.syvonix.lib.applet.sdk.event.helper.AppEventHelper
import com.syvonix.lib.applet.event.sign.EventSigner
import org.json.JSONException

/**
 * Built only in code from an activity and a PageCore, so it lacks the standard XML constructors
 * that the ViewConstructor lint check asks for.
 */
@SuppressLint("ViewConstructor")
internal class WebRTCLayout(
    activity: FragmentActivity,
    private val pageCore: PageCore
) : FrameLayout(activity) {

    init {
        // Visibility follows the child count, so callers never toggle it themselves.
        setOnHierarchyChangeListener(object : OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                visibility = View.VISIBLE
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {
                // Runs after the removal, so a count of zero means the last surface just left and
                // the layout collapses to GONE.
                if (childCount < 1) {
                    visibility = View.GONE
                }
            }
        })
    }

    @Throws(JSONException::class)
    fun invokeEvent(event: String, params: String?, callbackId: String?) {
        // A null or empty params string fails at once, and nothing is sent to AppEventHelper.
        if (params.isNullOrEmpty()) {
            pageCore.invokeCallbackHandler(callbackId, apiFailString(event))
        } else {
            // The signature is computed from the same event, params and callbackId that are sent
            // with it.
            AppEventHelper.sendEvent(
                event,
                params,
                callbackId,
                finEventHandler,
                EventSigner.instance.signInvokeEvent(event, params, callbackId)
            )
        }
    }

    /**
     * publish and customInvoke keep the interface defaults, and only invoke is routed by event
     * name.
     */
    private val finEventHandler = object : FinEventHandler {
        override fun publish(event: String, callbackId: String?, data: Any?): Any? {
            return super.publish(event, callbackId, data)
        }

        override fun customInvoke(event: String, data: Any?): Any? {
            return super.customInvoke(event, data)
        }

        override fun invoke(event: String, callbackId: String?, data: Any?) {
            dispatchEvent(event, callbackId, data)
        }

        private fun dispatchEvent(event: String, callbackId: String?, data: Any?) {
            // An event name not listed here matches no branch, so it does nothing and sends no
            // callback.
            when (event) {
                "insertWebRTCAudio" -> {
                    insertAudio(event, callbackId, data)
                }

                "insertWebRTCVideo" -> {
                    insertVideo(event, callbackId, data)
                }

                "removeWebRTCAudio" -> {
                    removeAudio(event, callbackId, data)
                }
                "removeWebRTCVideo" -> {
                    removeVideo(event, callbackId, data)
                }

                "updateWebRTCAudio" -> {
                    updateAudio(event, callbackId, data)
                }

                "updateWebRTCVideo" -> {
                    updateVideo(event, callbackId, data)
                }
            }

        }

        private fun insertAudio(event: String, callbackId: String?, data: Any?) {
            if (data == null) {
                pageCore.invokeCallbackHandler(callbackId, apiFailString(event))
                return
            }

            pageCore.invokeCallbackHandler(callbackId, apiOkString(event))
        }

        private fun insertVideo(event: String, callbackId: String?, data: Any?) {
            if (data == null) {
                pageCore.invokeCallbackHandler(callbackId, apiFailString(event))
                return
            }
            // The cast expects this event's data to be a WebRTCVideo, and any other type throws
            // ClassCastException.
            val webRTCVideo = data as WebRTCVideo
            val webRTCPosition = webRTCVideo.params.position
            // With no position the surface fills the whole layout; otherwise width, height, left
            // and top are converted with dipFromFloat and used as size and margins.
            val layoutParams = if (webRTCPosition == null) {
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            } else {
                LayoutParams(
                    dipFromFloat(context, webRTCPosition.width.toFloat()),
                    dipFromFloat(context, webRTCPosition.height.toFloat())
                ).apply {
                    leftMargin = dipFromFloat(context, webRTCPosition.left.toFloat())
                    topMargin = dipFromFloat(context, webRTCPosition.top.toFloat())
                }
            }

            val surfaceView = webRTCVideo.surfaceView
            addView(surfaceView, layoutParams)
            pageCore.invokeCallbackHandler(callbackId, apiOkString(event))
        }

        private fun removeAudio(event: String, callbackId: String?, data: Any?) {
            if (data == null) {
                pageCore.invokeCallbackHandler(callbackId, apiFailString(event))
                return
            }

            pageCore.invokeCallbackHandler(callbackId, apiOkString(event))
        }

        private fun removeVideo(event: String, callbackId: String?, data: Any?) {
            if (data == null) {
                pageCore.invokeCallbackHandler(callbackId, apiFailString(event))
                return
            }
            pageCore.invokeCallbackHandler(callbackId, apiOkString(event))
        }

        private fun updateAudio(event: String, callbackId: String?, data: Any?) {
            if (data == null) {
                pageCore.invokeCallbackHandler(callbackId, apiFailString(event))
                return
            }

            pageCore.invokeCallbackHandler(callbackId, apiOkString(event))
        }

        private fun updateVideo(event: String, callbackId: String?, data: Any?) {
            if (data == null) {
                pageCore.invokeCallbackHandler(callbackId, apiFailString(event))
                return
            }
            val webRTCVideo = data as WebRTCVideo
            val webRTCPosition = webRTCVideo.params.position
            // With no position the view is left as it is, but the call still reports success.
            if (webRTCPosition != null) {
                val surfaceView = webRTCVideo.surfaceView
                // Assumes the surface already sits in a FrameLayout, as insertVideo arranges; a
                // view never added here has no params of this type.
                val layoutParams = surfaceView.layoutParams as LayoutParams

                var width = layoutParams.width
                var height = layoutParams.height
                var leftMargin = layoutParams.leftMargin
                var topMargin = layoutParams.topMargin

                var changed = false

                // Converted with NumberUtils.toPixels, so each comparison below checks the new
                // pixel value against the stored one; for example, a stored width of 300 and a
                // computed 300 leave changed false.
                val realWidth = NumberUtils.toPixels(webRTCPosition.width, context)
                val realHeight = NumberUtils.toPixels(webRTCPosition.height, context)
                val realLeft = NumberUtils.toPixels(webRTCPosition.left, context)
                val realTop = NumberUtils.toPixels(webRTCPosition.top, context)

                if (realWidth != width) {
                    width = realWidth
                    changed = true
                }
                if (realHeight != height) {
                    height = realHeight
                    changed = true
                }
                if (realLeft != leftMargin) {
                    leftMargin = realLeft
                    changed = true
                }
                if (realTop != topMargin) {
                    topMargin = realTop
                    changed = true
                }
                // The same params object is written back every time, so the values are stored even
                // when no re-layout is requested.
                layoutParams.width = width
                layoutParams.height = height
                layoutParams.leftMargin = leftMargin
                layoutParams.topMargin = topMargin
                // Only re-layout when the position or size actually changed
                if (changed) {
                    surfaceView.requestLayout()
                }
            }
            pageCore.invokeCallbackHandler(callbackId, apiOkString(event))
        }
    }
}
