package com.syvonix.lib.applet.client

import com.syvonix.lib.applet.interfaces.FinCallback

/**
 * The host's handler for calls that the main process makes into an applet process by name
 * (IFinAppCallback.callInAppletProcess); the host sets it on FinAppProcessClient.
 */
interface MainProcessCallHandler {
    /**
     * name picks the call. params may be null, and the answer, which may also be null, goes back
     * through callback.
     */
    fun onMainProcessCall(name: String, params: String?, callback: FinCallback<String?>)
}
