/*
 * Abstracts HTTP with paired asynchronous and blocking forms of POST, GET and PUT; the
 * asynchronous forms report through HttpCallback, and the blocking ones return an HttpResponse.
 * Only POST carries form parameters and file bytes, and every method sends cookies.
 */
package com.xiaomi.jr.common.http;

import java.util.Map;

public interface HttpClient {
    void postAsync(final String url, Map<String, String> params, Map<String, byte[]> files, Map<String, String> cookies, HttpCallback callback);
    HttpResponse post(final String url, Map<String, String> params, Map<String, byte[]> files, Map<String, String> cookies);
    void getAsync(final String url, Map<String, String> cookies, HttpCallback callback);
    HttpResponse get(final String url, Map<String, String> cookies);
    void putAsync(final String url, Map<String, String> cookies, HttpCallback httpCallback);
    HttpResponse put(final String url, Map<String, String> cookies);
}
