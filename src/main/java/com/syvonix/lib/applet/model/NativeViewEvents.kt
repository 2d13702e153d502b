package com.syvonix.lib.applet.model

/** The native view a page hides. */
class HideNativeViewParams(
    val nativeViewId: String = ""
)

/** An event a native view sends to its page, with its detail. */
class NativeViewEvent(
    val eventName: String,
    val nativeViewId: String,
    val detail: Map<String, Any?>
)
