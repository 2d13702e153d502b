/*
 * Dispatches "buttonOpenTypeEvent" on the request's "method" field rather than on the event name.
 * Phone number, avatar, app launch, feedback and contact go to the server API through apiListener.
 * Share runs the forward menu locally instead. callbackDelegate wraps the caller's ICallback so
 * that server replies are posted to the main handler before they reach the caller. Unknown methods
 * fall through without calling back.
 */
package com.syvonix.lib.applet.api.ui

import android.content.Context
import com.syvonix.lib.applet.api.ApiListener
import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.ipc.ApiCallback
import com.syvonix.lib.applet.ipc.IApiCallback
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.page.view.moremenu.MoreMenuHelper
import com.syvonix.lib.applet.display.MainHandler
import org.json.JSONObject

class ButtonModule(context: Context, val apiListener: ApiListener) : BaseApi(context) {

    override fun apis(): Array<String> {
        return arrayOf(
            "buttonOpenTypeEvent"
        )
    }

    override fun invoke(event: String?, param: JSONObject?, callback: ICallback?) {
        FinAppTrace.d(TAG, "invoke event=$event param=$param")
        // Returns without calling back, so the caller gets no reply for a null event or param.
        if (event == null || param == null) {
            return
        }

        val method = param.optString("method")
        when (method) {
            "getPhoneNumber" -> {
                // The lambda receives the server-side API object, and the reply arrives later
                // through the delegate.
                apiListener.invokeAidlServerApi(method) {
                    it.getPhoneNumber(callbackDelegate(method, callback))
                }
            }
            "chooseAvatar" -> {
                apiListener.invokeAidlServerApi(method) {
                    it.chooseAvatar(callbackDelegate(method, callback))
                }
            }
            "launchApp" -> {
                val params = param.optJSONObject("params")
                // Null when "params" is missing, and an empty string when only "appParameter" is
                // missing.
                val appParameter = params?.optString("appParameter")
                apiListener.invokeAidlServerApi(method) {
                    // The boolean from launchApp alone decides between an empty success object and
                    // onFail.
                    if (it.launchApp(appParameter)) {
                        callback?.onSuccess(JSONObject())
                    } else {
                        callback?.onFail()
                    }
                }
            }
            "feedback" -> {
                apiListener.invokeAidlServerApi(method) {
                    // Fields gathered on the feedback page go to the server's feedback call, and
                    // the caller's callback is not used on this path.
                    MoreMenuHelper.goToFeedbackPage(context as FinAppHomeActivity) { fields ->
                        it.feedback(fields)
                    }
                }
            }
            "share" -> {
                // Share does not go through apiListener and never calls back.
                MoreMenuHelper.invokeForwardMenuAction(context as FinAppHomeActivity,
                        shareType = "button")
            }
            "contact" -> {
                // A fresh object stands in for a missing "params" so the defaults below can still
                // be written into it.
                val params = param.optJSONObject("params") ?: JSONObject()

                val activity = context as FinAppHomeActivity
                val finAppInfo = activity.mFinAppInfo
                var sendMessageTitle = params.optString("sendMessageTitle")
                if (sendMessageTitle.isNullOrEmpty()) {
                    // The default is written back into params so the server receives it.
                    sendMessageTitle = finAppInfo.appTitle
                    params.put("sendMessageTitle", sendMessageTitle)
                }
                var sendMessagePath = params.optString("sendMessagePath")
                if (sendMessagePath.isNullOrEmpty()) {
                    // Fall back to the current page path, cut at the '.'
                    val page = activity.currentPage
                    var path = page?.pagePath
                    if (path != null) {
                        // The path is cut at the first dot, so "pages/index/index.html" becomes
                        // "pages/index/index". A path with no dot is kept whole, and a missing
                        // page gives "".
                        var index = path.indexOf('.')
                        if (index < 0) {
                            index = path.length
                        }
                        path = path.substring(0, index)
                    }
                    sendMessagePath = path ?: ""
                    params.put("sendMessagePath", sendMessagePath)
                }

                apiListener.invokeAidlServerApi(method) {
                    // params is sent as a string that already includes any filled-in defaults.
                    if (it.contact(params.toString())) {
                        callback?.onSuccess(JSONObject())
                    } else {
                        callback?.onFail()
                    }
                }
            }
        }
    }

    /**
     * The three server outcomes are each posted through MainHandler's handler, so the caller's
     * callback runs there and not on the binder thread.
     */
    private fun callbackDelegate(method: String, callback: ICallback?): IApiCallback {
        return object : ApiCallback.Stub() {
            override fun onFailure(code: Int, message: String?) {
                MainHandler.getHandler().post {
                    callback?.onFail()
                }
            }

            override fun onSuccess(result: String?) {
                MainHandler.getHandler().post {
                    // A null result counts as a failure, not an empty success.
                    if (result == null) {
                        callback?.onFail()
                    } else {
                        if (callback != null) {
                            // The result must parse as a JSON object, and it is wrapped under
                            // "data": {"a":1} becomes {"data":{"a":1}}.
                            val data = JSONObject()
                            data.put("data", JSONObject(result))
                            val res = data.toString()
                            FinAppTrace.d(TAG, "$method result=$res thread=${Thread.currentThread().name}")
                            callback.onSuccess(data)
                        }
                    }
                }
            }

            override fun onCancel() {
                MainHandler.getHandler().post {
                    callback?.onCancel()
                }
            }
        }
    }


    companion object {
        private const val TAG = "ButtonModule"
    }
}
