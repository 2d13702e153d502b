/*
 * Retrofit declaration of the form-encoded POST that asks the server to validate a fingerprint
 * payment pass; FpApiVerifyViewModel obtains it through ServiceCache.
 */
package com.norlatix.authority.api;

import com.norlatix.authority.data.FingerprintPassUrls;
import com.norlatix.common.http.NorlatixResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FingerprintPassApi {

    /**
     * 指纹验证
     * @param tradeId           流水号
     * @param fingerBindId      绑定凭证
     * @param fingerId          指纹Id
     * @param fingerPayPass     指纹支付密码
     * @param userId            用户长Id
     */
    @FormUrlEncoded
    @POST(FingerprintPassUrls.VALIDATE_PATH)
    Call<NorlatixResponse> validateFingerprintPass(@Field("processId") String processId,
                                                @Field("tradeId") String tradeId,
                                                @Field("fingerBindId") String fingerBindId,
                                                @Field("fingerId") String fingerId,
                                                @Field("fingerPayPass") String fingerPayPass,
                                                @Field("userId") String userId);
}
