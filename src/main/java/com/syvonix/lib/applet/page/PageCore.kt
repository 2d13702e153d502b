/*
 * Hosts one applet page as a FrameLayout. init builds a pull-to-refresh layout whose content
 * stacks the page WebView, the input layers, native component layers, an HTML web layer, an error
 * view and a toast. The page's JavaScript reaches native code through onInvoke and onPublish,
 * which route each event name to a component manager and then forward it to Callback; replies
 * return through invokeCallbackHandler and sendToPage. Without managed packages, loadContent reads
 * a local HTML file; with packages, view-ready triggers getPackages and injectPageHtml. On
 * DOMContentLoaded, onDomContentLoaded sends the onAppRoute event or parks it in mOnAppRouteEvent
 * for dispatchPendingRouteEvent.
 */
package com.syvonix.lib.applet.page

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.api.ApiService
import com.syvonix.lib.applet.debug.remote.RemoteDebugger
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.db.entity.RenderingCache
import com.syvonix.lib.applet.db.filestore.StoreManager
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.interfaces.OnEventListener
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.FinAppletContainer
import com.syvonix.lib.applet.main.state.IFinAppletStateManager
import com.syvonix.lib.applet.media.video.VideoPlayerContainer
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.model.Event
import com.syvonix.lib.applet.model.WebViewEvent
import com.syvonix.lib.applet.modules.ext.doAsync
import com.syvonix.lib.applet.modules.ext.ensureHtmlSuffix
import com.syvonix.lib.applet.modules.ext.hasText
import com.syvonix.lib.applet.page.components.camera.CameraLayout
import com.syvonix.lib.applet.page.components.canvas.CanvasLayout
import com.syvonix.lib.applet.cover.CoversLayout
import com.syvonix.lib.applet.cover.CoversManager
import com.syvonix.lib.applet.input.ConfirmBarManager
import com.syvonix.lib.applet.input.InputComponent
import com.syvonix.lib.applet.input.TextArea
import com.syvonix.lib.applet.input.TextAreaConfirmBarManager
import com.syvonix.lib.applet.keyboardaccessory.KeyboardAccessory
import com.syvonix.lib.applet.keyboardaccessory.KeyboardAccessoryManager
import com.syvonix.lib.applet.keyboardaccessory.TouchInterceptLayout
import com.syvonix.lib.applet.keyboardaccessory.IKeyboardAccessoryManager
import com.syvonix.lib.applet.page.components.map.MapLayout
import com.syvonix.lib.applet.nativeview.NativeViewManager
import com.syvonix.lib.applet.page.components.webrtc.WebRTCLayout
import com.syvonix.lib.applet.page.view.ErrorView
import com.syvonix.lib.applet.page.view.refreshlayout.FinRefreshLayout
import com.syvonix.lib.applet.page.view.refreshlayout.TextHeader
import com.syvonix.lib.applet.page.view.webview.AppWebView
import com.syvonix.lib.applet.page.view.webview.FinHTMLWebLayout
import com.syvonix.lib.applet.page.view.webview.FinWebView
import com.syvonix.lib.applet.page.view.webview.FinWebViewClient
import com.syvonix.lib.applet.page.view.webview.WebViewClientCallback
import com.syvonix.lib.applet.rest.model.Package
import com.syvonix.lib.applet.service.AppService
import com.syvonix.lib.applet.utils.AppletStoreUtils
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.HashUtils
import com.syvonix.lib.applet.utils.KeyboardUtils
import com.syvonix.lib.applet.utils.ThemeUtils
import com.syvonix.lib.applet.widget.ToastView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import org.json.JSONException
import org.json.JSONObject
import java.io.File

internal class PageCore @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    WebViewBridge.BridgeListener {

    companion object {
        private const val TAG = "PageCore"
    }

    /**
     * Receives every bridge invoke and publish after this core has handled it. This includes event
     * names with no local case and names already handled here.
     */
    internal interface Callback {
        fun onInvoke(child: PageCore, event: String?, params: String?, callbackIds: String?)
        fun onPublish(child: PageCore, event: String?, params: String?, viewIds: String?)
    }

    private lateinit var appConfig: AppConfig

    private lateinit var appService: AppService

    private lateinit var activity: FinAppHomeActivity

    lateinit var finRefreshLayout: FinRefreshLayout

    lateinit var htmlWebLayout: FinHTMLWebLayout

    private lateinit var input: InputComponent

    // 文本域
    private lateinit var textArea: TextArea

    private lateinit var nativeView: NativeViewManager

    private lateinit var cameraLayout: CameraLayout

    private lateinit var videoPlayerContainer: VideoPlayerContainer

    // 画布组件
    private lateinit var canvasLayout: CanvasLayout

    private lateinit var webRTCLayout: WebRTCLayout

    private lateinit var mapLayout: MapLayout

    private lateinit var coversManager: CoversManager

    private lateinit var scrollCoversLayout: CoversLayout

    private lateinit var fixedCoversLayout: CoversLayout

    private lateinit var webApisManager: ApiService

    /**
     * Set by loadContent for reLaunch and redirectTo. The next doUpdateVisitedHistory clears the
     * page WebView's history once and then resets this flag.
     */
    private var needClearWebViewHistory = false

    private lateinit var page: AppletPageView

    // 保存 page 事件处理
    private lateinit var pageEventHandler: ServiceEventHandler

    private lateinit var callback: Callback

    lateinit var path: String

    private lateinit var htmlWebLayoutCallback: FinHTMLWebLayout.HtmlWebLayoutListener

    lateinit var pageWebView: AppWebView

    // 页面容器上的键盘加速器视图
    lateinit var keyboardAccessoryManager: IKeyboardAccessoryManager

    lateinit var textAreaConfirmBarManager: ConfirmBarManager

    /**
     * Pending retry task from syncWebViewScrollRange. It is kept so that a new sync and
     * onDetachedFromWindow can remove it from this view's message queue.
     */
    private var syncWebViewScrollRunnable: Runnable? = null

    lateinit var toastView: ToastView

    /**
     * onAppRoute event parked by onDomContentLoaded while the service is not ready;
     * dispatchPendingRouteEvent sends it later. Nothing here clears it after sending. The
     * appLaunch and reLaunch paths rely on their latches to send it at most once.
     */
    var mOnAppRouteEvent: WebViewEvent? = null

    /**
     * Latch making the appLaunch onAppRoute go out at most once per core, whether it is sent at
     * DOMContentLoaded or from the parked event.
     */
    var isAppLaunched = false

    /**
     * Same once-only latch as isAppLaunched, for the reLaunch onAppRoute.
     */
    private var reLaunched = false

    /**
     * Set by loadContent and null before that. DOMContentLoaded skips onDomContentLoaded while it
     * is null, and reloadContent does nothing.
     */
    var openType: String? = null

