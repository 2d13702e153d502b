/*
 * Declares the one endpoint that returns the list of trusted QR-code URL prefixes.
 */
package com.xiaomi.jr.app.scan;

import com.xiaomi.jr.http.response.ApiResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ScanWhiteListApi {

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path in
     * the base URL.
     */
    @GET("/jr/api/domain/v1/queryWhiteList")
    Call<ApiResponse<List<String>>> queryWhiteList();
}
