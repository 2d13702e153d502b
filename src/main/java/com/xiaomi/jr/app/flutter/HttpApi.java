/*
 * Retrofit interface used by HttpChannel. It offers a form-encoded POST and a GET whose
 * Cache-Control header is set per call. Both target a full URL given at run time and are parsed as
 * ApiResponse<Object>.
 */
package com.xiaomi.jr.app.flutter;

import com.xiaomi.jr.http.SkipAutoLog;
import com.xiaomi.jr.http.response.ApiResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface HttpApi {
    @SkipAutoLog
    @POST
    @FormUrlEncoded
    Call<ApiResponse<Object>> postRequest(@Url String url, @FieldMap Map<String, Object> params);

    @SkipAutoLog
    @GET
    Call<ApiResponse<Object>> getWithCache(@Header("Cache-Control") String cacheControl, @Url String url, @QueryMap Map<String, Object> params);
}
