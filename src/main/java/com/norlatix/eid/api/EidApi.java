/*
 * Declares the Retrofit calls for the eID flow: permission query, two open steps, revoke, dot
 * reporting and token query. All but queryToken are form-encoded POSTs with @Field parameters,
 * queryToken is a GET with a query parameter, and every call sends the Client-control:noEncrypt
 * header.
 */
package com.norlatix.eid.api;

import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.eid.data.EidData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface EidApi {


    @FormUrlEncoded
    @Headers("Client-control:noEncrypt")
    @POST("/eid/queryPermissionSDK")
    Call<EidData> getQrCode(@Field("logId") String logId,
                                         @Field("carrierSn") String carrierSn,
                                         @Field("timeStamp") String timeStamp);


    @FormUrlEncoded
    @Headers("Client-control:noEncrypt")
    @POST("/eid/openStep2SDK")
    Call<EidData> openStep2(@Field("processId") String processId,
                                         @Field("ph2Packet") String ph2Packet,
                                         @Field("idcarrier") String idcarrier,
                                         @Field("carrierSn") String carrierSn);


    @FormUrlEncoded
    @Headers("Client-control:noEncrypt")
    @POST("/eid/openStep1SDK")
    Call<EidData> openStep1(@Field("processId") String processId,
                                         @Field("ph1Packet") String ph1Packet);

    @FormUrlEncoded
    @Headers("Client-control:noEncrypt")
    @POST("/eid/revokeEIDSDK")
    Call<EidData> revokeEid(@Field("processId") String processId, @Field("carrierSn") String carrierSn,
                           @Field("isLoginXiaomi") String isLoginXiaomi);


    /**
     * Unlike the others, this call returns NorlatixResponse rather than EidData and sends its
     * whole payload as one data field.
     */
    @FormUrlEncoded
    @Headers("Client-control:noEncrypt")
    @POST("/eid/dotSDK")
    Call<NorlatixResponse> doDot(@Field("data") String data);


    /**
     * The only GET here, so processId goes in the URL query string rather than in a form body.
     */
    @Headers("Client-control:noEncrypt")
    @GET("/eid/queryTokenSDK")
    Call<EidData> queryToken(@Query("processId")String processId);
}
