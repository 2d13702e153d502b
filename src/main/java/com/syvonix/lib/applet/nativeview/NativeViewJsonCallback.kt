/*
 * Adapts a native view's map-based result callback to ICallback, turning each success or failure
 * map into a JSONObject before passing it on.
 */
package com.syvonix.lib.applet.nativeview

import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.interfaces.INativeView
import org.json.JSONObject

class NativeViewJsonCallback(private val callback: ICallback) : INativeView.ICallback {

    override fun onSuccess(data: Map<String, Any?>) {
        callback.onSuccess(JSONObject(data))
    }

    override fun onFail(data: Map<String, Any?>) {
        callback.onFail(JSONObject(data))
    }
}
