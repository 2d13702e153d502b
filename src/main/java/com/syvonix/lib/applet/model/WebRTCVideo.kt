package com.syvonix.lib.applet.model

import android.view.View

/** A WebRTC video a page shows: what the page asked for, and the surface the WebRTC SDK draws on. */
class WebRTCVideo(
    val params: Params,
    val surfaceView: View
) {
    /**
     * What the page asked for; position is null when the page gave no box.
     */
    class Params(val position: Position? = null)

    /** The video's box in dp. */
    class Position(
        val width: Double = 0.0,
        val height: Double = 0.0,
        val left: Double = 0.0,
        val top: Double = 0.0
    )
}
