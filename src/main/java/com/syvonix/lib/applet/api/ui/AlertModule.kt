/*
 * Handles the single "alertBeforeUnload" call by finding the page for the given webviewId in the
 * home activity's applet container and either setting its opener URL to the request's message or
 * clearing it. The context must be a FinAppHomeActivity, because it is cast without a check.
 */
package com.syvonix.lib.applet.api.ui

import android.content.Context
import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.display.NumberUtils
import org.json.JSONObject

class AlertModule(context: Context) : BaseApi(context) {
    override fun apis(): Array<String> {
        return arrayOf(
            "alertBeforeUnload"
        )
    }

    override fun invoke(event: String?, param: JSONObject?, callback: ICallback?) {
        FinAppTrace.d(TAG, "invoke event=$event param=$param")
        when (event) {
            "alertBeforeUnload" -> {
                // param?.optInt is null only when param itself is null, because a missing
                // "webviewId" key already gives 0 from optInt.
                val webviewId = NumberUtils.orZero(param?.optInt("webviewId"))
                // A null param or a missing "enable" key counts as false, so the opener URL is
                // cleared.
                val enable = param?.optBoolean("enable") == true
                val activity = context as FinAppHomeActivity
                activity.finAppletContainer.invokeOnPage(webviewId) {
                    if (enable) {
                        // A missing "message" key gives an empty string from optString, and the
                        // elvis operator covers a null param.
                        it.setOpenerUrl(param?.optString("message") ?: "")
                    } else {
                        it.clearOpenerUrl()
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "AlertModule"
    }
}
