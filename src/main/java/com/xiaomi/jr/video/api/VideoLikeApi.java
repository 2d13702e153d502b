/*
 * Retrofit call that posts a like or an unlike for a video to a URL the caller supplies, sending
 * vid and like as form-encoded fields.
 */
package com.xiaomi.jr.video.api;

import com.xiaomi.jr.http.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface VideoLikeApi {
    @POST
    @FormUrlEncoded
    Call<ApiResponse<Void>> likeVideo(@Url String url, @Field("vid") String videoId,
            @Field("like") boolean like);
}
