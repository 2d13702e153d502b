package com.syvonix.lib.applet.page.view.moremenu

import com.syvonix.lib.applet.main.FinAppHomeActivity
import org.json.JSONObject

/** The actions of the page's "more" menu, also taken by buttons of the applet (open-type). */
object MoreMenuHelper {

    /**
     * Asks the service for the share content of a page: "onShareAppMessage" with where the request
     * came from ("menu" or "button"); the service answers through the shareAppMessage API. The
     * page defaults to the current one.
     */
    @JvmStatic
    @JvmOverloads
    fun invokeForwardMenuAction(
        activity: FinAppHomeActivity,
        webViewId: Int? = null,
        pagePath: String? = null,
        webViewUrl: String? = null,
        shareType: String = "menu"
    ) {
        val page = activity.currentPage
        // Takes the given id, else the current page's, else 0 when there is no current page; the
        // same id addresses the service notification.
        val id = webViewId ?: page?.webViewId ?: 0
        val params = JSONObject().put("from", shareType).put("webViewId", id)
        (pagePath ?: page?.pagePath)?.let { params.put("path", it) }
        webViewUrl?.let { params.put("webViewUrl", it) }
        activity.notifyServiceSubscribeHandler("onShareAppMessage", params.toString(), id)
    }

    /** Hands the fields of the host's feedback page (the applet and its current page) to open. */
    @JvmStatic
    fun goToFeedbackPage(activity: FinAppHomeActivity, open: (Map<String, String>) -> Unit) {
        val info = activity.mFinAppInfo
        // Missing fields become empty strings, so the map always holds all six keys with non-null
        // values.
        open(
            mapOf(
                "appId" to info.appId.orEmpty(),
                "appTitle" to info.appTitle.orEmpty(),
                "appAvatar" to info.appAvatar.orEmpty(),
                "appVersion" to info.appVersion.orEmpty(),
                "userId" to info.userId.orEmpty(),
                "pagePath" to activity.currentPage?.pagePath.orEmpty()
            )
        )
    }
}
