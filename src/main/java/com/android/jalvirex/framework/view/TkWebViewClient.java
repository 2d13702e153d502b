/*
 * Wraps the X5 WebView callbacks so the framework's own page handling runs alongside an optional
 * outer client supplied through setMyWebViewClient. Most callbacks call super, then forward the
 * same arguments to that outer client when one is set. A few callbacks add framework behaviour:
 * finishing or failing a page hides the loading UI and can show an error image or toast, a
 * pull-to-refresh script reports scroll state back through a custom URL scheme, and resource
 * requests for local schemes are served by WebViewUrlDispatcher. When an outer client is set, it
 * replaces the framework's own URL routing and the interception done by the request-object
 * overloads.
 */
package com.android.jalvirex.framework.view;

import com.android.thinkive.framework.view.MyWebView;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.jalvirex.framework.R;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.hybrid.WebViewUrlDispatcher;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.android.jalvirex.framework.util.Log;
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalvirex.analytics.H5EventManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Every forwarding callback reads mMyWebViewClient without synchronisation, so it should be set
 * before the view starts loading.
 */
public class TkWebViewClient extends WebViewClient {
	// 客户端外部使用的多功能WebViewClient
	private WebViewClient  mMyWebViewClient;
	/**
	 * Stays null if construction throws, so every use of it is wrapped in a catch of Throwable,
	 * which also absorbs the resulting NullPointerException.
	 */
	private H5EventManager h5EventManager;

	public TkWebViewClient() {
		try {
			h5EventManager = new H5EventManager();
		} catch (Throwable throwable) {
		}
	}

