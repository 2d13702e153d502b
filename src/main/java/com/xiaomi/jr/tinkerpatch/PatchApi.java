package com.xiaomi.jr.tinkerpatch;

import com.xiaomi.jr.http.response.ApiResponse2;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface PatchApi {
    @GET
    Call<ApiResponse2<PatchInfo>> fetchPatchInfo(@Url String url);
}
