package com.syvonix.lib.applet.page.components.keyboard

/** A view that goes with the soft keyboard: shown above it at bottomMargin px, hidden with it. */
interface IKeyboardExtension {

    fun onKeyboardShow(bottomMargin: Int)

    fun onKeyboardHide()
}
