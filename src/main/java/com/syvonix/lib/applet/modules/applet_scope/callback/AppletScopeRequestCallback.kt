package com.syvonix.lib.applet.modules.applet_scope.callback

/** The user's answer to a scope request. */
interface AppletScopeRequestCallback {
    /**
     * Called once per request: true when the scope is granted.
     */
    fun allow(allow: Boolean)
}
