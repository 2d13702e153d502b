/*
 * Declares the Retrofit endpoints for credit authorization: reading the authorization list,
 * reading upload progress for one data type, and uploading encrypted data as multipart. The paths
 * have no leading slash, so they resolve relative to the base URL of the client that creates this
 * interface.
 */
package com.xiaomi.jr.app.creditauth;

import com.xiaomi.jr.http.response.ApiResponse;
import com.xiaomi.jr.personaldata.provider.PersonalData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import okhttp3.MultipartBody;

public interface CreditAuthApi {

    @GET("credit/user/authorization/list")
    Call<ApiResponse<PersonalData>> getAuthorizationList();

    @GET("credit/user/authorization/progress")
    Call<ApiResponse<Long>> getUploadProgress(@Query("type") int type);

    @Multipart
    @POST("credit/user/authorization/upload")
    Call<ApiResponse<Boolean>> uploadAuthorization(@Header("X-Mifi-Token") String pkToken, @Part("type") int type, @Part("progress") long progress, @Part MultipartBody.Part data);
}
