/*
 * Retrofit endpoint that fetches the ad list from a URL given per call, passing window as a query
 * parameter and sending Cache-Control: no-store.
 */
package com.xiaomi.jr.ad.api;

import com.xiaomi.jr.ad.AdItem;
import com.xiaomi.jr.http.response.ApiResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AdApi {

    @GET
    @Headers("Cache-Control: no-store")
    Call<ApiResponse<List<AdItem>>> fetchAds(@Url String url, @Query("window") int window);

}
