/*
 * Retrofit call that fetches a function catalog with a GET to a full URL given on each call, with
 * the caller setting the Cache-Control header.
 */
package com.xiaomi.jr.app.settings.function;

import com.xiaomi.jr.http.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface FunctionService {
    @GET
    Call<ApiResponse<FunctionCatalog>> fetchFunctions(@Header("Cache-Control") String cacheControl, @Url String url);
}
