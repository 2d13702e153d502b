package com.android.jalvirex.framework.network.http;

public class HttpRequestBean {
}
