/*
 * Declares the Retrofit endpoints behind face verification: reading the liveness configuration,
 * obtaining a biz token, querying remaining attempts and submitting the final result as a
 * multipart form. Each method only builds a Call. LoanVerificationProvider runs every call
 * synchronously with execute(), and every reply arrives wrapped in ApiResponse.
 */
package com.xiaomi.jr.loanverification;

import com.xiaomi.jr.http.SkipAutoLog;
import com.xiaomi.jr.http.response.ApiResponse;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface CertApi {

    /**
     * providers comes from VerificationConfig.getSupportedProviders(). The reply names the face
     * provider to use and its license.
     */
    @GET("v1/appConfig/livenessDetector/v4")
    @SkipAutoLog
    Call<ApiResponse<LivenessConfig>> fetchLivenessConfig(@Query("providers") String providers,
                              @Query("isLiveDetection") boolean isLiveDetection);

    /**
     * provider is the integer data source, and metaInfo carries the caller info passed to
     * fetchBizToken.
     */
    @GET("v1/user/cert/system/bizToken")
    Call<ApiResponse<BizTokenResult>> fetchBizTokenRemote(@Query("provider") int provider,
                                                           @Query("metaInfo") String metaInfo,
                                                           @Query("isLiveDetection") boolean isLiveDetection);

    @GET("v1/user/cert/timesLeft")
    Call<ApiResponse<Integer>> fetchTimesLeft();

    @Multipart
    @POST("v1/user/cert/system/complete/v2")
    Call<ApiResponse<CertStatusResult>> completeVerification(@Part("smDeviceId") String deviceId,
                              @Part("por") String por,
                              @Part("provider") int provider,
                              @Part("sdkVersion") int sdkVersion,
                              @Part("extra") String extra,
                              @Part("bizToken") String bizToken,
                              @Part("data") String verifyToken,
                              @Part("aliyunBizId") String aliyunBizId,
                              @Part("tencentBizId") String tencentBizId,
                              @Part MultipartBody.Part bestImage,
                              @Part("delta") String delta,
                              @Part MultipartBody.Part deltaFile,
                              @Part("isLiveDetection") boolean isLiveDetection);
}
