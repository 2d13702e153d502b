package com.android.thinkive.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.framework.WebViewManager;
import com.android.jalvirex.framework.view.WrapperTkWebChromeClient;
import com.android.thinkive.framework.js.H5CallBackManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.OnPluginMessageListener;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 框架 WebView：H5 以 prompt(json) 或 JS 对象 external.callMessage(json) 调用插件消息
 * （json 含 funcNo，可带 flowNo、isJsCallBack、moduleName），应答同步返回给 H5
 */
public class MyWebView extends WebView {
    /**
     * Page script reaches the bridge under this name.
     */
    public static final String JS_INTERFACE_NAME = "external";

    /** 页面加载完成（H5 发 50100）的监听 */
    public interface UrlLoadListener {
        void onComplete();
    }

    private final H5CallBackManager mH5CallBackManager = new H5CallBackManager();
    private final ArrayList<UrlLoadListener> mUrlLoadListeners = new ArrayList<>();
    private OnPluginMessageListener mOnPluginMessageListener;
    private WrapperTkWebChromeClient mWrapperChromeClient;
    private boolean mIsLoadComplete;
    /** 常驻的 WebView 在 WebViewManager.releaseWebView 时保留，不销毁 */
    private boolean mIsPersistence;
    private boolean mSupportWebPullrefresh;
    private String mWebViewName;
    private String mUrlPrefix;
    private String mStatusColor;
    private String mStatusStyle;
    private View mLoadErrorView;
    private View mLoadingView;

    public MyWebView(Context context) {
        this(context, null);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Only the JsBridge methods marked @JavascriptInterface are callable from the page.
        addJavascriptInterface(new JsBridge(), JS_INTERFACE_NAME);
    }

    private final class JsBridge {
        @JavascriptInterface
        public String callMessage(String json) {
            return handleH5Message(json);
        }
    }

    /** 处理一条 H5 发来的插件消息，返回插件应答 */
    public String handleH5Message(String json) {
        try {
            JSONObject content = new JSONObject(json);
            // A missing moduleName gives null, and a missing funcNo gives 0.
            AppMessage msg = new AppMessage(content.optString("moduleName", null), content.optInt("funcNo"), content);
            // A missing flowNo gives 0, and a missing isJsCallBack gives an empty string.
            msg.setFlowNo(content.optLong("flowNo"));
            msg.setIsJsCallBack(content.optString("isJsCallBack"));
            msg.setWebView(this);
            // The reply string is returned to the calling script synchronously.
            return MessageManager.getInstance(getContext()).sendMessage(msg);
        } catch (JSONException e) {
            Log.w("H5 消息不是 JSON:" + json);
            // Malformed JSON gets a code -1 reply instead of an exception.
            return MessageManager.getInstance().buildMessageReturn(-1, "消息格式错误", null);
        }
    }

    public H5CallBackManager getH5CallBackManager() {
        return mH5CallBackManager;
    }

    public boolean isLoadComplete() {
        return mIsLoadComplete;
    }

    public void setIsLoadComplete(boolean loadComplete) {
        mIsLoadComplete = loadComplete;
    }

    public void addUrlLoadListener(UrlLoadListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !mUrlLoadListeners.contains(listener)) mUrlLoadListeners.add(listener);
    }

    public void removeUrlLoadListener(UrlLoadListener listener) {
        mUrlLoadListeners.remove(listener);
    }

    public void notifyAllListener() {
        // Iterates over a copy, so a listener may remove itself inside onComplete.
        for (UrlLoadListener l : new ArrayList<>(mUrlLoadListeners)) l.onComplete();
    }

    public OnPluginMessageListener getOnPluginMessageListener() {
        return mOnPluginMessageListener;
    }

    public void setOnPluginMessageListener(OnPluginMessageListener listener) {
        mOnPluginMessageListener = listener;
    }

    public WrapperTkWebChromeClient getWrapperChromeClient() {
        return mWrapperChromeClient;
    }

    public void setWrapperChromeClient(WrapperTkWebChromeClient client) {
        mWrapperChromeClient = client;
        // The client is kept for later lookup and installed on this view.
        setWebChromeClient(client);
    }

    public String getWebViewName() {
        return mWebViewName;
    }

    public void setWebViewName(String webViewName) {
        mWebViewName = webViewName;
    }

    public String getUrlPrefix() {
        return mUrlPrefix;
    }

    @Override
    public void loadUrl(String url) {
        // javascript: URLs run in the current page, so the load state and prefix are kept.
        if (url != null && !url.startsWith("javascript:")) {
            mIsLoadComplete = false;
            // The prefix is the first part returned by splitUrl.
            mUrlPrefix = WebViewManager.getInstance().splitUrl(url)[0];
        }
        super.loadUrl(url);
    }

    public String getStatusColor() {
        return mStatusColor;
    }

    public void setStatusColor(String statusColor) {
        mStatusColor = statusColor;
    }

    public String getStatusStyle() {
        return mStatusStyle;
    }

    public void setStatusStyle(String statusStyle) {
        mStatusStyle = statusStyle;
    }

    public boolean isSupportWebPullrefresh() {
        return mSupportWebPullrefresh;
    }

    public void setSupportWebPullrefresh(boolean support) {
        mSupportWebPullrefresh = support;
    }

    public void setLoadErrorView(View view) {
        mLoadErrorView = view;
    }

    public View getLoadErrorView() {
        return mLoadErrorView;
    }

    public void setLoadingView(View view) {
        mLoadingView = view;
    }

    public void setLoadingViewVisibily(int visibility) {
        // Does nothing when no loading view was set.
        if (mLoadingView != null) mLoadingView.setVisibility(visibility);
    }

    public void setIsPersistence(boolean isPersistence) {
        mIsPersistence = isPersistence;
    }

    public boolean isPersistence() {
        return mIsPersistence;
    }
}
