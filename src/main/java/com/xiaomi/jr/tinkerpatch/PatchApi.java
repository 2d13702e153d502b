/*
 * Declares the single Retrofit call that fetches patch metadata from a caller-supplied URL.
 */
package com.xiaomi.jr.tinkerpatch;

import com.xiaomi.jr.http.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface PatchApi {
    @GET
    Call<ApiResponse<PatchInfo>> fetchPatchInfo(@Url String url);
}
