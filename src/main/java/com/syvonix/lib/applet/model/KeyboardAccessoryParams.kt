package com.syvonix.lib.applet.model

/** A keyboard accessory the page's JS asks for: its id, the input it goes with, and its style. */
data class KeyboardAccessoryParams(
    val id: String? = null,
    val inputId: Long = 0L,
    val style: KeyboardAccessoryStyle? = null
)

/** The accessory's height in dp. */
data class KeyboardAccessoryStyle(
    val height: Double? = null
)
