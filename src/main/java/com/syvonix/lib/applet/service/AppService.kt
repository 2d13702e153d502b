/*
 * Hosts a hidden WebView that runs an applet's service JavaScript and serves as the native side of
 * its bridge. JS calls arrive through invoke, publish and webPublish and are routed to the
 * ApisManager or the OnEventListener, while replies go back as javascript: URLs that call
 * ServiceJSBridge or FinChatJSBridge handlers. The page is loaded by loadService, or by
 * preLoadService, which first writes a minimal service.html; window globals and launch options are
 * injected again on every page start, progress step and finish. startParams and serviceReady are
 * the shared state: the first is replayed into each injection, and the second lets the ready event
 * count only once.
 */
package com.syvonix.lib.applet.service

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.annotation.ColorInt

import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.debug.remote.RemoteDebugManager
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.interfaces.IBridge
import com.syvonix.lib.applet.interfaces.OnEventListener
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.FinAppletContainer
import com.syvonix.lib.applet.model.Event
import com.syvonix.lib.applet.modules.applet_debug.AppletDebugManager
import com.syvonix.lib.applet.display.JsonUtils
import com.syvonix.lib.applet.modules.ext.doAsync
import com.syvonix.lib.applet.modules.ext.orDefaultWith
import com.syvonix.lib.applet.modules.packages.IPackageManager
import com.syvonix.lib.applet.rest.model.Package
import com.syvonix.lib.applet.page.service.ServiceWebView
import com.syvonix.lib.applet.utils.AppletStoreUtils
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.FinFileResourceUtil
import com.syvonix.xlog.XLogger
import com.google.gson.JsonObject

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * A LinearLayout only so it can hold the service WebView at full size; it is built in code from
 * its activity, listener and API manager rather than inflated.
 */
@SuppressLint("ViewConstructor")
class AppService(private val activity: FinAppHomeActivity, private val mEventListener: OnEventListener, private val mApisManager: ApisManager) : LinearLayout(activity), IBridge {

    companion object {
        private const val TAG = "AppService"

        /**
         * Traces whatever value the injected globals script returns.
         */
        private object ReceiveValueLogger : ValueCallback<String> {
            override fun onReceiveValue(value: String?) {
                FinAppTrace.d(TAG, "onReceiveValue : $value")
            }
        }

        /**
         * Swallows the result of the debug-flag script.
         */
        private object EmptyValueCallback : ValueCallback<String>{
            override fun onReceiveValue(value: String?) {
            }
        }
    }

    /**
     * First touched in the init block below, so the WebView exists before any client or handler is
     * attached to it.
     */
    private val mServiceWebView by lazy {
        ServiceWebView(activity)
    }

    /**
     * Read through the activity on every access, so it follows whichever container the activity
     * holds at that moment; the config and info getters below do the same.
     */
    private val finAppletContainer: FinAppletContainer
        get() = activity.finAppletContainer
    private val mAppConfig: AppConfig
        get() = finAppletContainer.getAppConfig()
    private val mAppInfo: FinAppInfo
        get() = finAppletContainer.getAppInfo()
    /**
     * A new AppletDebugManager is built on every read; the only read is in injectJsIntoWindow, and
     * only when the global debug flag is not true.
     */
    private val mAppletDebugManager: AppletDebugManager
        get() = AppletDebugManager(context, mAppInfo.appId)
    private val mFinAppConfig: FinAppConfig
        get() = AppletRuntime.getFinAppConfig()

    /**
     * Last options given to injectLaunchParams, where null means an empty _launchOption object;
     * kept so that every injectJsIntoWindow call writes them again after a reload.
     */
    private var startParams: FinAppInfo.StartParams? = null
    /**
     * Set by the first custom_event_serviceReady and checked by onEventServiceReady to drop
     * repeats; isServiceReady lets callers reset it.
     */
    private var serviceReady = false
    var isServiceReady: Boolean
        get() = serviceReady
        set(value) {
            serviceReady = value
        }

