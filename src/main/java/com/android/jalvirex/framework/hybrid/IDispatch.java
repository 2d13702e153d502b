/*
 * Declares the single routing step that turns a requested web resource URL into a WebView
 * response.
 */
package com.android.jalvirex.framework.hybrid;

import androidx.annotation.NonNull;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * 用于web资源的路由，对不同的资源进行不同的处理 <br>
 */
public abstract interface IDispatch {

	public WebResourceResponse dispatchUrl(@NonNull String url);
}
