package com.syvonix.lib.applet.modules.mediaviewer

import java.io.Serializable

/**
 * One item of the media viewer: type 1 is an image, 2 a video; url is a local path or a web
 * url, poster the video's cover, showMenu whether the item offers its menu.
 */
data class MediaViewerData @JvmOverloads constructor(
    val type: Int,
    val url: String,
    val poster: String? = null,
    val showMenu: Boolean = true
) : Serializable {

    /**
     * For Java callers: the generated overloads can't skip poster to set showMenu.
     */
    constructor(type: Int, url: String, showMenu: Boolean) : this(type, url, null, showMenu)

    /**
     * Only type 1 counts; the viewer plays every other type, unknown ones too, as a video.
     */
    val isImage: Boolean get() = type == TYPE_IMAGE

    companion object {
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
    }
}