    init {
        mServiceWebView.run {
            clearHistory()
            clearFormData()
            clearCache(true)
            // viewId is written without quotes, so the page stores its string form as the title,
            // which onReceivedTitle compares against viewId.toString().
            evaluateJavascript("document.title = $viewId", null)
        }
        // Registers this object as the WebView's JS handler, so bridge calls from the page reach
        // the IBridge overrides here.
        mServiceWebView.setJsHandler(this)
        // Injected once up front; the page callbacks below repeat it because a newly loaded
        // document starts without these window globals.
        injectJsIntoWindow(mServiceWebView)
        mServiceWebView.webChromeClient = object : WebChromeClient() {
            // When the message is null, its level is null as well, so the ERROR branch only runs
            // with a real message and the !! there cannot fail.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                val level = consoleMessage?.messageLevel()
                if (level == ConsoleMessage.MessageLevel.ERROR) {
                    FinAppTrace.d(TAG, "onConsoleMessage ${consoleMessage!!.lineNumber()}, $level, ${consoleMessage.message()}, ${consoleMessage.sourceId()}")
                }
                return super.onConsoleMessage(consoleMessage)
            }

            // Runs on every progress step, so the globals and _launchOption are rewritten many
            // times during a single load.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                injectJsIntoWindow(view)
                mEventListener.onServiceLoading()
                FinAppTrace.d(TAG, "onProgressChanged $newProgress")
            }

