package com.android.thinkive.framework;

public class WebViewManager {
}
