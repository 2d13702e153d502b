package com.norlatix.installment.api;

import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.installment.order.InstallmentOrderInfo;
import com.xiaomi.jr.http.JsonResponseConverter;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * API for installment.
 */
public interface InstallmentApi {
    /**
     * Create a installment order.
     *
     * @param processId
     *            processId
     * @param order
     *            order
     * @param ip
     *            ip
     * @param mac
     *            mac
     * @return Info of this order.
     */
    @JsonResponseConverter
    @FormUrlEncoded
    @POST("api/credit/installment/create")
    Call<InstallmentOrderInfo> createInstallment(
            @Field("processId") String processId,
            @Field("order") String order,
            @Field("ip") String ip,
            @Field("mac") String mac);

    /**
     * Upload installment.
     *
     * @param payType
     *            payType
     * @param term
     *          installment term
     * @param processId
     *            processId
     * @param bankId
     *            bankId
     * @param bindId
     *            bindId
     * @param couponId
     *            couponId.
     * @return Simple api response.
     */
    @FormUrlEncoded
    @POST("api/credit/installment/upload")
    Call<NorlatixResponse> uploadInstallment(
            @Field("payType") String payType,
            @Field("term") int term,
            @Field("processId") String processId,
            @Field("bankId") String bankId,
            @Field("bindId") String bindId,
            @Field("couponId") String couponId);
}
