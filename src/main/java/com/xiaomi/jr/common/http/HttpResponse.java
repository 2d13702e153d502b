/*
 * Plain result of a blocking request: a success flag and the response body.
 */
package com.xiaomi.jr.common.http;

public class HttpResponse {
    public boolean success;
    public String body;
}