            // Forces the title back to the view id: with viewId 3 and a page title of 'Home', this
            // runs document.title = 3.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                val targetTitle = mServiceWebView.viewId.toString()
                if (title != targetTitle) {
                    view?.evaluateJavascript("document.title = $targetTitle", null)
                }
            }
        }
        mServiceWebView.webViewClient = object : WebViewClient() {

            // Only when the package manager has subpackages enabled are pageframe.js and the
            // package scripts for the start page added, after the page has finished.
            override fun onPageFinished(view: WebView?, url: String?) {
                mEventListener.onServiceLoading()
                injectJsIntoWindow(view)
                FinAppTrace.d(TAG, "onPageFinished")
                if (AppletRuntime.getPackageManager().isSubpackageEnabled()) {
                    injectPageFrameAndPackageJs()
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                mEventListener.onServiceLoading()
                injectJsIntoWindow(view)
                FinAppTrace.d(TAG, "onPageStarted")
            }

            // Only traces; the URL, code and description are logged on API 23 and above.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        FinAppTrace.d(TAG, "onReceivedError ${request?.url}, ${error?.errorCode}, ${error?.description}")
                    }
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    FinAppTrace.d(TAG, "onReceivedHttpError ${request?.url}, ${errorResponse?.statusCode}, ${errorResponse?.reasonPhrase}")
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    FinAppTrace.d(TAG, "onReceivedSslError ${error?.url}, ${error?.primaryError}")
                }
            }

            // Tries FinFileResourceUtil first and serves its response when non-null; otherwise the
            // WebView loads the URL normally.
            override fun shouldInterceptRequest(view: WebView, url: String?): WebResourceResponse? {
                FinAppTrace.d(TAG, "shouldInterceptRequest $url")
                val webResponse = FinFileResourceUtil.getFinFileResource(view.context, url)
                if (webResponse != null) {
                    return webResponse
                }
                return super.shouldInterceptRequest(view, url)
            }

            // Only logs; the default implementation passes the request's URL to the URL-only
            // overload above, so the local file lookup still applies.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    FinAppTrace.d(TAG, "shouldInterceptRequest ${request?.url}")
                }
                return super.shouldInterceptRequest(view, request)
            }
        }

        // Added last, after the handler and both clients are set.
        addView(mServiceWebView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * callbackId and result are inserted unquoted, so result must already be a JS literal such as
     * a JSON object; the script itself is not logged again.
     */
    override fun callback(callbackId: String?, result: String?) {
        XLogger.logBridgeCall(mAppInfo.appId, "callback", null, result)
        val jsStr = String.format("javascript:ServiceJSBridge.invokeCallbackHandler(%s,%s)", callbackId, result)
        loadJavaScript(jsStr, false)
    }

    /**
     * applyUpdate is handled here and never reaches the ApisManager; every other call is wrapped
     * with its callbackId, and this bridge is passed along for the reply.
     */
    override fun invoke(event: String?, params: String?, callbackId: String?) {
        FinAppTrace.d(TAG, String.format("api invoke, event=%s, params=%s, callbackId=%s", event, params, callbackId))
        XLogger.logBridgeCall(mAppInfo.appId, "invoke", event, params)
        if ("applyUpdate" == event) {
            onEventApplyUpdate()
        } else {
            mApisManager.invokeApi(Event(event, params, callbackId), this)
        }
    }

    /**
     * Once detached, the WebView is removed and destroyed, so this view cannot be attached again
     * and reused.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeAllViews()
        mServiceWebView.destroy()
    }

    /**
     * Lifecycle events and H5 log messages are handled natively; every other event, including a
     * null one, is forwarded to page subscribers with the parsed view ids.
     */
    override fun publish(event: String?, params: String?, viewIds: String?) {
        FinAppTrace.d(TAG, String.format("service publish(), event=%s, params=%s, viewIds=%s", event, params, viewIds))
        XLogger.logBridgeCall(mAppInfo.appId, "publish", event, params)
        if (event == null) {
            onEventPageDataChanged(event, params, viewIds)
            return
        }
        when (event) {
            "custom_event_appDataChange" -> {
                onEventPageDataChanged(event, params, viewIds)
            }
            "custom_event_serviceReady" -> {
                onEventServiceReady(params)
            }
            "custom_event_serviceStart" -> {
                onEventServiceStart(params)
            }
            "custom_event_onLaunchCalled" -> {
                onEventLaunchCalled()
            }
            "custom_event_initLogs" -> {
                onEventPageDataChanged(event, params, viewIds)
            }
            "custom_event_H5_LOG_MSG" -> {
                // Here the params are the log text itself.
                FinAppTrace.d(params)
            }
            else -> {
                if (event.contains("custom_event_canvas")) {
                    onEventPageDataChanged(event, params, viewIds)
                } else {
                    onEventPageDataChanged(event, params, viewIds)
                }
            }
        }
    }

    fun setWebViewBackgroundColor(@ColorInt color: Int) {
        mServiceWebView.setBackgroundColor(color)
    }

    /**
     * Works like callback, but replies through FinChatJSBridge.webInvokeCallbackHandler, with the
     * arguments again inserted unquoted.
     */
    override fun webCallback(callbackId: String?, result: String?) {
        XLogger.logBridgeCall(mAppInfo.appId, "webCallback", null, result)
        val jsStr = String.format("javascript:FinChatJSBridge.webInvokeCallbackHandler(%s,%s)", callbackId, result)
        loadJavaScript(jsStr, false)
    }

    override fun webInvoke(event: String?, params: String?, viewIds: String?) {
        XLogger.logBridgeCall(mAppInfo.appId, "webInvoke", event, params)
    }

    /**
     * Sends events to web subscribers instead of page subscribers, with no event-specific
     * handling.
     */
    override fun webPublish(event: String?, params: String?, viewIds: String?) {
        FinAppTrace.d(TAG, String.format("service webPublish(), event=%s, params=%s, viewIds=%s", event, params, viewIds))
        XLogger.logBridgeCall(mAppInfo.appId, "webPublish", event, params)
        onEventWebDataChanged(event, params, viewIds)
    }

    /**
     * Picks the start page and its package, then fetches the packages for that path and injects
     * script tags for pageframe.js and any package script not yet loaded.
     */
    private fun injectPageFrameAndPackageJs() {
        // The default path is the config root with one leading slash removed.
        val root = mAppConfig.rootPath.removePrefix("/")
        var path = root
        val startParams = mAppInfo.startParams
        FinAppTrace.d(TAG, "injectPageFrameAndAppJs startParams : $startParams")
        if (startParams != null) {
            // A non-blank start pageURL replaces it, also without its leading slash, so '/pages/a'
            // becomes 'pages/a'.
            startParams.pageURL?.takeIf { it.isNotBlank() }?.removePrefix("/")?.let {
                path = it
            }
        }
        val packageManager = AppletRuntime.getPackageManager()
        var pack: Package? = packageManager.getPackageByPagePath(path)
        // When no package owns the path, falls back to the main app package and its first
        // non-blank page, with root handed to orDefaultWith.
        if (pack == null) {
            pack = packageManager.getAppPackage()
            val subpages = pack?.pages
            val page = subpages?.first { it?.isNotBlank() == true }
            path = page.orDefaultWith { root }
        }
        FinAppTrace.d(TAG, "injectPageFrameAndAppJs path : $path, pack : $pack")
        // getPackages is started from a background task rather than on the caller's thread.
        doAsync {
            packageManager.getPackages(path, object : FinCallback<List<Package>> {
                override fun onSuccess(result: List<Package>) {
                    FinAppTrace.d(TAG, "injectPageFrameAndPackageJs getPackages result : $result")
                    // getPackages reports back off the main thread, while the WebView and the
                    // tracker must be touched on the UI thread.
                    activity.runOnUiThread {
                        AppletRuntime.getPageLoadTracker().onInjectPageFrameAndPackageJs()
                        val src = FileUtils.getFileUrl(packageManager.getSourceDir())
                        // pageframe.js is included only once; marking it loaded before the tag is
                        // built keeps later calls from adding it again.
                        var content = if (!packageManager.isPackageJsLoaded("pageframe.js")) {
                            packageManager.onPackageJsLoad("pageframe.js")
                            "<script charset=\"utf-8\" src=\"$src/pageframe.js\" type=\"text/javascript\"></script>\n"
                        } else {
                            ""
                        }
                        // Each package adds <name>.js once, so package 'sub1' gives sub1.js, and a
                        // null name gives '.js'.
                        result.forEach {
                            val packageName = it.name.orEmpty()
                            val packageJs = "$packageName.js"
                            if (!packageManager.isPackageJsLoaded(packageJs)) {
                                packageManager.onPackageJsLoad(packageJs)
                                content += "<script charset=\"utf-8\" src=\"$src/$packageJs\" type=\"text/javascript\"></script>\n"
                            }
                        }
                        FinAppTrace.d(TAG, "injectPageFrameAndPackageJs content : $content")
                        // Nothing is injected when every script is already loaded; wrapping the
                        // HTML in JSON turns its quotes and newlines into a valid JS literal for
                        // window.injectHtml.
                        if (content.isNotBlank()) {
                            val data = JSONObject().put("content", content).toString()
                            mServiceWebView.loadJavaScript("javascript:window.injectHtml(document.head, $data)")
                        }
                    }
                }

                // A failed fetch reports the chosen path and package to the listener on the UI
                // thread.
                override fun onError(code: Int, error: String?) {
                    FinAppTrace.e(TAG, "getPageFile onError $code, $error")
                    activity.runOnUiThread {
                        onGetPackageFailed(path, pack)
                    }
                }

                override fun onProgress(status: Int, info: String?) {
                }
            })
        }
    }

    /**
     * Loads service.html from the applet's own source directory and injects the globals right
     * away; the page callbacks inject them again as loading goes on.
     */
    fun loadService() {
        val url = FileUtils.getFileUrl(File(mAppConfig.getMiniAppSourcePath(activity), "service.html"))
        mServiceWebView.loadUrl(url)
        injectJsIntoWindow(mServiceWebView)
    }

    /**
     * Writes a fresh service.html at the store's location for this store name and framework
     * version, then loads it.
     */
    fun preLoadService() {
        FinAppTrace.d(TAG, "preLoadService")
        val serviceFile = AppletStoreUtils.getServiceHtmlFile(activity, mAppInfo.finStoreConfig.storeName, mAppInfo.frameworkVersion)
        generateServiceHtmlByServiceJs(serviceFile.absolutePath)
        mServiceWebView.loadUrl(FileUtils.getFileUrl(serviceFile))
    }

    /** Loads the framework's service page, that runs the service of a remote-debugged applet. */
    fun prepareService() {
        preLoadService()
    }

    /** Loads the applet's own service page (its service.html) again. */
    fun reloadService() {
        loadService()
    }

    /** Starts the loaded service with the start's parameters, as its launch option. */
    fun startService(params: FinAppInfo.StartParams?) {
        injectLaunchParams(params)
    }

    /**
     * Stores params for later replay and sets window._launchOption: null gives {}; otherwise path
     * is pageURL without a trailing .html, query comes from launchParams, and referrerInfo is
     * copied as is. For example, pageURL 'pages/a.html' with 'x=1&y=a=b' gives path 'pages/a' and
     * query {x:'1', y:'a=b'}.
     */
    fun injectLaunchParams(params: FinAppInfo.StartParams?) {
        this.startParams = params
        if (params == null) {
            val jsStr = "javascript:window._launchOption={}"
            Log.d(TAG, "injectLaunchParams:$jsStr")
            loadJavaScript(jsStr)
            return
        }
        val paramsJson = JsonObject()
        paramsJson.addProperty("path", params.pageURL?.removeSuffix(".html"))
        params.launchParams?.takeIf { it.isNotBlank() }
                ?.split("&")
                ?.let {
                    val queryJson = JsonObject()
                    for (item in it) {
                        // 只取第一个[=]的位置
                        val index = item.indexOf("=")
                        // Pairs with no '=', an empty key or an empty value are dropped, so
                        // 'flag', '=1' and 'a=' are all skipped.
                        if (index > 0 && index < item.length - 1) {
                            val key = item.substring(0, index)
                            val value = item.substring(index + 1)
                            queryJson.addProperty(key, value)
                        }
                    }
                    // query is added whenever launchParams is non-blank, even when every pair was
                    // dropped, which gives an empty object.
                    paramsJson.add("query", queryJson)
                }
        params.referrerInfo?.let {
            paramsJson.add("referrerInfo", it)
        }
        val jsStr = "javascript:window._launchOption=" + paramsJson.toString()
        Log.d(TAG, "injectLaunchParams:$jsStr")
        loadJavaScript(jsStr)
    }

    private fun onEventServiceReady(params: String?) {
        // Repeats of the ready event are ignored until isServiceReady is set back to false.
        if (serviceReady) return
        serviceReady = true
        finAppletContainer.getEventDispatcher().getServiceEventHandler().onServiceReady(mEventListener, params)
        // Remote-debug applets also notify the debug manager, keyed by the view id as a string.
        if (mAppInfo.appType == "remoteDebug") {
            RemoteDebugManager.notifyServiceReady(mServiceWebView.viewId.toString())
        }
    }

    private fun onEventServiceStart(params: String?) {
        finAppletContainer.getEventDispatcher().getServiceEventHandler().onServiceStart(mEventListener, params)
    }

    /**
     * Synchronous bridge call whose string result goes straight back to the JS caller; unlike the
     * async invoke, applyUpdate gets no special case here.
     */
    @Throws(JSONException::class)
    override fun invoke(event: String?, params: String?): String? {
        XLogger.logBridgeCall(mAppInfo.appId, "invoke", event, params)
        return mApisManager.invokeSyncApi(Event(event, params))
    }

    private fun onEventWebDataChanged(event: String?, params: String?, viewIds: String?) {
        mEventListener.notifyWebSubscribeHandler(event, params, JsonUtils.parseViewIds(viewIds))
    }

    /**
     * The page holds only a script tag for ../script/service.js, resolved against the html file's
     * folder; writeText replaces any earlier content.
     */
    private fun generateServiceHtmlByServiceJs(serviceHtmlFilePath: String) {
        File(serviceHtmlFilePath).writeText(
                """<!DOCTYPE html>
<html>
<head>
  <meta name="content-type" content="text/html; charset=utf-8">
  <meta http-equiv="Content-Type" content="text/html; charset=utf-8" />
  <script charset="utf-8" src="../script/service.js" type="text/javascript"></script>
</head>
<body>
</body>
</html>""")
    }

    /**
     * For each package, reads its links file from the source directory, keeps the 'links' entries
     * not yet loaded, and injects one script tag per link. A missing or malformed file prints its
     * stack trace and adds nothing, so the other packages are still injected.
     */
    fun loadPackageJs(packages: List<Package>) {
        val packageManager = AppletRuntime.getPackageManager()
        val sourceDir = packageManager.getSourceDir()
        val src = FileUtils.getFileUrl(sourceDir)
        val content = packages.map { pack ->
            try {
                val info = IPackageManager.PreloadSubpackageHandler.getLinksFileName(pack)
                val file = File(sourceDir.toString() + "/" + info)
                val json = file.readText()
                val linksJson = JSONObject(json).optJSONArray("links")
                val links = linksJson?.run {
                    JsonUtils.toStringList(this)?.filter {
                        !packageManager.isPackageJsLoaded(it)
                    }
                }
                FinAppTrace.d(TAG, "loadPackageJs links : $links")
                // Marked before injection, so a second call with the same packages filters every
                // link out.
                packageManager.onPackageJssLoad(links)
                return@map links ?: emptyList()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return@map emptyList<String>()
        }.flatten().joinToString("\n") { packageJs ->
            "<script charset=\"utf-8\" src=\"$src/$packageJs\" type=\"text/javascript\"></script>\n"
        }
        if (content.isNotBlank()) {
            val data = JSONObject().put("content", content).toString()
            mServiceWebView.loadJavaScript("javascript:window.injectHtml(document.head, $data)")
        }
    }

    private fun onEventPageDataChanged(event: String?, params: String?, viewIds: String?) {
        mEventListener.notifyPageSubscribeHandler(event, params, JsonUtils.parseViewIds(viewIds))
    }

    private fun onGetPackageFailed(path: String?, pack: Package?) {
        mEventListener.onGetPackageFailed(path, pack)
    }

    /**
     * Uses view id 0.
     */
    fun subscribeHandler(event: String?, params: String?) {
        subscribeHandler(event, params, 0)
    }

    /**
     * event is single-quoted while params and viewId are inserted raw, so params must be valid JS
     * such as JSON, and a null viewId prints as null.
     */
    fun subscribeHandler(event: String?, params: String?, viewId: Int?) {
        FinAppTrace.d(TAG, String.format("service subscribeHandler('%s',%s,%s)", event, params, viewId))
        val jsStr = String.format("javascript:ServiceJSBridge.subscribeHandler('%s',%s,%s)", event, params, viewId)
        loadJavaScript(jsStr)
    }

    /**
     * Builds the same script as above but evaluates it, so valueCallback receives its result.
     */
    fun subscribeHandler(event: String?, params: String?, viewId: Int?, valueCallback: ValueCallback<String>?) {
        FinAppTrace.d(TAG, String.format("service subscribeHandler('%s',%s,%s)", event, params, viewId))
        val jsStr = String.format("javascript:ServiceJSBridge.subscribeHandler('%s',%s,%s)", event, params, viewId)
        evaluateJavascript(jsStr, valueCallback)
    }

    /**
     * A null script is evaluated as an empty string.
     */
    fun evaluateJavascript(js: String?, valueCallback: ValueCallback<String>?) {
        XLogger.logJavascript(mAppInfo.appId, js)
        mServiceWebView.evaluateJavascript(js.orEmpty(), valueCallback)
    }

    /**
     * The two callback paths pass log=false because logBridgeCall has already recorded them.
     */
    fun loadJavaScript(js: String, log: Boolean = true) {
        if (log) {
            XLogger.logJavascript(mAppInfo.appId, js)
        }
        mServiceWebView.loadJavaScript(js)
    }

    /**
     * Sets the three globals, replays the stored launch options, then sets __enableDebug; a null
     * view is ignored.
     */
    private fun injectJsIntoWindow(webView: WebView?) {
        if (webView == null) {
            return
        }
        //用户文件系统根目录定义
        val userDataPathJs = "javascript:window.__fcjs_user_data_path =" + "\'finfile://usr\'; "
        //websocket支持
        val websocketJs = "javascript:window.isSupportFinclipWebsocket='true'; "
        //page数量限制
        val pageCountLimitJs = "javascript:window.__pageCountLimit=" + AppletRuntime.getFinAppConfig().pageCountLimit
        // Plain concatenation: each piece begins with 'javascript:', which evaluateJavascript
        // parses as a JS label rather than a URL scheme, so the joined script still runs.
        val js = userDataPathJs + websocketJs + pageCountLimitJs
        FinAppTrace.d(TAG, "injectJsIntoWindow,$js")
        XLogger.logJavascript(mAppInfo.appId, js)
        webView.evaluateJavascript(js, ReceiveValueLogger)
        // Uses startParams, so after a reload the page gets the same _launchOption as the last
        // injectLaunchParams call.
        injectLaunchParams(startParams)
        // The global config wins only when it is true; a false or null value defers to the
        // per-applet AppletDebugManager setting.
        val enableDebug = mFinAppConfig.enableAppletDebug.takeIf { it == true } ?: mAppletDebugManager.isEnableDebug()
        val enableDebugJs = "javascript:window.__enableDebug = $enableDebug;"
        XLogger.logJavascript(mAppInfo.appId, enableDebugJs)
        webView.evaluateJavascript(enableDebugJs, EmptyValueCallback)
    }

    /**
     * Reached from the async invoke when the event is applyUpdate.
     */
    private fun onEventApplyUpdate() {
        mEventListener.onApplyUpdate()
    }

    /**
     * Reached from publish on custom_event_onLaunchCalled.
     */
    private fun onEventLaunchCalled() {
        mEventListener.onLaunchCalled()
    }
}
