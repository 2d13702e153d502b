/*
 * Declares two Retrofit form POST calls to eID endpoints. Each sends a header telling the client
 * layer to skip encryption, and each decodes the reply into AuthQrResult.
 */
package cn.telvotec.service.api;

import cn.telvotec.service.model.AuthQrResult;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface EidApi {

    @POST("/eid/queryPermissionSDK")
    @Headers("Client-control:noEncrypt")
    @FormUrlEncoded
    Call<AuthQrResult> getQrCode(@Field("logId") String logId, @Field("carrierSn") String carrierSn,
                              @Field("timeStamp") String timeStamp);


    @POST("/eid/acquireAccessSDK")
    @Headers("Client-control:noEncrypt")
    @FormUrlEncoded
    Call<AuthQrResult> acquireAccessSdk(@Field("logId") String logId, @Field("accessName") String accessName);
}
