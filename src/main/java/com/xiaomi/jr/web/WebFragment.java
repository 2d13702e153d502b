package com.xiaomi.jr.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.xiaomi.jr.base.BaseFragment;
import com.xiaomi.jr.base.pulltorefresh.PullToRefreshBase;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.hybrid.ActivityResultDispatcher;
import com.xiaomi.jr.hybrid.HybridInvoker;
import com.xiaomi.jr.hybrid.UrlFeatureInterceptor;
import com.xiaomi.jr.web.archive.ArchiveUtils;
import com.xiaomi.jr.web.chrome.ChromeClient;
import com.xiaomi.jr.web.chrome.WebChromeClientImpl;
import com.xiaomi.jr.web.pulltorefresh.PullToRefreshWebView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * The hybrid web page: loads URLs that {@link WebManager} allows, hands every URL to WebManager's
 * handlers, and answers the page's JS calls (object {@link #JS_INTERFACE_NAME}) through its
 * {@link WebHybridContext}.
 */
public class WebFragment extends BaseFragment {
    /**
     * Page scripts reach JsInterface under this global name, so renaming it breaks every page that
     * calls the bridge.
     */
    public static final String JS_INTERFACE_NAME = "MiFiJsBridge";
    /** Invoker actions that features ask for through HybridUtils.invokeCallback. */
    public static final int ACTION_RETURN_RESULT = 4;
    /**
     * WebFragmentAux.dispatch switches on these same constants, so a changed value must also
     * change in every feature that passes it.
     */
    public static final int ACTION_START_ACTIVITY_FOR_RESULT = 24;
    public static final int ACTION_CLEAR_HISTORY = 29;

    /**
     * Static description of the MifiLog.d(message, options) call that log() hands to
     * MifiLogAspect; it is built once for the class.
     */
    private static JoinPoint.StaticPart logPoint;

