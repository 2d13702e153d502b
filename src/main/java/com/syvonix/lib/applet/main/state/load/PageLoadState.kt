/*
 * Drives the page-loading step of an applet launch once the page reports loaded: it hides the
 * navigation bar, loading and failure layouts, then branches on isHotStart. A cold start records
 * the start parameters, builds a launch JSON (path, query, referrerInfo) and hands it to
 * appletLoader.loadApplet. A hot start compares the incoming start parameters with the last
 * recorded ones. It either only reports a hot start without reloading, or records them and pushes
 * the built JSON to the service as an onServiceReadyDone event. buildLaunchParams also fires the
 * appLaunch or reLaunch service call, or loads the home page when no page URL is given.
 */
package com.syvonix.lib.applet.main.state.load

import android.view.View
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.display.JsonUtils
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.URLEncoder

internal class PageLoadState(
        activity: FinAppHomeActivity,
        private val isHotStart: Boolean
) : FinAppletLoadState(activity) {

    companion object {
        const val TAG = "PageLoadState"
    }

    override fun onPageLoad() {
        super.onPageLoad()

        startLoad()
    }

    private fun startLoad() {
        hideNavigationBar()
        hideLoadingLayout()
        hideFailureLayout()

        val startParams = appInfo.startParams
        if (isHotStart) {
            loadPageOnHotStart(startParams)
        } else {
            loadPageOnColdStart(startParams)
        }
    }

    private fun hideFailureLayout() {
        loadLayout.failureLayout.visibility = View.GONE
    }

    private fun hideLoadingLayout() {
        loadLayout.loadingLayout.visibility = View.GONE
    }

    private fun hideNavigationBar() {
        navigationBar.visibility = View.GONE
    }

    private fun loadPageOnColdStart(params: FinAppInfo.StartParams?) {
        // Recorded before loading so that a later hot start has saved parameters to compare its
        // own against.
        AppletRuntime.current.setLastStartParams(params?.deepCopy())

        val launchParams: JsonElement? =
                if (params == null) {
                    // With no start params the home page loads directly, and loadApplet receives a
                    // null launch string.
                    launchHomePage(null, isStartApplet = true)
                    null
                } else {
                    buildLaunchParams(params.pageURL, params.launchParams, params.referrerInfo, false)
                }

        appletLoader.loadApplet(launchParams?.toString(), false)
    }

    private fun loadPageOnHotStart(startParams: FinAppInfo.StartParams?) {
        val pageURL = startParams?.pageURL
        val launchParams = startParams?.launchParams
        val referrerInfo = startParams?.referrerInfo
        // Deferred as a lambda so the early-return paths below neither record the params nor
        // notify the service; it only notifies when the built object holds at least one of path,
        // query or referrerInfo.
        val subscribeEvent = {
            AppletRuntime.current.setLastStartParams(startParams?.deepCopy())
            val subscribeLaunchParams = buildLaunchParams(pageURL, launchParams, referrerInfo, true)
            if (subscribeLaunchParams.entrySet().size > 0) {
                appletLoader.notifyServiceSubscribeHandler("onServiceReadyDone", subscribeLaunchParams.toString(), 0)
            }
        }
        val pageView = appletRuntime.pageHost?.pageView
        // With no page view yet there is nothing to compare against, so the new params are always
        // forwarded.
        if (pageView == null) {
            subscribeEvent()
            return
        }

        if (startParams == null) {
            reportHotStart(null)
            return
        }

        val isPageURLEmpty = pageURL.isNullOrBlank()
        val isLaunchParamsEmpty = launchParams.isNullOrBlank()
        // Only when URL, launch params and referrerInfo are all empty is the launch treated as a
        // plain resume.
        if (isPageURLEmpty && isLaunchParamsEmpty && JsonUtils.isEmpty(referrerInfo)) {
            reportHotStart(null)
            return
        }

        // 启动参数未变化且页面相同时，不再重新加载页面
        if (startParams == AppletRuntime.current.lastStartParams) {
            FinAppTrace.d(TAG, "startParams have not changed!")
            // Equal params with no page URL count as unchanged, so only a hot start is reported.
            if (pageURL.isNullOrBlank()) {
                FinAppTrace.d(TAG, "startParams have not changed and page paths are null or blank!")
                reportHotStart(pageURL)
                return
            } else {
                val pagePath = pageView.getPagePath()
                // Both sides have any .html suffix stripped, so a page at "pages/a.html" matches a
                // URL of "pages/a".
                if (pagePath?.removeSuffix(".html") == pageURL.removeSuffix(".html")) {
                    FinAppTrace.d(TAG, "startParams have not changed and page paths are same!")
                    reportHotStart(pageURL)
                    return
                }
            }
        }
        // Reached when the params differ from the last recorded ones, or when the current page is
        // not pageURL.
        subscribeEvent()
    }

    /**
     * Clears the page-loading flag, then reports either hot_start with the path (an empty string
     * when null) or, if the current page core carries an error, that error instead.
     */
    private fun reportHotStart(path: String?) {
        pageHost?.isPageLoading = false
        val currentPageCore = appletRuntime.pageHost?.pageView?.currentPageCore
        val error = currentPageCore?.error
        if (error == null) {
            launchReporter.report("hot_start", path ?: "")
        } else {
            currentPageCore?.let {
                launchReporter.reportError(it, error)
            }
        }
    }

    /**
     * Example: pageUrl "/pages/a" with launchParams "x=1&y=" gives root path "pages/a", service
     * url "pages/a.html?x%3D1%26y%3D" and query {"x":"1"}, because "y=" has no value and is
     * dropped.
     */
    private fun buildLaunchParams(
            pageUrl: String?,
            launchParams: String?,
            referrerInfo: JsonElement?,
            hotStart: Boolean
    ): JsonObject {
        val root = JsonObject()
        if (pageUrl.isNullOrBlank()) {
            // A blank URL loads the home page instead, and the returned object then has no path.
            launchHomePage(launchParams, isStartApplet = true)
        } else {
            var path: String = pageUrl
            if (path.startsWith("/")) {
                path = path.substring(1)
            }
            val isHtml = path.endsWith(".html")
            if (!isHtml) {
                path += ".html"
            }
            root.addProperty("path", path.removeSuffix(".html"))
            val pageObj = JsonObject()
            pageObj.addProperty("url", path + if (launchParams == null) "" else ("?" + URLEncoder.encode(launchParams)))
            if (hotStart) {
                // A hot start asks the service to reLaunch; a cold start uses appLaunch.
                launchService("reLaunch", pageObj.toString(), null)
            } else {
                launchService("appLaunch", pageObj.toString(), null)
            }
            appConfig.showBackToHomePage = !appConfig.isRootPath(path) /* 非首页 */
        }

        launchParams?.let {
            if (it.isNotBlank()) {
                val launchParamsObj = JsonObject()
                val pairs = it.split("&".toRegex())
                for (pair in pairs) {
                    val idx = pair.indexOf("=")
                    // Keeps only pairs with a non-empty key and value: '=' must sit after the
                    // first character and before the last, and a pair with no '=' gives -1 and is
                    // skipped.
                    if (idx in 1..(pair.length - 2)) {
                        launchParamsObj.addProperty(pair.substring(0, idx), pair.substring(idx + 1))
                    }
                }
                root.add("query", launchParamsObj)
            }
        }

        if (referrerInfo != null) {
            root.add("referrerInfo", referrerInfo)
        }
        return root
    }

    private fun launchService(event: String, params: String, callback: ICallback?) {
        appletRuntime.launch(event, params, true, callback)
    }

    /**
     * Does nothing when pageHost is null; launch params are URL-encoded and prefixed with '?', or
     * an empty string is passed.
     */
    private fun launchHomePage(launchParams: String?, isStartApplet: Boolean) {
        pageHost?.run {
            loadHomePage(isStartApplet,
                    appletLoader,
                    if (launchParams == null) "" else ("?" + URLEncoder.encode(launchParams))
            )
        }
    }
}
