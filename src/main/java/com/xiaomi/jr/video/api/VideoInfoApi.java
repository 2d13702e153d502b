/*
 * Retrofit call that fetches video data from a URL the caller supplies, sending the video id as
 * the vid query parameter.
 */
package com.xiaomi.jr.video.api;

import com.xiaomi.jr.http.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface VideoInfoApi {
    @GET
    Call<ApiResponse<VideoResult>> fetchVideo(@Url String url, @Query("vid") String vid);
}
