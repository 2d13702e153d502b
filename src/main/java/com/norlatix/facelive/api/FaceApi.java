package com.norlatix.facelive.api;

import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.facelive.model.EidResult;
import com.norlatix.facelive.model.ProcessIdResult;
import com.norlatix.facelive.model.RouteResult;
import com.norlatix.facelive.model.VerifyResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every call sends "Client-control:noEncrypt". Paths match the PATH_* constants in FaceConstants,
 * so a change in one place must be made in the other.
 */
public interface FaceApi {

    /**
     * 获取流程
     *
     * @param partnerId      partnerId
     * @param processId      processId
     * @param dataSourceList dataSourceList
     */
    @Headers({"Client-control:noEncrypt"})
    @GET("/face/getRouteSDK")
    Call<RouteResult> getRoute(@Query("partnerId") String partnerId, @Query("processId") String processId,
                               @Query("dataSourceList") String dataSourceList);



    /**
     * eid授权
     *
     * @param processId         processId
     * @param authorizationType authorizationType
     * @param carrierSn         carrierSn
     * @param operationType     operationType
     */
    @Headers({"Client-control:noEncrypt"})
    @FormUrlEncoded
    @POST("/eid/authorizationSDK")
    Call<NorlatixResponse> authorizeEid(@Field("processId") String processId,
                                     @Field("authorizationType") String authorizationType,
                                     @Field("carrierSn") String carrierSn,
                                     @Field("operationType") String operationType);

    /**
     * 提交人脸
     *
     * @param processId  processId
     * @param partnerId  partnerId
     * @param dataSource dataSource
     * @param faceDetail faceDetail
     * @param pass       pass
     */
    @Headers({"Client-control:noEncrypt"})
    @FormUrlEncoded
    @POST("/face/commitSDK")
    Call<VerifyResult> commitFace(@Field("processId") String processId,
                                  @Field("partnerId") String partnerId,
                                  @Field("dataSource") String dataSource,
                                  @Field("faceDetail") String faceDetail,
                                  @Field("pass") String pass);

    /**
     * eid 绑定
     *
     * @param processId     processId
     * @param liveImage     liveImage
     * @param isDownloadUrl isDownloadUrl
     * @param dataSource    dataSource
     * @param threshold     threshold
     * @param delta         delta
     * @param imageEnv      imageEnv
     * @param pass          pass
     */
    @Headers({"Client-control:noEncrypt"})
    @FormUrlEncoded
    @POST("/eid/bindIdentitySDK")
    Call<EidResult> bindIdentity(@Field("processId") String processId,
                                 @Field("liveImage") String liveImage,
                                 @Field("isDownloadUrl") String isDownloadUrl,
                                 @Field("dataSource") String dataSource,
                                 @Field("threshold") String threshold,
                                 @Field("delta") String delta,
                                 @Field("imageEnv") String imageEnv,
                                 @Field("pass") String pass);

    /**
     * 获取processId
     *
     * @param partnerId partnerId
     * @param sign      sign
     * @param logId     logId
     * @param timeStamp timeStamp
     * @param source    source
     */
    @Headers({"Client-control:noEncrypt"})
    @FormUrlEncoded
    @POST("/face/getPermissionSDK")
    Call<ProcessIdResult> getPermission(@Field("partnerId") String partnerId,
                                        @Field("sign") String sign,
                                        @Field("logId") String logId,
                                        @Field("timeStamp") String timeStamp,
                                        @Field("source") String source);

    /**
     * eid打点
     *
     * @param data data
     */
    @Headers({"Client-control:noEncrypt"})
    @FormUrlEncoded
    @POST("/eid/dotSDK")
    Call<NorlatixResponse> doDot(@Field("data") String data);

}
