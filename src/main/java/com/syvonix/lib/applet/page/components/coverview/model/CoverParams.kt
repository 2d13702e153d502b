package com.syvonix.lib.applet.page.components.coverview.model

/**
 * What the page's JS gives for a cover view or cover image (insert/update): its id, the cover it
 * sits in, whether it is fixed (not scrolled with the page), its box, style, text and image, and
 * its stacking order. An update carries only what changes: [update] keeps the other values.
 */
class CoverParams(
    var viewId: String? = null,
    var parentId: String? = null,
    var fixed: Boolean? = null,
    var position: Position? = null,
    var style: Style? = null,
    var label: Label? = null,
    var iconPath: String? = null,
    var zIndex: Double? = null,
    var inKeyboardAccessory: Boolean? = null
) {

    /** Takes over every value that other gives; the others stay. */
    fun update(other: CoverParams) {
        if (other === this) return
        other.viewId?.let { viewId = it }
        other.parentId?.let { parentId = it }
        other.fixed?.let { fixed = it }
        other.position?.let { position = it }
        other.style?.let { style = it }
        other.label?.let { label = it }
        other.iconPath?.let { iconPath = it }
        other.zIndex?.let { zIndex = it }
        other.inKeyboardAccessory?.let { inKeyboardAccessory = it }
    }
}

/** The box of a cover in dp, relative to the page (or to the cover it sits in). */
class Position(
    var left: Double? = null,
    var top: Double? = null,
    var width: Double? = null,
    var height: Double? = null
)

/** Background and border (colours as "#rrggbb" or "#aarrggbb", sizes in dp), padding (top, right, bottom, left) and transform. */
class Style(
    var bgColor: String? = null,
    var borderColor: String? = null,
    var borderWidth: Double? = null,
    var borderRadius: Double? = null,
    var padding: List<Int>? = null,
    var scaleX: Double? = null,
    var scaleY: Double? = null,
    var rotate: Double? = null,
    var opacity: Double? = null
)

/** The text of a cover view and how it is set. */
class Label(
    var content: String? = null,
    var color: String? = null,
    var fontSize: Double? = null,
    var fontWeight: String? = null,
    var textAlign: String? = null,
    var lineHeight: Double? = null,
    var letterSpacing: Double? = null,
    var whiteSpace: String? = null,
    var lineBreak: String? = null
)
