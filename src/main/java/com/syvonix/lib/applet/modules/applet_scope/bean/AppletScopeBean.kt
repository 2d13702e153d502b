package com.syvonix.lib.applet.modules.applet_scope.bean

import android.content.Context

/**
 * A permission scope a mini-program asks for (scope.camera, scope.record...), with the text the
 * user is shown and whether the user allowed it.
 */
data class AppletScopeBean(val scope: String, val title: String, var enable: Boolean = false) {

    companion object {
        /**
         * The only scope names a mini-program can ask for. Each text completes the dialog's "Allow
         * this mini-program to use ...?".
         */
        private val SCOPES = linkedMapOf(
            "scope.userInfo" to "your user info",
            "scope.userLocation" to "your location",
            "scope.userLocationBackground" to "your location in the background",
            "scope.record" to "the microphone",
            "scope.writePhotosAlbum" to "your photo album",
            "scope.camera" to "the camera",
            "scope.bluetooth" to "Bluetooth"
        )

        /** The scope of that name, not yet allowed; null for a name no mini-program can ask for. */
        @JvmStatic
        fun getBean(context: Context, scope: String): AppletScopeBean? =
            SCOPES[scope]?.let { AppletScopeBean(scope, it) }
    }
}