    /**
     * Latch so onViewReady runs once, although checkViewReady is called from init and again on
     * every custom_event_viewReady.
     */
    private var checkedViewReady = false

    /**
     * Set only after the injection script is actually sent. The early returns in injectPageHtml
     * (no packages, view not ready, file missing) leave it false, so a later call retries.
     */
    private var pageHtmlInjected = false

    /**
     * Limits console-error reloads to one per DOMContentLoaded cycle;
     * custom_event_DOMContentLoaded clears it.
     */
    private var reloadedBeforeDomLoaded = false

    /**
     * When true, a successful getPackages injects the page HTML even while the WebView is not
     * visible. A published DOMContentLoaded then does not build the onAppRoute payload.
     */
    var isPreload = false

    /**
     * Last error recorded by showError; hideError sets it back to null. Only this class can assign
     * it.
     */
    var error: Error? = null
        private set

    /**
     * Resolved through activity on every read, so it needs the secondary constructor to have run.
     */
    private val finAppletContainer: FinAppletContainer
        get() = activity.finAppletContainer

    private val finAppletStateManager: IFinAppletStateManager
        get() = finAppletContainer.stateHolder.stateManager

    lateinit var errorView: ErrorView

    /**
     * Recomputed on each read from the runtime's current appInfo (store name, framework version,
     * app id). injectPageHtml resolves the page's .html file against it.
     */
    private val sourceDir: File
        get() {
            val appInfo = AppletRuntime.instance.appInfo
            return AppletStoreUtils.getMiniAppSourceDir(activity, appInfo.finStoreConfig.storeName, appInfo.frameworkVersion, appInfo.appId)
        }

    /**
     * Tracks the page container state reported by the page through pageContainerState.
     * hidePageContainer and back-navigation interception read it and clear it.
     */
    private var pageContainerShowing = false

    private val storeManager: StoreManager
        get() = StoreManager.getInstance(activity.application)

    constructor(
        activity: FinAppHomeActivity,
        appConfig: AppConfig,
        appService: AppService,
        webApisManager: ApiService,
        page: AppletPageView,
        path: String,
        onEventListener: OnEventListener,
        callback: Callback,
        htmlWebLayoutCallback: FinHTMLWebLayout.HtmlWebLayoutListener
    ) : this(activity) {
        this.activity = activity
        this.appConfig = appConfig
        this.appService = appService
        this.webApisManager = webApisManager
        this.page = page
        this.path = path
        this.pageEventHandler = ServiceEventHandler(appConfig, this, onEventListener)
        this.callback = callback
        this.htmlWebLayoutCallback = htmlWebLayoutCallback
        // init comes last because it reads activity, appConfig, path, page, webApisManager and
        // both callbacks while it builds the view tree.
        init()
    }

    fun getAppConfig(): AppConfig = appConfig

    /**
     * Stretches the scrolling cover layer and the WebRTC layer to the WebView's full scroll
     * height, so natively placed components can sit anywhere on the scrollable page. Each pass
     * compares the scroll range with the view height. For example, a range of 2400 against a
     * height of 1800 sets both layers to 2400 tall, while a range of 1500 against 1800 changes
     * nothing.
     */
    private fun syncWebViewScrollRange() {
        val syncScroll = Runnable {
            val scrollRange = pageWebView.computeVerticalScrollRange()
            val height = pageWebView.height
            FinAppTrace.d(TAG, "syncWebViewScrollRangeToCoverViews : $scrollRange, ${pageWebView.contentHeight}, $height")
            if (scrollRange > height) {
                scrollCoversLayout.minimumHeight = scrollRange
                scrollCoversLayout.layoutParams.height = scrollRange
                webRTCLayout.minimumHeight = scrollRange
                webRTCLayout.layoutParams.height = scrollRange
                cancelSyncRunnable()
            }
        }

        // Removes any earlier retry chain so two chains never overlap. The field is then nulled,
        // so the null check below always passes and a fresh runnable is built.
        cancelSyncRunnable()
        syncWebViewScrollRunnable = null
        // Captured by the new runnable, so each call counts from zero. The task runs once on post
        // and then reposts itself 500 ms apart until count reaches 6, which gives six passes in
        // all.
        var count = 0
        if (null == syncWebViewScrollRunnable) {
            // 每 500ms 重试一次，最多 6 次
            syncWebViewScrollRunnable = Runnable {
                count++
                syncScroll.run()
                if (count < 6) {
                    postDelayed(syncWebViewScrollRunnable!!, 500L)
                }
            }
        }
        // The first pass runs on a later turn of the UI loop, not synchronously inside this call.
        post(syncWebViewScrollRunnable!!)
    }

