package com.syvonix.lib.applet.model

/**
 * The box and look of a page's input field (or of its placeholder): sizes in dp, colours as
 * "#rrggbb" or "#aarrggbb".
 */
class Style(
    val width: Float = 0f,
    val height: Float = 0f,
    val left: Float = 0f,
    val top: Float = 0f,
    val marginBottom: Float = 0f,
    val color: String = "#000000",
    val backgroundColor: String = "#00000000",
    val fontSize: Float = 16f,
    val textAlign: String? = null,
    val borderTopLeftRadius: Float? = null,
    val borderTopRightRadius: Float? = null,
    val borderBottomRightRadius: Float? = null,
    val borderBottomLeftRadius: Float? = null
)