    static {
        Factory factory = new Factory("WebFragment.java", WebFragment.class);
        logPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                "message:options", "", "void"), 100);
    }

    private FrameLayout rootView;
    private FrameLayout customViewContainer;
    private PullToRefreshWebView pullToRefreshWebView;
    private WebView webView;
    private LoadingIndicator loadingIndicator;
    private WebHybridContext hybridContext;
    /**
     * Fully qualified so it names the top-level WebFragmentAux, not the nested class of the same
     * name. It is created before any view exists, so dispatch must look up the activity and web
     * view at call time.
     */
    private final com.xiaomi.jr.web.WebFragmentAux invoker = new com.xiaomi.jr.web.WebFragmentAux(this);
    private String currentUrl;
    private String pageTitle;

    @Override
    protected void initViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(getActivity());
        pullToRefreshWebView = new PullToRefreshWebView(getActivity());
        // Pull to refresh stays off until setOnRefreshListener gets a non-null listener.
        pullToRefreshWebView.setPullRefreshEnabled(false);
        webView = pullToRefreshWebView.getRefreshableView();
        rootView.addView(pullToRefreshWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FrameLayout draws later children on top, so the custom view container covers the web
        // view while it holds a view, and the progress bar added last stays above both.
        customViewContainer = new FrameLayout(getActivity());
        rootView.addView(customViewContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        rootView.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingIndicator = new LoadingIndicator(progressBar);
        // Must come after webView is assigned above, because setup reads it.
        setupWebView();
        return rootView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The hybrid context exists only between view creation and onDestroyView, and is keyed by
        // this fragment's hashCode().
        hybridContext = new WebHybridContext(hashCode(), getActivity(), this, invoker, webView);
        // Added before the first load so the first page already sees the bridge. Any page can
        // reach the bridge, so JsInterface checks the allow list on each call.
        webView.addJavascriptInterface(new JsInterface(hybridContext), JS_INTERFACE_NAME);
        webView.setWebViewClient(new WebFragmentInner(this));
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        webView.setDownloadListener(WebManager.getDownloadListener());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With "delay_create_view" true the first load is skipped, and the owner must call loadUrl
        // itself.
        if (getArguments() == null || !getArguments().getBoolean("delay_create_view", false)) {
            if (!TextUtils.isEmpty(url)) {
                loadUrl(url);
            }
        }
    }

    /**
     * Every URL goes to WebManager's handlers; only an allowed one is loaded.
     */
    public void loadUrl(String url) {
        // Before onCreateView or after onDestroyView there is no web view, so this does nothing.
        if (url == null || webView == null) {
            return;
        }
        // Handlers get every URL, including ones that are then refused below.
        WebManager.dispatchUrl(this, url);
        if (WebManager.isAllowedUrl(url)) {
            // currentUrl changes only for URLs that are actually loaded.
            currentUrl = url;
            log("load url " + url);
            webView.loadUrl(url);
        } else {
            log("url not allowed: " + url);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onRefreshData() {
        reload();
    }

    public String getCurrentUrl() {
        // Falls back to the start url until a page has been loaded or started.
        return currentUrl != null ? currentUrl : url;
    }

    public WebView getWebView() {
        return webView;
    }

    public ViewGroup getCustomViewContainer() {
        return customViewContainer;
    }

    public LoadingIndicator getLoadingIndicator() {
        return loadingIndicator;
    }

    public WebHybridContext getHybridContext() {
        return hybridContext;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String title, String subTitle) {
        pageTitle = title;
        Activity activity = getActivity();
        if (activity != null && title != null) {
            activity.setTitle(title);
        }
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<?> listener) {
        // A null listener also turns the pull gesture off again.
        pullToRefreshWebView.setPullRefreshEnabled(listener != null);
        pullToRefreshWebView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes that ActivityResultDispatcher claims, such as the callback ids used by
        // WebFragmentAux, stop here. Only unclaimed results reach the base class.
        if (!ActivityResultDispatcher.dispatch(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        // Released before the web view is destroyed. Nulling both makes loadUrl, reload and URL
        // interception no-ops after this point.
        if (hybridContext != null) {
            hybridContext.release();
            hybridContext = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onNetworkChanged(NetworkInfo info) {
    }

    @Override
    public void onLoadingChanged(boolean needExposeLoading) {
    }

    @Override
    public void onRetryCount(int count) {
    }

    @Override
    public void onFinished(boolean success) {
    }

    private void log(String message) {
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(logPoint, this, null, message, options);
        runLog(new WebFragmentCallA(new Object[]{this, message, options, joinPoint}));
    }

    /**
     * Any Throwable from the aspect or from MifiLog is swallowed, so a log call never throws into
     * page handling.
     */
    static void runLog(AroundClosure closure) {
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(closure.linkClosureAndJoinPoint(4096));
        } catch (Throwable ignored) {
            // logging never fails the page
        }
    }

    /**
     * Bodies the log closures run; each passes the message unchanged to the MifiLog level it
     * calls.
     */
    static final void mifiLog_aroundBody0(WebFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void mifiLog_aroundBody1(WebFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    static final void mifiLog_aroundBody2(WebFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void mifiLog_aroundBody3(WebFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    static final void mifiLog_aroundBody4(WebFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void mifiLog_aroundBody5(WebFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    static final void mifiLog_aroundBody6(WebFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void mifiLog_aroundBody7(WebFragment fragment, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    /**
     * Shows page loading progress.
     */
    public static class LoadingIndicator {
        private final ProgressBar progressBar;

        LoadingIndicator(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onLoadStarted() {
            progressBar.setVisibility(View.VISIBLE);
        }

        public void onLoadFinished() {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The page's JS object: feature calls go to the page's dispatcher.
     */
    public static class JsInterface {
        private final WebHybridContext context;

        JsInterface(WebHybridContext context) {
            this.context = context;
        }

        /**
         * Bridge methods run off the main thread. The allow check repeats on every call because
         * the page can navigate at any time, and a refused call gets a CODE_203 response string.
         */
        @JavascriptInterface
        public String invoke(String feature, String action, String data, String callback) {
            if (!WebManager.isAllowedUrl(context.getUrl())) {
                return new com.xiaomi.jr.hybrid.HybridResponse(com.xiaomi.jr.hybrid.HybridResponse.CODE_203,
                        "page not allowed").toString();
            }
            return context.getDispatcher().invoke(feature, action, data, callback);
        }

        /**
         * Same gate as invoke; a refused batch runs none of its calls.
         */
        @JavascriptInterface
        public String invokeBatch(String batch) {
            if (!WebManager.isAllowedUrl(context.getUrl())) {
                return new com.xiaomi.jr.hybrid.HybridResponse(com.xiaomi.jr.hybrid.HybridResponse.CODE_203,
                        "page not allowed").toString();
            }
            return context.getDispatcher().invokeBatch(batch);
        }
    }

    /**
     * The page's web view client: URL rules of {@link UrlFeatureInterceptor}, WebManager's list for
     * navigation, and image caching through {@link ChromeClient}.
     */
    public static class WebFragmentInner extends WebViewClient {
        private static JoinPoint.StaticPart logPoint;

        static {
            Factory factory = new Factory("WebFragment.java", WebFragmentInner.class);
            logPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "i",
                    "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                    "message:options", "", "void"), 300);
        }

        private final WebFragment fragment;

        WebFragmentInner(WebFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URL feature rules win over everything else. After onDestroyView the context is null
            // and nothing is intercepted.
            if (fragment.hybridContext != null && UrlFeatureInterceptor.interceptUrl(fragment.hybridContext, url)) {
                log("intercepted " + url);
                return true;
            }
            // http(s) goes through loadUrl so dispatch and the allow list apply. Returning true
            // means the WebView never loads it by itself, even when loadUrl refuses it.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                fragment.loadUrl(url);
                return true;
            }
            // Any other scheme is only handed to WebManager and is never loaded in the page.
            WebManager.dispatchUrl(fragment, url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Also catches redirects and reloads that never went through loadUrl.
            fragment.currentUrl = url;
            if (fragment.loadingIndicator != null) {
                fragment.loadingIndicator.onLoadStarted();
            }
            log("page started " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (fragment.loadingIndicator != null) {
                fragment.loadingIndicator.onLoadFinished();
            }
            log("page finished " + url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Sources are tried in order: offline package, then ChromeClient's cache, then the
            // network through the default handling.
            WebResourceResponse response = ArchiveUtils.lookup(request.getUrl().toString());
            if (response == null) {
                response = ChromeClient.intercept(fragment.getContext(), request);
            }
            return response != null ? response : super.shouldInterceptRequest(view, request);
        }

        private void log(String message) {
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(logPoint, this, null, message, options);
            runLog(new WebFragmentInnerCallA(new Object[]{this, message, options, joinPoint}));
        }

        static final void mifiLog_aroundBody0(WebFragmentInner inner, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.i(message, options);
        }

        static final void mifiLog_aroundBody1(WebFragmentInner inner, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }

        static final void mifiLog_aroundBody2(WebFragmentInner inner, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.w(message, options);
        }

        static final void mifiLog_aroundBody3(WebFragmentInner inner, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.e(message, options);
        }

        static final void mifiLog_aroundBody4(WebFragmentInner inner, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.i(message, options);
        }

        static final void mifiLog_aroundBody5(WebFragmentInner inner, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }

        static final void mifiLog_aroundBody6(WebFragmentInner inner, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.w(message, options);
        }

        static final void mifiLog_aroundBody7(WebFragmentInner inner, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.e(message, options);
        }

        static final void mifiLog_aroundBody8(WebFragmentInner inner, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.i(message, options);
        }

        static final void mifiLog_aroundBody9(WebFragmentInner inner, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }

        static final void mifiLog_aroundBody10(WebFragmentInner inner, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.w(message, options);
        }
    }

    /**
     * Log bodies for the page's auxiliary log calls.
     */
    public static class WebFragmentAux {
        static final void mifiLog_aroundBody0(WebFragmentAux aux, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }

        static final void mifiLog_aroundBody2(WebFragmentAux aux, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.w(message, options);
        }
    }
}
