package com.syvonix.lib.applet.page.components.coverview.model

/** A cover's animation: which cover, how long in ms, and the style it ends with. */
class AnimateParams(
    val viewId: String? = null,
    val duration: Long = 300,
    val finalStyle: FinalStyle? = null
)

/** Where a cover's animation ends: rotation in degrees, opacity, scale, and left/top in dp. */
class FinalStyle(
    val rotate: Float? = null,
    val opacity: Float? = null,
    val scaleX: Float? = null,
    val scaleY: Float? = null,
    val left: Float? = null,
    val top: Float? = null
)

/** The cover a page removes. */
class RemoveParams(
    val viewId: String? = null
)
