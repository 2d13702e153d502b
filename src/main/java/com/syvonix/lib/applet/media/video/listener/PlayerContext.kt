package com.syvonix.lib.applet.media.video.listener

/**
 * One video player of a page, as its controls and cover loading know it: by its player id.
 */
interface PlayerContext {
    fun getPlayerId(): String
}
