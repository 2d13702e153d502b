package com.android.thinkive.framework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.view.WrapperTkWebChromeClient;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IWebModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.view.MyWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 承载 H5 页面的 Fragment：创建框架 WebView（H5 的 prompt 插件消息经 WrapperTkWebChromeClient
 * 交给插件处理），以 returnWebViewName() 为模块名注册为 web 模块，并向 H5 发消息
 */
public abstract class BaseWebFragment extends Fragment implements IWebModule {
    private MyWebView mWebView;
    private String mPendingUrl;
    private boolean mDisableWebViewCache;
    private boolean mSupportWebPullrefresh;
    private View mLoadingView;
    protected Context mContext;

    /** 本页面 WebView 的名称，也是它注册的模块名 */
    public abstract String returnWebViewName();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /** 页面加载时盖在 WebView 上的视图，页面加载完成后由 WebView 隐藏 */
    public void setLoadingView(View view) {
        mLoadingView = view;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mWebView != null) {
            WebViewManager.getInstance().releaseWebView(mWebView);
        }
        mWebView = WebViewManager.getInstance().getNewWebView(getActivity());
        mWebView.setWebViewName(returnWebViewName());
        mWebView.setSupportWebPullrefresh(mSupportWebPullrefresh);
        if (mDisableWebViewCache) {
            mWebView.getSettings().setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_NO_CACHE);
        }
        mWebView.setWrapperChromeClient(new WrapperTkWebChromeClient(this, getActivity(), mWebView));
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mLoadingView != null) {
            if (mLoadingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
            }
            root.addView(mLoadingView);
            mWebView.setLoadingView(mLoadingView);
        }
        if (!TextUtils.isEmpty(returnWebViewName())) {
            ModuleManager.getInstance().registerModule(this, returnWebViewName());
        }
        if (mPendingUrl != null) {
            WebViewManager.getInstance().doUrlLoad(mWebView, mPendingUrl);
            mPendingUrl = null;
        }
        return root;
    }

    public MyWebView getWebView() {
        return mWebView;
    }

    public boolean isLoadComplete() {
        return mWebView != null && mWebView.isLoadComplete();
    }

    public void setDisableWebViewCache(boolean disable) {
        mDisableWebViewCache = disable;
    }

    public void setSupportWebPullrefresh(boolean support) {
        mSupportWebPullrefresh = support;
    }

    /** 视图创建前调用时，在创建后加载 */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.d("load url error, url is empty!!!");
            return;
        }
        if (mWebView == null) {
            mPendingUrl = url;
        } else {
            WebViewManager.getInstance().doUrlLoad(mWebView, url);
        }
    }

    public void reloadUrl(String url) {
        if (mWebView != null) mWebView.setIsLoadComplete(false);
        loadUrl(url);
    }

    /** 页面加载完成后把消息（带 funcNo）发给 H5 */
    public void sendMessageToH5(AppMessage appMessage) {
        if (mWebView == null || !mWebView.isLoadComplete() || appMessage.getContent() == null) return;
        JSONObject content = appMessage.getContent();
        try {
            content.put("funcNo", appMessage.getMsgId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebView.loadUrl("javascript:callMessage(" + content + ")");
    }

    @Override
    public void sendMessageByWebModule(AppMessage appMessage) {
        sendMessageToH5(appMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(returnWebViewName())) {
            ModuleManager.getInstance().unRegisterModule(returnWebViewName(), this);
        }
        if (mWebView != null) {
            WebViewManager.getInstance().releaseWebView(mWebView);
            mWebView = null;
        }
    }
}
