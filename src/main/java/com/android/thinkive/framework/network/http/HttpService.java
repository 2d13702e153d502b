package com.android.thinkive.framework.network.http;

public class HttpService {
}
