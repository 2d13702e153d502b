/*
 * Declares a redirect filter that maps a URL to a replacement string.
 */
package com.android.jalvirex.framework.hybrid;

import androidx.annotation.NonNull;

/**
 * url的重定向过滤器
 */
public interface IFilter {

	public String filter(@NonNull String url);

}