	@Override
	public void onDetectedBlankScreen(String s, int i) {
		super.onDetectedBlankScreen(s, i);
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onDetectedBlankScreen(s, i);
		}
	}

	@Override
	public void onFormResubmission(WebView webView, Message message,
			Message message1) {
		super.onFormResubmission(webView, message, message1);
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onFormResubmission(webView, message, message1);
		}
	}

	@Override
	public void onLoadResource(WebView webView, String url) {
		super.onLoadResource(webView, url);
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onLoadResource(webView, url);
		}
	}

	@Override
	public void onPageCommitVisible(WebView webView, String url) {
		super.onPageCommitVisible(webView, url);
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onPageCommitVisible(webView, url);
		}
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onPageFinished(webView, url);
		}
		// Gives the analytics manager the view only once a page has finished, after the outer
		// client has run.
		try {
			h5EventManager.setWebView(webView);
		} catch (Throwable throwable) {
		}
		if (webView instanceof MyWebView) {
			MyWebView myWebView = (MyWebView) webView;
			WebViewManager.getInstance().closeLoadProgressDialog(myWebView);
			if (myWebView.isSupportWebPullrefresh()) {
				// On each touch start or move, the script walks from the touched element up
				// through its ancestors: if any has scrollTop above 0 it reports 1 (content is
				// scrolled, so pull-down should not refresh), otherwise it reports 0.
				String js = "document.body.ontouchstart = document.body.ontouchmove = function(e) {\n"
						+ "    var ev = e || window.event;\n"
						+ "    var target = ev.target || ev.srcElement;\n"
						+ "    while (target) {\n"
						+ "        if (target.scrollTop > 0) {\n"
						+ "            window.location.href=\"tkpulldownfresh://1\";\n"
						+ "            return;\n"
						+ "        }\n"
						+ "        target = target.parentElement;\n"
						+ "    }\n"
						+ "    window.location.href=\"tkpulldownfresh://0\";\n"
						+ "};";
				myWebView.evaluateJavascript(js, null);
			}
		}
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
		super.onPageStarted(webView, url, bitmap);
		// Clears the load-complete flag before the outer client runs, so the outer client already
		// sees the page as loading.
		if (webView instanceof MyWebView) {
			MyWebView myWebView = (MyWebView) webView;
			myWebView.setIsLoadComplete(false);
		}
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onPageStarted(webView, url, bitmap);
		}
	}

	@Override
	public void onReceivedClientCertRequest(WebView webView,
			ClientCertRequest clientCertRequest) {
		super.onReceivedClientCertRequest(webView, clientCertRequest);
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onReceivedClientCertRequest(webView, clientCertRequest);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
		// Only main-frame failures change the UI: a failed sub-resource such as an image leaves
		// the page visible. The outer client is still told about every failure.
		if (webResourceRequest.isForMainFrame()) {
			htmlErrorTip(webResourceRequest.getUrl().toString());
			loadErrorView(webView);
			closeLoading(webView);
		}
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onReceivedError(webView, webResourceRequest, webResourceError);
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView webView,
			HttpAuthHandler httpAuthHandler, String host, String realm) {
		super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
		}
	}

	@Override
	public void onReceivedHttpError(WebView webView,
			WebResourceRequest webResourceRequest,
			WebResourceResponse webResourceResponse) {
		super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
		}
	}

	@Override
	public void onReceivedLoginRequest(WebView webView, String realm, String account,
			String args) {
		super.onReceivedLoginRequest(webView, realm, account, args);
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onReceivedLoginRequest(webView, realm, account, args);
		}
	}

	@Override
	public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
			SslError sslError) {
		super.onReceivedSslError(webView, sslErrorHandler, sslError);
		// The handler is cancelled before the outer client is called, so the outer client receives
		// a handler whose load has already been cancelled.
		sslErrorHandler.cancel();
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onReceivedSslError(webView, sslErrorHandler, sslError);
		}
	}

	@Override
	public void onScaleChanged(WebView webView, float v, float v1) {
		super.onScaleChanged(webView, v, v1);
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onScaleChanged(webView, v, v1);
		}
		try {
			h5EventManager.onScaleChanged(webView, v, v1);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	@Override
	public void onTooManyRedirects(WebView webView, Message message,
			Message message1) {
		super.onTooManyRedirects(webView, message, message1);
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onTooManyRedirects(webView, message, message1);
		}
	}

	@Override
	public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
		super.onUnhandledKeyEvent(webView, keyEvent);
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onUnhandledKeyEvent(webView, keyEvent);
		}
	}

	/**
	 * 设置多功能的客户端WebViewClient
	 */
	public void setMyWebViewClient(WebViewClient client) {
		// Passing null turns off forwarding and brings back the framework's own URL routing and
		// request interception.
		mMyWebViewClient = client;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
		Log.d("X5内核问题检测，执行了：TkWebViewClient.shouldInterceptRequest，webResourceRequest的Url："
				+ webResourceRequest.getUrl().toString());
		// An outer client's result is returned as is, even null, so interceptRequest is skipped
		// whenever one is set.
		if (mMyWebViewClient != null) {
			return mMyWebViewClient.shouldInterceptRequest(webView, webResourceRequest);
		} else {
			// With no outer client, local-scheme URLs go to the dispatcher; a null result falls
			// through to the default loading.
			WebResourceResponse webResourceResponse = interceptRequest(webView, webResourceRequest.getUrl().toString());
			if (webResourceResponse != null) {
				return webResourceResponse;
			}
		}
		return super.shouldInterceptRequest(webView, webResourceRequest);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
		// mMyWebViewClient的返回值会被忽略
		if (mMyWebViewClient != null) {
			mMyWebViewClient.shouldOverrideKeyEvent(webView, keyEvent);
		}
		return super.shouldOverrideKeyEvent(webView, keyEvent);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
		// mMyWebViewClient的返回值会被忽略
		if (mMyWebViewClient != null) {
			mMyWebViewClient.shouldOverrideUrlLoading(webView, webResourceRequest);
		}
		return super.shouldOverrideUrlLoading(webView, webResourceRequest);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		Log.d("执行了：TkWebViewClient.shouldOverrideUrlLoading，url：" + url);
		// When an outer client is set it alone decides, and none of the scheme handling below
		// runs.
		if (mMyWebViewClient != null) {
			return mMyWebViewClient.shouldOverrideUrlLoading(webView, url);
		} else {
			// 下拉刷新
			if (url.startsWith("tkpulldownfresh://")) {
				String param = url.replace("tkpulldownfresh://", "");
				TkCallbackManager.getInstance().excute("tkpulldownfresh", param);
				return true;
			}

			// Reloads the payment page with a Referer header taken from the "tkwx_referer" config
			// item; returning true stops the original load that carried no such header.
			if(url.startsWith("https://wx.tenpay.com") ){
				Map<String, String> extraHeaders = new HashMap<>();
				extraHeaders.put("Referer", ConfigManager.getInstance().getItemConfigValue("tkwx_referer"));
				webView.loadUrl(url, extraHeaders);
				return true;
			}

			// Hands the payment URL to whichever installed app handles its scheme, started in a
			// new task because the view's context may not be an Activity.
			if (url.startsWith("weixin://wap/pay?")) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					webView.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					// 无法跳转微信时返回上一页
					webView.goBack();
				}

				return true;
			}

			if (url.startsWith("jalvirex://")) {
				url = url.replace("jalvirex://", "file://");
				webView.loadUrl(url);
				return true;
			}

			// 忽略javascripts:void(0)的跳转
			if (url.contains("javascripts:void(0)")) {
				return true;
			}
		}
		return super.shouldOverrideUrlLoading(webView, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {
		Log.d("X5内核问题检测，执行了：TkWebViewClient.shouldInterceptRequest，webResourceRequest的Url："
				+ webResourceRequest.getUrl().toString() + "，Bundle：" + bundle.toString());
		// Same routing as the two-argument request overload, with the extra Bundle passed only to
		// the outer client and to super.
		if (mMyWebViewClient != null) {
			return mMyWebViewClient.shouldInterceptRequest(webView, webResourceRequest, bundle);
		} else {
			WebResourceResponse webResourceResponse = interceptRequest(webView, webResourceRequest.getUrl().toString());
			if (webResourceResponse != null) {
				return webResourceResponse;
			}
		}
		return super.shouldInterceptRequest(webView, webResourceRequest, bundle);
	}

	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String url) {
		super.onReceivedError(webView, errorCode, description, url);
		// 在 API >= 23的时候，在@TargetApi(Build.VERSION_CODES.M)这个方法中处理错误
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return;
		}
		htmlErrorTip(url);
		loadErrorView(webView);
		closeLoading(webView);
		if (mMyWebViewClient != null) {
			mMyWebViewClient.onReceivedError(webView, errorCode, description, url);
		}
	}

	/**
	 * 关闭加载框
	 */
	private void closeLoading(WebView webView) {
		if (webView instanceof MyWebView) {
			MyWebView myWebView = (MyWebView) webView;
			myWebView.setLoadingViewVisibily(View.GONE);
		}
	}

	/**
	 * 检测到Html资源加载失败后给予提示
	 */
	private void htmlErrorTip(String url) {
		// The config value is a "|"-separated list of URL fragments; an empty value turns the
		// check off.
		String htmlUrl = ConfigManager.getInstance().getSystemConfigValue("ErrorTipHtmlUrl", "");
		if (!TextUtils.isEmpty(htmlUrl)) {
			// A toast is shown for each fragment that the URL contains, so with "a.html|b.html"
			// and a URL containing both, two toasts appear; empty entries from "||" are skipped.
			String[] htmls = htmlUrl.split("\\|");
			for (String html : htmls) {
				if (!TextUtils.isEmpty(html) && url.contains(html)) {
					Toast.makeText(JalvirexInitializer.getInstance().getContext(), "您更新的包文件可能存在缺失，请卸载应用后重新安装。", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * 加载错误图片
	 */
	private void loadErrorView(WebView webView) {
		if (webView instanceof MyWebView) {
			MyWebView myWebView = (MyWebView) webView;
			if (myWebView.getLoadErrorView() != null) {
				myWebView.getLoadErrorView().setVisibility(View.VISIBLE);
				// The error drawable is only applied when the error view is an ImageView; other
				// view types are just made visible.
				if (myWebView.getLoadErrorView() instanceof ImageView) {
					((ImageView) myWebView.getLoadErrorView()).setBackgroundResource(R.drawable.tk_framework_load_error);
				}
			}
		}
	}

	/**
	 * 是否应该拦截请求
	 *
	 * @param url 请求的资源的地址
	 */
	private boolean shouldIntercept(String url) {
		if (url.toLowerCase().startsWith("file://")
				|| url.toLowerCase().startsWith("thinkivenative://")) {
			return true;
		}
		return false;
	}

	/**
	 * 拦截回调
	 *
	 * @param url      请求的资源地址
	 * @return 返回WebResourceResponse表示不调用WebView默认流程,否则为默认流程
	 */
	private WebResourceResponse interceptRequest(WebView webView, String url) {
		int index = url.lastIndexOf("thinkivenative://");
		if (index > 1) {
			url = url.substring(index);
		}
		// Returning null here in every non-dispatch case makes the callers fall back to super, so
		// the WebView loads the URL itself.
		if (shouldIntercept(url)) {
			WebResourceResponse webResourceResponse = WebViewUrlDispatcher.getInstance().dispatchUrl(url);
			if (webResourceResponse != null) {
				return webResourceResponse;
			}
			Log.e("shouldInterceptRequest中，dispatchUrl返回为null，导致不拦截！！！当前url：" + url);
			return null;
		}
		return null;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
		Log.d("X5内核问题检测，执行了：TkWebViewClient.shouldInterceptRequest，url："
				+ url);
		// Unlike the request-object overloads, the outer client's answer is thrown away here and
		// the framework's own interception always runs.
		if (mMyWebViewClient != null) {
			mMyWebViewClient.shouldInterceptRequest(webView, url);
		}
		WebResourceResponse webResourceResponse = interceptRequest(webView, url);
		if (webResourceResponse != null) {
			return webResourceResponse;
		}
		return super.shouldInterceptRequest(webView, url);
	}
}
