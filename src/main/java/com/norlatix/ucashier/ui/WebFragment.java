/*
 * Shows one web page whose address arrives in the arguments under ARG_KEY; an empty address
 * finishes the fragment. Views are found in doInflateView, and doActivityCreated applies the
 * settings and loads the page. Back walks the page history before leaving, and pause and resume
 * toggle the WebView and its timers. doDestroy tears the WebView down and sets it to null.
 */
package com.norlatix.ucashier.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.ucashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class WebFragment extends BaseFragment {
    private static final String LOG_TAG = "UCashier_WebFragment";

    /**
     * Argument key under which the page URL has to be passed.
     */
    public static final String ARG_KEY = "WebFragment";

    private ImageView backView;
    private WebView webView;

    private String pageUrl;

    /**
     * Runs before loadUrl so that the JavaScript, storage and zoom settings apply to the first
     * page.
     */
    private void configureSettings() {
        webView.getSettings().setJavaScriptEnabled(true);// 支持JavaScript
        webView.getSettings().setDomStorageEnabled(true);// 支持DOM存储
        webView.getSettings().setDatabaseEnabled(true);// 数据库缓存
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 使用默认缓存策略
        webView.getSettings().setSaveFormData(false); // 不保存表单数据
        webView.getSettings().setAllowFileAccess(true); // 允许访问文件
        webView.getSettings().setSupportZoom(true);// 支持缩放，默认为true。是下面那个的前提。
        webView.getSettings().setBuiltInZoomControls(true);// 设置内置的缩放控件。若为false，则该WebView不可缩放
        webView.getSettings().setUseWideViewPort(true);// 将图片调整到适应webview的大小
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webView.getSettings().setDisplayZoomControls(false);// 隐藏原生的缩放控件
        webView.getSettings().setBlockNetworkImage(false);// 不阻止加载网络图片
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0就是不给滚动条留空间
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        backView.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void doClick(View v) {
                CommonLog.d(LOG_TAG, "mBackView click");
                doBackPressed();
            }
        });
        configureSettings();
        if (webView != null) {
            webView.loadUrl(pageUrl);
            SensorsDataAutoTrackHelper.loadUrl2(webView, pageUrl);
        }
    }

    @Override
    public void doBackPressed() {
        // Back moves through the WebView history first and leaves the fragment only from the first
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.doBackPressed();
        }
    }

    @Override
    public void doDestroy() {
        if (webView != null) {
            webView.loadUrl("");// 让Web内容消失
            SensorsDataAutoTrackHelper.loadUrl2(webView, "");
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            // Set to null so that later pause, resume or load calls skip the destroyed WebView.
            webView = null;
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ucashier_web_fragment, container, false);
        backView = view.findViewById(R.id.back);
        webView = view.findViewById(R.id.ucashier_webview);
        return view;
    }

    @Override
    public void doPause() {
        super.doPause();
        if (webView != null) {
            webView.pauseTimers(); // 小心这个！！！暂停整个 WebView 所有布局、解析、JS
            webView.onPause(); // 当前 Webview
        }
    }

    @Override
    public void doResume() {
        super.doResume();
        if (webView != null) {
            // resumeTimers applies to the whole process and pairs with the pauseTimers call in
            // doPause.
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        pageUrl = bundle.getString(ARG_KEY);
        // A missing or empty URL ends the fragment instead of showing a blank page.
        if (TextUtils.isEmpty(pageUrl)) {
            finish();
        }
    }
}
