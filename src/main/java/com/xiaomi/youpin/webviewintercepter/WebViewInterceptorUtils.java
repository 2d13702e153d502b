/*
 * Cannot be instantiated, because of its private constructor, and declares no other members.
 */
package com.xiaomi.youpin.webviewintercepter;

public final class WebViewInterceptorUtils {
    private WebViewInterceptorUtils() {}   //No Objects~!
}
