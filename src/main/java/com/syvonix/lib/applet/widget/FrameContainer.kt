package com.syvonix.lib.applet.widget

import android.content.Context
import android.widget.FrameLayout

/** The frame that a page's native layers (camera, canvas, native views) are made of. */
open class FrameContainer(context: Context) : FrameLayout(context)
