package com.syvonix.lib.applet.model

/** A native view a page shows: its id, its type ("camera", "live-player", or a host type), its box and its own params. */
class ShowNativeViewParams(
    val nativeViewId: String = "",
    val type: String? = null,
    val style: NativeViewStyle? = null,
    val params: Map<String, Any?>? = null
)

/** A native view's box in dp. */
class NativeViewStyle(
    val width: Float? = null,
    val height: Float? = null,
    val top: Float? = null,
    val left: Float? = null
)

/** A task a page asks a native view to run: its name and data. */
class InvokeNativeViewTaskParams(
    val nativeViewId: String = "",
    val eventName: String? = null,
    val data: Map<String, Any?>? = null
)