    /**
     * Inside doAsync, asks the package manager for the packages of this page's .html path. All
     * view work in the callbacks is posted with runOnUiThread. Success hides the loading toast,
     * has the event handler load the package scripts, injects the page HTML when the page is
     * visible or preloading, and hides the error. Failure shows an error. Progress shows a loading
     * toast only on the first report.
     */
    private fun getPackages() {
        doAsync {
            // Belongs to this one request, so only the first progress report of each fetch posts
            // the loading toast.
            var showLoading = false
            AppletRuntime.instance.packageManager.getPackages(
                path.ensureHtmlSuffix(),
                object : FinCallback<List<Package>> {

                    override fun onSuccess(result: List<Package>) {
                        activity.runOnUiThread {
                            hideToast()
                            pageEventHandler.notifyLoadPackageJs(result)
                            if (pageWebView.visibility == View.VISIBLE || isPreload) {
                                // 主动调用一次去确保注入page.html
                                injectPageHtml()
                            }
                            hideError()
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        activity.runOnUiThread {
                            hideToast()
                            val pageNotFound = activity.getString(R.string.fin_applet_page_not_found)
                            // A message equal to the localized page-not-found text passes through
                            // unchanged, and a null message becomes an empty string.
                            val errMsg = if (msg == pageNotFound) pageNotFound else msg ?: ""
                            showError(errMsg)
                        }
                    }

                    override fun onProgress(code: Int, msg: String?) {
                        if (!showLoading) {
                            showLoading = true
                            activity.runOnUiThread {
                                // The toast takes a JSON object string whose title is the
                                // localized loading text.
                                showToast(true, """{"title":"${activity.getString(R.string.fin_applet_loading)}"}""")
                            }
                        }
                    }
                })
        }
    }

    /**
     * Prefers the single-line input's selection and falls back to the text area when the input
     * reports none.
     */
    fun getSelectedTextRange(): Pair<Int, Int>? {
        return input.getSelectedTextRange() ?: textArea.getSelectedTextRange()
    }

    /**
     * Returns the input's id when it is positive, else the text area's id when that is positive,
     * else -1. For example, an input id of 0 and a text-area id of 7 give 7.
     */
    fun getCurrentInputId(): Long {
        val inputId = input.currentInputId
        return if (inputId > 0L) inputId else {
            val textAreaInputId = textArea.getCurrentInputId()
            if (textAreaInputId > 0L) {
                textAreaInputId
            } else {
                -1L
            }
        }
    }

    fun setLoadNetUrl(loadNetUrl: Boolean) {

    }

    /**
     * Null whenever the HTML web layer is hidden, even if it last loaded a URL.
     */
    fun getHtmlWebViewUrl(): String? {
        return if (isHtmlWebViewVisible()) {
            htmlWebLayout.getUrl()
        } else {
            null
        }
    }

    fun getHtmlWebViewUserAgent(): String? {
        return if (isHtmlWebViewVisible()) {
            htmlWebLayout.getUserAgent()
        } else {
            null
        }
    }

    /**
     * Id of this core's own page WebView. getPageId below asks the owning AppletPageView instead.
     */
    fun getPageCoreId(): Int {
        return pageWebView.getViewId()
    }

    fun getPageId(): Int {
        return page.getWebViewId()
    }

    fun getTextAreaConfirmBar() = textAreaConfirmBarManager.getConfirmBar()

    @Suppress("MemberVisibilityCanBePrivate")
    fun resumeVideoPlayers() {
        videoPlayerContainer.resume()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun pauseVideoPlayers() {
        videoPlayerContainer.pause()
    }

    fun hideWebRTCLayout() {
        webRTCLayout.setVisibility(View.GONE)
    }

    /**
     * In remote-debug apps, also points the remote debugger at this page WebView's id.
     */
    fun showWebRTCLayout() {
        webRTCLayout.setVisibility(View.VISIBLE)
        if (AppletRuntime.instance.appInfo.appType == "remoteDebug") {
            RemoteDebugger.instance.setCurrentViewId(pageWebView.viewId.toString())
        }
    }

    /**
     * Sends the onAppRoute event parked by onDomContentLoaded, if there is one. openType picks the
     * same path used there: appLaunch and reLaunch go through their once-only latches, and any
     * other type dispatches again on every call.
     */
    fun dispatchPendingRouteEvent() {
        mOnAppRouteEvent?.run {
            when (this@PageCore.openType) {
                "appLaunch" -> {
                    sendAppLaunchEventOnce(name, params)
                }
                "reLaunch" -> {
                    sendReLaunchEventOnce(name, params)
                }
                else -> {
                    dispatchPageEvent(name, params)
                }
            }
        }
    }

    /**
     * The latch is set before dispatching, so any repeat call sends nothing.
     */
    private fun sendReLaunchEventOnce(event: String?, params: String?) {
        if (!reLaunched) {
            reLaunched = true
            dispatchPageEvent(event, params)
        }
    }

    private fun sendAppLaunchEventOnce(event: String?, params: String?) {
        if (!isAppLaunched) {
            isAppLaunched = true
            dispatchPageEvent(event, params)
        }
    }

    /**
     * Calls FinChatJSBridge.subscribeHandler in the embedded HTML WebView. The event is quoted as
     * a JS string, but params is inserted as raw JS, so it must already be JSON text. For example,
     * pageonunload with {} becomes subscribeHandler('pageonunload',{}).
     */
    fun sendToHtmlWebView(event: String, params: String) {
        val ww = htmlWebLayout.getWebView()
        ww.loadJavaScript(String.format("javascript:FinChatJSBridge.subscribeHandler('%s',%s)", event, params))
    }

    /**
     * Same bridge call on the page WebView. A null params is formatted as the word null, so
     * hidePageContainer produces subscribeHandler('closePageContainer',null).
     */
    fun sendToPage(event: String?, params: String?) {
        pageWebView.loadJavaScript(String.format("javascript:FinChatJSBridge.subscribeHandler('%s',%s)", event, params))
    }

    /**
     * Releases what init created. Both WebViews are untagged and destroyed, and the toast,
     * scroll-sync retries and keyboard accessory are released. The input and text area stop
     * observing keyboard height, because the provider is held by the container rather than by this
     * view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pageWebView.setTag(null)
        pageWebView.destroy()
        val htmlWebView = htmlWebLayout.getWebView()
        // The embedded page is told pageonunload before its WebView is destroyed below.
        sendToHtmlWebView("pageonunload", "{}")
        htmlWebView.setTag(null)
        htmlWebView.destroy()
        toastView.dismiss()
        cancelSyncRunnable()
        keyboardAccessoryManager.onDestroy()
        keyboardHeightProvider.removeObserver(input)
        keyboardHeightProvider.removeObserver(textArea)
    }

    /**
     * Removes only a pending post of the current runnable; the field keeps its value.
     */
    private fun cancelSyncRunnable() {
        syncWebViewScrollRunnable?.let {
            removeCallbacks(it)
        }
    }

    fun showToast(showMask: Boolean, params: String?) {
        toastView.show(showMask, params)
    }

    fun hideToast() {
        toastView.hide()
    }

    /**
     * Builds the view tree. The refresh layout and the fixed cover layer are this view's direct
     * children, and contentView becomes the refresh layout's content. Inside contentView, layers
     * stack bottom to top: page WebView, input container, confirm bar, keyboard accessory, HTML
     * web layout, error view, toast. Components that must scroll with the page are added as
     * children of the WebView itself.
     */
    internal fun init() {
        finRefreshLayout = FinRefreshLayout(context)
        addView(finRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Pull-down refresh is allowed or not per page path in the app config. The scroll listener
        // below also uses this captured value.
        val enablePullDownRefresh = appConfig.isEnablePullDownRefresh(path)
        finRefreshLayout.setEnabled(enablePullDownRefresh)
        finRefreshLayout.setOnRefreshListener(object : FinRefreshLayout.OnRefreshListener {
            // Sends onPullDownRefresh with refreshType manual for user pulls and an empty string
            // otherwise, for example {"webViewId":3,"refreshType":"manual"}.
            override fun onRefresh(manual: Boolean) {
                FinAppTrace.d(TAG, "start onPullDownRefresh")
                val params = JSONObject()
                    .put("webViewId", pageWebView.viewId)
                    .put("refreshType", if (manual) "manual" else "")
                dispatchPageEvent("onPullDownRefresh", params.toString())
            }
        })

        val contentView = FrameLayout(activity)
        // The WebView comes from the runtime's factory. Its document title is set to its numeric
        // view id, and onReceivedTitle below keeps forcing it back to that id.
        pageWebView = AppletRuntime.instance.webViewFactory.obtainWebView().apply {
            evaluateJavascript("document.title = $viewId", null)
            getPageWebViewBridge().setListener(this@PageCore)
            // Tagged with the page path; onDetachedFromWindow clears the tag.
            setTag(path)
            setWebViewClient(FinWebViewClient(appConfig, object : WebViewClientCallback.Listener {
                override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                    FinAppTrace.d(TAG, "doUpdateVisitedHistory url : $url")
                    // The first history update after a reLaunch or redirectTo load wipes the
                    // WebView's history. The flag is then reset so later navigation keeps its
                    // history.
                    if (needClearWebViewHistory) {
                        pageWebView.clearHistory()
                        needClearWebViewHistory = false
                    }
                }

                override fun onPageStarted(view: WebView, url: String) {
                }

                // Content height is known only after load, so the cover and WebRTC layers are
                // resized here.
                override fun onPageFinished(view: WebView, url: String) {
                    syncWebViewScrollRange()
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: String?,
                    isMainFrame: Boolean,
                    description: String?
                ) {
                    FinAppTrace.d(TAG, "pageWebView webViewClient onReceivedError : $errorCode, $isMainFrame, $description")
                }
            }))
            setWebChromeClient(object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                }

                // Compares with the string form of the id. Any other title triggers a reset, and
                // the reset title then matches, which ends the loop.
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    val webviewId = pageWebView.viewId
                    if (title == webviewId.toString()) {
                        return
                    }
                    view?.evaluateJavascript("document.title = $webviewId", null)
                }

                // Both branches return whatever the base WebChromeClient returns. Only ERROR-level
                // messages are examined.
                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    return if (consoleMessage != null) {
                        val lineNumber = consoleMessage.lineNumber()
                        val message = consoleMessage.message()
                        val level = consoleMessage.messageLevel()
                        val sourceId = consoleMessage.sourceId()
                        if (level == ConsoleMessage.MessageLevel.ERROR) {
                            FinAppTrace.d(TAG, "onConsoleMessage $lineNumber, $message, $level, $sourceId, ${pageWebView.isDomContentLoaded()}, ${pageWebView.isViewReady()}")
                            // A console error before DOMContentLoaded reloads the whole page
                            // content. Only one such reload happens until DOMContentLoaded is
                            // reported.
                            if (!pageWebView.isDomContentLoaded() && !reloadedBeforeDomLoaded) {
                                reloadedBeforeDomLoaded = true
                                reloadContent()
                            }
                        }
                        super.onConsoleMessage(consoleMessage)
                    } else {
                        FinAppTrace.d(TAG, "onConsoleMessage $consoleMessage")
                        super.onConsoleMessage(consoleMessage)
                    }
                }
            })
            setOnScrollListener(object : FinWebView.OnScrollListener {
                override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
                    // Refresh is possible only while the WebView is scrolled to the top and the
                    // page config allows it. For example, y=0 with refresh allowed enables it, and
                    // y=12 disables it.
                    finRefreshLayout.setEnabled(y == 0 && enablePullDownRefresh)
                }
            })
            setSwipeListener(page)
            setOnPassivityTouchListener(object : AppWebView.OnPassivityTouchListener {
                // onTouchDown resets this flag on ACTION_DOWN, and onTouchEvent sets it on
                // ACTION_DOWN. A later up, move or cancel with the flag set hides the keyboard if
                // an EditText has focus, then clears the flag, so each press hides the keyboard at
                // most once.
                private var pressed = false
                override fun onTouchDown(event: MotionEvent?) {
                    if (event == null) {
                        return
                    }
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        pressed = false
                    }
                }

                override fun onTouchEvent(event: MotionEvent?) {
                    if (event == null) {
                        return
                    }
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> pressed = true
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> {
                            if (pressed) {
                                activity.currentFocus?.let {
                                    if (it is EditText) {
                                        KeyboardUtils.hideKeyboard(it.context)
                                    }
                                }
                                pressed = false
                            }
                        }
                    }
                }

                override fun onTouchCancel(event: MotionEvent?) {
                }
            })
            // Force dark exists from Android 10 on. It is switched on only when the system theme
            // is dark and the app config enables dark mode, and is explicitly switched off
            // otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val systemNightMode = ThemeUtils.getThemeMode(activity) == "dark"
                val darkMode = appConfig.darkMode
                if (systemNightMode && darkMode) {
                    isForceDarkAllowed = true
                    settings.forceDark = WebSettings.FORCE_DARK_ON
                } else {
                    isForceDarkAllowed = false
                    settings.forceDark = WebSettings.FORCE_DARK_OFF
                }
            }
        }
        contentView.addView(pageWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        // Checked right away in case the WebView already reports view ready; otherwise
        // custom_event_viewReady repeats the check later.
        checkViewReady()

        val inputContainer = FrameLayout(activity)
        contentView.addView(inputContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        this@PageCore.input = InputComponent(activity, this@PageCore, inputContainer)
        this@PageCore.textArea = TextArea(activity, this@PageCore, inputContainer)
        // Both input layers observe keyboard height; onDetachedFromWindow removes them again.
        keyboardHeightProvider.addObserver(this@PageCore.input)
        keyboardHeightProvider.addObserver(this@PageCore.textArea)

        val nativeViewContainer = FrameLayout(activity)
        // Native view, camera, video, canvas, WebRTC, map and the scroll cover layer are children
        // of the WebView, so they move with the page content when it scrolls.
        pageWebView.addView(nativeViewContainer)
        nativeView = NativeViewManager(activity, this@PageCore, nativeViewContainer)
        cameraLayout = CameraLayout(activity).apply {
            id = R.id.fin_applet_camera_layout
            initWith(this@PageCore, appConfig)
            pageWebView.addView(this)
        }
        // 添加原生组件
        videoPlayerContainer = VideoPlayerContainer(context).apply {
            initWith(this@PageCore, appConfig)
            pageWebView.addView(this, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        canvasLayout = CanvasLayout(activity).apply {
            initWith(this@PageCore)
            pageWebView.addView(
                this,
                FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
                )
            )
        }
        webRTCLayout = WebRTCLayout(activity, this@PageCore).apply {
            pageWebView.addView(this)
        }

        // Starts hidden; onInvoke forwards the four native map events to it.
        mapLayout = MapLayout(activity, this@PageCore).apply {
            setVisibility(View.GONE)
            pageWebView.addView(this, LayoutParams.MATCH_PARENT, Int.MAX_VALUE)
        }

        val confirmBarContainer = FrameLayout(activity).apply {
            setVisibility(View.GONE)
        }
        contentView.addView(confirmBarContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // The confirm-bar container and the keyboard-accessory container start hidden, and their
        // managers control when they show.
        textAreaConfirmBarManager = TextAreaConfirmBarManager(this@PageCore, confirmBarContainer)

        val accessoryKeyboardContainer = TouchInterceptLayout(activity).apply {
            setVisibility(View.GONE)
        }
        contentView.addView(accessoryKeyboardContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        keyboardAccessoryManager = KeyboardAccessoryManager(this@PageCore, accessoryKeyboardContainer)

        scrollCoversLayout = CoversLayout(activity).apply {
            visibility = View.GONE
            pageWebView.addView(this)
        }
        fixedCoversLayout = CoversLayout(activity).apply {
            visibility = View.GONE
        }
        // The fixed cover layer sits directly on this view above the refresh layout, so it does
        // not scroll with the page, unlike scrollCoversLayout inside the WebView.
        addView(fixedCoversLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        // The cover manager receives both cover layers plus five native containers: camera, native
        // view, video, keyboard accessory and map.
        coversManager = CoversManager(
            this@PageCore, scrollCoversLayout, fixedCoversLayout, arrayListOf(
                cameraLayout,
                nativeViewContainer,
                videoPlayerContainer,
                accessoryKeyboardContainer,
                mapLayout
            )
        )

        // Starts hidden. insertHTMLWebView loads a URL into it, and removeHTMLWebView blanks it
        // and hides it again. It also receives the page WebView.
        htmlWebLayout = FinHTMLWebLayout(context, appConfig, webApisManager, pageWebView, htmlWebLayoutCallback).apply {
            visibility = View.GONE
        }
        contentView.addView(htmlWebLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        errorView = ErrorView(activity).apply {
            visibility = View.GONE
            setCallback(object : ErrorView.Callback {
                // Retry repeats the package fetch; that fetch's success path calls hideError.
                override fun onRetry() {
                    getPackages()
                }
            })
        }
        contentView.addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        toastView = ToastView(context)
        contentView.addView(toastView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        finRefreshLayout.setHeader(TextHeader(context))
        finRefreshLayout.setContent(contentView)

        // 检查需要预下载的分包
        AppletRuntime.instance.packageManager.checkPreDownloadSubpackages(path)
    }

    fun isHtmlWebViewVisible() = htmlWebLayout.visibility == View.VISIBLE

    /**
     * Returns true after sending a close request for a showing page container, so back handling
     * can stop there. Returns false when none was showing.
     */
    fun hidePageContainerIfShowing(): Boolean {
        return if (pageContainerShowing) {
            hidePageContainer()
            true
        } else {
            false
        }
    }

    /**
     * Builds the onAppRoute payload from this page's path and openType, then sends it or parks it
     * if the service is not ready. Query values come from the runtime's start launch parameters
     * when present, otherwise from the path's own query. Start launch parameters and referrer info
     * are nulled after first use, so later pages do not reuse them.
     */
    fun onDomContentLoaded() {
        val isDomContentLoaded = pageWebView.isDomContentLoaded()
        FinAppTrace.d(TAG, "onDomContentLoaded path: $path, isDomContentLoaded : $isDomContentLoaded")
        if (!isDomContentLoaded) {
            return
        }
        val viewId = pageWebView.viewId
        val params = try {
            JSONObject()
                .apply {
                    put("webviewId", viewId)
                    put("openType", openType)
                    if (!TextUtils.isEmpty(this@PageCore.path)) {
                        // Only the path part is reported, so pages/home?id=2 gives path
                        // pages/home.
                        val uri = Uri.parse(this@PageCore.path)
                        put("path", uri.path)

                        val query = JSONObject()
                        val startParams = AppletRuntime.instance.startParams
                        var startQuery = startParams?.launchParams
                        val startReferrerInfo = startParams?.referrerInfo
                        if (!startQuery.isNullOrEmpty()) {
                            // Pairs with no key or no value are dropped. For example,
                            // a=1&b=&=c&d=x=y gives {a:"1", d:"x=y"}, because the value is
                            // everything after the first equals sign.
                            val params = startQuery!!.split("&")
                            for (param in params) {
                                val index = param.indexOf("=")
                                if (index > 0 && index < param.length - 1) {
                                    query.put(param.substring(0, index), param.substring(index + 1))
                                }
                            }
                            startParams!!.launchParams = null
                        } else {
                            // encodedQuery keeps percent-encoding, so a value such as a%20b is
                            // passed on unchanged.
                            startQuery = uri.encodedQuery

                            if (!startQuery.isNullOrEmpty()) {
                                val params = startQuery!!.split("&")
                                for (param in params) {
                                    val index = param.indexOf("=")
                                    // index != 0 && index != -1 && index != length - 1
                                    if (index > 0 && index < param.length - 1) {
                                        query.put(param.substring(0, index), param.substring(index + 1))
                                    }
                                }
                            }
                        }
                        put("query", query)

                        if (null != startReferrerInfo) {
                            put("referrerInfo", startReferrerInfo)
                            startParams!!.referrerInfo = null
                        }
                    }
                }
                .toString()
        } catch (e: JSONException) {
            // If building the JSON fails, the payload becomes an empty object and the route event
            // still goes out.
            FinAppTrace.e("Page", "onDomContentLoaded assembly params exception!")
            "{}"
        }
        // Service ready: the event goes out now, through the same once-only latches as
        // dispatchPendingRouteEvent.
        if (appService.isServiceReady) {
            when (openType) {
                "appLaunch" -> {
                    sendAppLaunchEventOnce("onAppRoute", params)
                }
                "reLaunch" -> {
                    sendReLaunchEventOnce("onAppRoute", params)
                }
                else -> {
                    dispatchPageEvent("onAppRoute", params)
                }
            }
        } else {
            // Service not ready: the event is stored unless its latch is already set. A newer
            // event overwrites any earlier parked one.
            if (openType == "appLaunch") {
                if (!isAppLaunched) {
                    mOnAppRouteEvent = WebViewEvent("onAppRoute", params, viewId)
                }
            } else if (openType == "reLaunch") {
                if (!reLaunched) {
                    mOnAppRouteEvent = WebViewEvent("onAppRoute", params, viewId)
                }
            } else {
                mOnAppRouteEvent = WebViewEvent("onAppRoute", params, viewId)
            }
        }
    }

    /**
     * Records openType, then returns at once when the package manager has packages, since content
     * then arrives through getPackages and injectPageHtml. Otherwise it loads the page's local
     * HTML file with the source directory as base URL, so relative assets resolve against it. A
     * missing file shows the page-not-found error.
     */
    fun loadContent(openType: String) {
        this.openType = openType
        if (AppletRuntime.instance.packageManager.hasPackages()) {
            return
        }
        val uri = Uri.parse(path)
        // Query and fragment are dropped from the file path. For example, pages/home.html?id=2
        // reads pages/home.html under the source path.
        val queryPath = uri.path ?: path
        val baseUrl = appConfig.getMiniAppSourcePath(context)
        val bu = FileUtils.getDirPath(baseUrl) + File.separator
        val file = File(baseUrl, queryPath)
        if (file.exists()) {
            val body = FileUtils.readText(file)
            FinAppTrace.d(TAG, "loadContent $pageWebView, BaseURL: $bu, ${body.length}")
            // The flag is set before loading, so the history update caused by this load clears the
            // replaced page's history.
            if (openType == "reLaunch" || openType == "redirectTo") {
                needClearWebViewHistory = true
            }

            pageWebView.loadDataWithBaseURL(bu, body, "text/html", "UTF-8", null)
            SensorsDataAutoTrackHelper.loadDataWithBaseURL2(pageWebView, bu, body, "text/html", "UTF-8", null)

            // The HTML web layer is told to clear its history as well for these replacing
            // navigations.
            if (openType == "reLaunch" || openType == "redirectTo") {
                htmlWebLayout.setNeedClearWebViewHistory(true)
            }
        } else {
            // 本地没有的情况
            val msg = activity.getString(R.string.fin_applet_page_not_found)
            showError(msg)
        }
    }

    /**
     * Does nothing until loadContent has set openType. It reuses that openType, so a reLaunch page
     * clears history again when reloaded.
     */
    fun reloadContent() {
        openType?.let {
            loadContent(it)
        }
    }

    fun isPageContainerShowing() = pageContainerShowing

    fun dismissPageContainer() {
        hidePageContainer()
    }

    fun clearTextArea() = textArea.onKeyboardConfirm()

    @Suppress("MemberVisibilityCanBePrivate")
    fun onTryInterceptNavigationBack(): Boolean {
        return hidePageContainerIfShowing()
    }

    /**
     * Holding makes the page WebView non-focusable, so touching it cannot take focus from the
     * active input. false restores focusability.
     */
    fun setHoldKeyboard(hold: Boolean) {
        val focusable = !hold
        pageWebView.isFocusable = focusable
        pageWebView.isFocusableInTouchMode = focusable
    }

    fun resetHoldKeyboard() {
        setHoldKeyboard(false)
    }

    /**
     * Re-enables refresh only if the page config allows it and no HTML web layer is showing;
     * otherwise the current state stays.
     */
    fun enablePullDownRefresh() {
        if (isHtmlWebViewVisible()) {
            return
        }
        val enablePullDownRefresh = appConfig.isEnablePullDownRefresh(path)
        if (enablePullDownRefresh) {
            finRefreshLayout.setEnabled(true)
        }
    }

    fun disablePullDownRefresh() {
        finRefreshLayout.setEnabled(false)
    }

    /**
     * True while the page WebView is shifted vertically, for example by translationPageWebViewY;
     * onInputBlur resets the shift to 0.
     */
    fun isPageWebViewTranslationY() = pageWebView.translationY != 0F

    // region AppWebView 相关
    override fun setVisibility(visibility: Int) {
        // Becoming visible is one trigger for injecting page HTML. After the first successful
        // injection, injectPageHtml's latch turns repeat calls into no-ops.
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            // 主动调用一次去确保注入page.html
            injectPageHtml()
        }
    }

    /**
     * Injects the page's .html file into the page WebView's document head through
     * window.injectHtml. It runs only when packages are managed, the view is ready, the file
     * exists and no earlier injection succeeded. Wrapping the text in a JSONObject escapes quotes
     * and newlines, so the script receives a valid object literal such as
     * {"content":"<div>…</div>"}.
     */
    fun injectPageHtml() {
        if (!AppletRuntime.instance.packageManager.hasPackages()) {
            FinAppTrace.d(TAG, "injectPageHtml $path ${AppletRuntime.instance.packageManager.hasPackages()}")
            return
        }
        if (pageHtmlInjected) {
            FinAppTrace.d(TAG, "injectPageHtml $path isPageHtmlInjected=$pageHtmlInjected")
            return
        }
        if (!pageWebView.isViewReady()) {
            FinAppTrace.d(TAG, "injectPageHtml $path isViewReady=${pageWebView.isViewReady()}")
            return
        }
        val htmlFileName = path.ensureHtmlSuffix()
        val htmlFile = File(sourceDir, htmlFileName)
        if (htmlFile.exists()) {
            val content = JSONObject().put("content", htmlFile.readText())
            val js = "javascript:window.injectHtml(document.head, $content)"
            FinAppTrace.d(TAG, "injectPageHtml $htmlFileName $js")
            pageWebView.loadJavaScript(js)
            pageHtmlInjected = true
        }
    }

    /**
     * With packages, page content is fetched only once the WebView reports ready. Without packages
     * this does nothing, because loadContent does the loading.
     */
    private fun onViewReady() {
        if (!AppletRuntime.instance.packageManager.hasPackages()) {
            return
        }
        FinAppTrace.d(TAG, "onViewReady $path")
        getPackages()
    }

    /**
     * Called from init and on each custom_event_viewReady; the first call that finds the view
     * ready runs onViewReady.
     */
    private fun checkViewReady() {
        if (checkedViewReady) {
            return
        }
        if (pageWebView.isViewReady()) {
            checkedViewReady = true
            onViewReady()
        }
    }

    // region WebViewBridge.BridgeListener
    override fun onInvoke(child: AppWebView, event: String?, params: String?, callbackIds: String?) {
        // Each invoke is first handled locally by event name, then forwarded to callback.onInvoke
        // whether or not a case matched.
        FinAppTrace.d(TAG, "view@${child.viewId} invoke(), event=$event, params=$params, callbackIds=$callbackIds")
        when (event) {
            "insertKeyboardAccessory" -> keyboardAccessoryManager.insertKeyboardAccessory(
                keyboardHeightProvider.getKeyboardHeight(), params, callbackIds
            )
            "removeKeyboardAccessory" -> keyboardAccessoryManager.removeKeyboardAccessory(params, callbackIds)
            "updateKeyboardAccessory" -> keyboardAccessoryManager.updateKeyboardAccessory(params, callbackIds)
            "insertScrollView" -> coversManager.insertScrollView(params, callbackIds)
            "updateScrollView" -> coversManager.updateScrollView(params, callbackIds)
            "removeScrollView" -> coversManager.removeScrollView(params, callbackIds)
            "insertImageView" -> coversManager.insertImageView(params, callbackIds)
            "updateImageView" -> coversManager.updateImageView(params, callbackIds)
            "removeImageView" -> coversManager.removeImageView(params, callbackIds)
            "insertTextView" -> coversManager.insertTextView(params, callbackIds)
            "updateTextView" -> coversManager.updateTextView(params, callbackIds)
            "removeTextView" -> coversManager.removeTextView(params, callbackIds)
            "animateCoverView" -> coversManager.animateCoverView(params, callbackIds)
            "saveInitialRenderingCache" -> {
                saveInitialRenderingCache(params, callbackIds)
            }

            "getInitialRenderingCache" -> {
                getInitialRenderingCache(params, callbackIds)
            }

            "textarea_updateInput" -> {
                textArea.updateTextArea(params, callbackIds)
            }

            "updateInput" -> {
                input.updateInput(params, callbackIds)
            }

            "textarea_showKeyboard" -> {
                textArea.showTextArea(params, callbackIds)
            }

            "showKeyboard" -> {
                input.showKeyBoard(params, callbackIds)
            }

            "hideKeyboard" -> {
                KeyboardUtils.hideKeyboard(activity)
            }

            // 地图原生组件
            "insertNativeMap",
            "removeNativeMap",
            "updateNativeMap",
            "updateNativeMapMarkers" -> {
                mapLayout.invokeEvent(event, params, callbackIds)
            }

            "updateNativeView" -> {
                nativeView.updateNativeView(params, callbackIds)
            }

            "showNativeView" -> {
                nativeView.showNativeView(params, callbackIds)
            }

            "hideNativeView" -> {
                nativeView.hideNativeView(params, callbackIds)
            }

            "insertCamera" -> {
                cameraLayout.openCamera(params, callbackIds)
            }

            "updateCamera" -> {
                cameraLayout.updateCamera(params, callbackIds)
            }

            "insertHTMLWebView" -> {
                val event = Event(event, params, callbackIds)
                val param = event.param
                val src = param.optString("src")
                val header = param.optString("header", "")
                // The optional header param is itself a JSON object string, and each key becomes a
                // request header whose value is read as text. For example, {"X-A":"1"} sends X-A:
                // 1. An empty header passes null headers.
                var headers: HashMap<String, String>? = null
                if (header.hasText()) {
                    headers = hashMapOf()
                    JSONObject(header).let {
                        it.keys().forEach { key ->
                            val value = it.optString(key)
                            headers!![key] = value
                        }
                    }
                }
                SoftInputHelper.register(activity)
                // On success, pull-down refresh is turned off and insertHTMLWebView is forwarded
                // to the service. A thrown failure instead answers the callback with an errMsg.
                try {
                    htmlWebLayout.loadUrl(src, headers)
                    disablePullDownRefresh()
                    dispatchPageEvent("insertHTMLWebView", params)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    invokeCallbackHandler(
                        callbackIds,
                        JSONObject().put("errMsg", "insertHTMLWebView: faile ${e.message}").toString()
                    )
                }
            }

            "updateHTMLWebView" -> {
                val event = Event(event, params, callbackIds)
                val param = event.param
                val src = param.optString("src")
                val header = param.optString("header", "")
                // Same header parsing as insertHTMLWebView. Refresh state is left alone and no
                // page event is sent.
                var headers: HashMap<String, String>? = null
                if (header.hasText()) {
                    headers = hashMapOf()
                    JSONObject(header).let {
                        it.keys().forEach { key ->
                            val value = it.optString(key)
                            headers!![key] = value
                        }
                    }
                }
                SoftInputHelper.register(activity)
                try {
                    htmlWebLayout.loadUrl(src, headers)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    invokeCallbackHandler(
                        callbackIds,
                        JSONObject().put("errMsg", "insertHTMLWebView: faile ${e.message}").toString()
                    )
                }
            }

            "removeHTMLWebView" -> {
                // Blanks the page before hiding the layer. Pull-down refresh is not re-enabled
                // here; that needs a separate enablePullDownRefresh call.
                htmlWebLayout.loadUrl("about:blank")
                htmlWebLayout.setVisibility(View.GONE)
            }

            "updateVideoPlayer" -> {
                videoPlayerContainer.update(params, callbackIds)
            }

            "operateVideoPlayer" -> {
                videoPlayerContainer.operate(params, callbackIds)
            }

            "insertVideoPlayer" -> {
                videoPlayerContainer.insert(params, callbackIds)
            }

            "removeVideoPlayer" -> {
                videoPlayerContainer.remove(params, callbackIds)
            }

            "insertCanvas" -> {
                canvasLayout.insertCanvas(params, callbackIds)
            }
            "updateCanvas" -> {
                canvasLayout.updateCanvas(params, callbackIds)
            }
            "removeCanvas" -> {
                canvasLayout.removeCanvas(params, callbackIds)
            }

            "buttonOpenTypeEvent" -> {
                // do nothing
            }

            "insertWebRTCVideo",
            "updateWebRTCVideo",
            "removeWebRTCVideo",
            "insertWebRTCAudio",
            "updateWebRTCAudio",
            "removeWebRTCAudio" -> {
                webRTCLayout.invokeEvent(event, params, callbackIds)
            }
            "invokeNativeViewTask" -> {
                nativeView.invokeNativeViewTask(params, callbackIds)
            }

            "pageContainerState" -> {
                val event = Event(event, params, callbackIds)
                // Only the show flag is kept, and a missing show reads as false.
                pageContainerShowing = event.param.optBoolean("show")
            }
        }
        callback.onInvoke(this, event, params, callbackIds)
    }

    override fun onPublish(child: AppWebView, event: String?, params: String?, viewIds: String?) {
        // Events without a case here reach the service through dispatchPageEvent, and every event
        // then goes to callback.onPublish.
        FinAppTrace.d(TAG, "view@${child.viewId} publish(), event=$event, params=$params, viewIds=$viewIds")
        when (event) {
            "custom_event_H5_LOG_MSG" -> FinAppTrace.d(TAG, params)
            "custom_event_getImageBase64" -> pageEventHandler.getImageBase64(event, params)
            "custom_event_viewReady" -> checkViewReady()
            "custom_event_PAGE_EVENT" -> dispatchPageEvent(event, params)
            "custom_event_PAGE_SHARE" -> dispatchPageEvent("onShareAppMessage", params)
            "custom_event_DOMContentLoaded" -> {
                FinAppTrace.d(TAG, "custom_event_DOMContentLoaded")
                // Clearing the latch lets one more console error before the next DOMContentLoaded
                // trigger a reload.
                reloadedBeforeDomLoaded = false
                // The route payload is built only for pages loaded through loadContent that are
                // not preloads. DOMContentLoaded itself is still dispatched below for every page.
                if (openType != null && !isPreload) {
                    onDomContentLoaded()
                }
                dispatchPageEvent("DOMContentLoaded", params)
                child.setScrollBarEnabled(false, true)
                htmlWebLayout.getWebView().setScrollBarEnabled(true, true)
                // Content is now in the DOM, so a new scroll-range sync starts and replaces any
                // chain still pending.
                syncWebViewScrollRange()
                if (AppletRuntime.instance.appInfo.appType == "remoteDebug") {
                    val viewId = pageWebView.viewId.toString()
                    // The debugger is pointed at this WebView only when this page is the
                    // container's current page, so a background page finishing its load does not
                    // retarget it.
                    val currentViewId = finAppletContainer.getCurrentPage()?.let { it.getWebViewId().toString() }
                    if (currentViewId == viewId) {
                        RemoteDebugger.instance.setCurrentViewId(viewId)
                    }
                }
            }
            else -> dispatchPageEvent(event, params)
        }
        callback.onPublish(this, event, params, viewIds)
    }

    /**
     * Moves the state manager into the page-failure state for this core and records the error,
     * passing the message as both Error arguments. errorView itself is not shown here.
     */
    private fun showError(msg: String) {
        val error = Error(msg, msg)
        finAppletStateManager.transitionToPageFailureState(this, error)
        this.error = error
    }

    /**
     * Clears the recorded error, empties the error view's title and hides it.
     */
    private fun hideError() {
        error = null
        errorView.setTitle("")
        errorView.visibility = View.GONE
    }

    /**
     * Every page event goes through the service event handler, tagged with this page WebView's id.
     */
    private fun dispatchPageEvent(event: String?, params: String?) {
        pageEventHandler.notifySubscribeHandler(event, params, pageWebView.viewId)
    }

    /**
     * Stores the page's data under md5(appId + "render-cache:" + path). For example, app abc and
     * path pages/index use the md5 of "abcrender-cache:pages/index". Null params becomes an empty
     * string, which fails to parse. That failure, and a missing path or data, lands in the catch
     * and replies saveInitialRenderingCache:fail.
     */
    private fun saveInitialRenderingCache(params: String?, callbackIds: String?) {
        FinAppTrace.d(TAG, "saveInitialRenderingCache params : $params")
        try {
            val json = JSONObject(params ?: "")
            val path = json.getString("path")
            val data = json.getString("data")
            storeManager.renderingCacheStore.save(RenderingCache(HashUtils.md5("${appConfig.appId}render-cache:$path"), data))
            invokeCallbackHandler(
                callbackIds,
                JSONObject().put("errMsg", "saveInitialRenderingCache:ok").toString()
            )
        } catch (e: JSONException) {
            e.printStackTrace()
            // The nested try keeps a literal JSON reply as a fallback in case building the reply
            // object throws.
            try {
                invokeCallbackHandler(
                    callbackIds,
                    JSONObject().put("errMsg", "saveInitialRenderingCache:fail").toString()
                )
            } catch (e: JSONException) {
                e.printStackTrace()
                invokeCallbackHandler(
                    callbackIds,
                    """{"errMsg":"saveInitialRenderingCache:fail"}"""
                )
            }
        }
    }

    /**
     * Looks up the same key that saveInitialRenderingCache uses and pushes the data to the page as
     * onInitialRenderingCacheReady before replying ok. With no stored entry, the page receives
     * null as params.
     */
    private fun getInitialRenderingCache(params: String?, callbackIds: String?) {
        FinAppTrace.d(TAG, "getInitialRenderingCache params : $params")
        try {
            val json = JSONObject(params ?: "")
            val path = json.getString("path")
            val renderingCache = storeManager.renderingCacheStore.load(HashUtils.md5("${appConfig.appId}render-cache:$path"))
            sendToPage("onInitialRenderingCacheReady", renderingCache?.data)
            invokeCallbackHandler(
                callbackIds,
                JSONObject().put("errMsg", "getInitialRenderingCache:ok").toString()
            )
        } catch (e: JSONException) {
            e.printStackTrace()
            // Same literal-reply fallback as in saveInitialRenderingCache.
            try {
                invokeCallbackHandler(
                    callbackIds,
                    JSONObject().put("errMsg", "getInitialRenderingCache:fail").toString()
                )
            } catch (e: JSONException) {
                e.printStackTrace()
                invokeCallbackHandler(
                    callbackIds,
                    """{"errMsg":"getInitialRenderingCache:fail"}"""
                )
            }
        }
    }

    /**
     * Undoes keyboard-time changes: hides the text-area confirm bar, tells the accessory manager
     * the keyboard for that input has gone, and resets any vertical shift of the WebView.
     */
    fun onInputBlur(viewId: Long) {
        textAreaConfirmBarManager.hide()
        keyboardAccessoryManager.onKeyboardHide(viewId)
        pageWebView.translationY = 0f
    }

    fun getKeyboardAccessory(viewId: Long): KeyboardAccessory? = keyboardAccessoryManager.getKeyboardAccessory(viewId)

    // endregion

    fun hidePageContainer() {
        // No-op when no container is showing. Otherwise asks the page to close it and clears the
        // flag at once, without waiting for a pageContainerState report.
        if (!pageContainerShowing) {
            return
        }
        sendToPage("closePageContainer", null)
        pageContainerShowing = false
    }

    /**
     * Fetched from the container on each access. init adds the input observers through this
     * getter, and onDetachedFromWindow removes them through it.
     */
    val keyboardHeightProvider: KeyboardHeightProvider
        get() = finAppletContainer.keyboardHeightProvider

    fun translationPageWebViewY(offset: Float) {
        pageWebView.translationY = offset
    }

    /**
     * callbackId and params are both inserted as raw JS, so they must be literal text such as a
     * number and a JSON object. For example, 5 and {"errMsg":"x:ok"} yield
     * invokeCallbackHandler(5,{"errMsg":"x:ok"}).
     */
    fun invokeCallbackHandler(callbackId: String?, params: String?) {
        pageWebView.loadJavaScript("javascript:FinChatJSBridge.invokeCallbackHandler(%s,%s)".format(callbackId, params))
    }

    fun invokeNativeViewTask(params: String?, callback: ICallback?) {
        // Both arguments are asserted non-null with !!, so a null argument throws
        // NullPointerException here.
        nativeView.invokeNativeViewTask(params!!, callback!!)
    }

    /**
     * With no accessory registered for the view id, the text-area confirm bar is shown at the
     * keyboard height when visibleChanged is true and hidden otherwise. With an accessory
     * registered, the confirm bar is hidden and the accessory manager is told the keyboard is
     * showing at that height.
     */
    fun updateKeyboardAccessory(viewId: Long, height: Int, visibleChanged: Boolean) {
        if (keyboardAccessoryManager.getKeyboardAccessory(viewId) == null) {
            if (visibleChanged) {
                textAreaConfirmBarManager.show(height)
            } else {
                textAreaConfirmBarManager.hide()
            }
        } else {
            textAreaConfirmBarManager.hide()
            keyboardAccessoryManager.onKeyboardShow(viewId, height)
        }
    }

    fun updateInput(params: String) {
        // Delegates to the input's one-argument update, which takes no callback ids.
        input.updateInput(params)
    }
    // endregion
}
