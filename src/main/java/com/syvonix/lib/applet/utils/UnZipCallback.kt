package com.syvonix.lib.applet.utils

/** The steps of an unzip: started, done, or failed with why. */
interface UnZipCallback {
    fun onStarted()
    fun onSuccess()
    /**
     * info is null when the failing exception has no message.
     */
    fun onFailure(info: String?)
}
