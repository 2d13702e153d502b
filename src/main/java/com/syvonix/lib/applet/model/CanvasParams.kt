package com.syvonix.lib.applet.model

import com.syvonix.lib.applet.page.components.coverview.model.Position

/** A canvas a page inserts, updates or removes: its id and box in dp. */
class CanvasParams(
    val canvasId: String? = null,
    val position: Position = Position()
)
