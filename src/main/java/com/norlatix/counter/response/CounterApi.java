/*
 * Retrofit endpoint declarations for the counter's pay, query and trade-creation requests, all
 * sent as form-encoded POSTs. The four pay methods take a free-form field map and return
 * PayResponse, which maps fields by Gson names. Most query and create calls carry
 * JsonResponseConverter; among their result types, ChargeResult, TradeResult, TransferResult and
 * InstallmentInfo read their fields in doParse.
 */
package com.norlatix.counter.response;

import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.counter.checkout.TradeOrder;
import com.norlatix.counter.model.PromotionInfo;
import com.norlatix.counter.model.RetainActivityInfo;
import com.xiaomi.jr.http.JsonResponseConverter;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CounterApi {
    /**
     * Each map entry becomes one form field; Retrofit rejects a null key or value in a FieldMap
     * with an exception rather than skipping it.
     */
    @FormUrlEncoded
    @POST("api/trade/pay")
    Call<PayResponse> payTrade(@FieldMap Map<String, Object> fieldMap);

    @FormUrlEncoded
    @POST("api/charge/pay")
    Call<PayResponse> payCharge(@FieldMap Map<String, Object> fieldMap);

    @FormUrlEncoded
    @POST("api/withdraw/pay")
    Call<PayResponse> payWithdraw(@FieldMap Map<String, Object> fieldMap);

    @FormUrlEncoded
    @POST("api/transfer/pay")
    Call<PayResponse> payTransfer(@FieldMap Map<String, Object> fieldMap);

    @JsonResponseConverter
    @FormUrlEncoded
    @POST("api/charge/pay/query")
    Call<ChargeResult> queryChargePay(@Field("processId") String processId, @Field("chargeId") String chargeId);

    @JsonResponseConverter
    @FormUrlEncoded
    @POST("api/transfer/query")
    Call<TransferResult> queryTransfer(@Field("processId") String processId, @Field("transferId") String transferId);

    /**
     * The Boolean is boxed, so a null isHasHelpDetail leaves the field out, while a non-null value
     * is sent under the name preSwitch.
     */
    @JsonResponseConverter
    @FormUrlEncoded
    @POST("api/trade/pay/query")
    Call<TradeResult> queryTradePay(@Field("processId") String processId,
                                    @Field("tradeId") String tradeId,
                                    @Field("fingerBindId") String fingerBindId,
                                    @Field("preSwitch") Boolean isHasHelpDetail);

    @FormUrlEncoded
    @POST("api/trade/queryRetainInfo")
    Call<RetainActivityInfo> queryRetainInfo(@Field("processId") String processId);

    /**
     * tradeVersion is a primitive and so is always sent, while a null fingerBindId, ip or mac is
     * left out of the body.
     */
    @JsonResponseConverter
    @FormUrlEncoded
    @POST("api/v4/trade/create")
    Call<TradeOrder> createTrade(@Field("processId") String processId,
                                 @Field("order") String order,
                                 @Field("tradeVersion") int tradeVersion,
                                 @Field("fingerBindId") String fingerBindId,
                                 @Field("ip") String ip,
                                 @Field("mac") String mac);

    @JsonResponseConverter
    @FormUrlEncoded
    @POST("api/v4/trade/qrpay")
    Call<TradeOrder> createQrPay(@Field("processId") String processId,
                                 @Field("qrPayUrl") String qrPayUrl,
                                 @Field("tradeVersion") int tradeVersion,
                                 @Field("ip") String ip,
                                 @Field("mac") String mac);

    @JsonResponseConverter
    @FormUrlEncoded
    @POST("api/trade/activity/entry")
    Call<PromotionInfo> getActivityEntry(@Field("processId") String processId);

    @JsonResponseConverter
    @FormUrlEncoded
    @POST("api/mijin/term/apply")
    Call<InstallmentInfo> applyMijinTerm(@Field("processId") String processId, @Field("term") int term);

    /**
     * The leading slash makes this path resolve from the base URL's host root, dropping any path
     * the base URL carries, unlike the relative paths above.
     */
    @JsonResponseConverter
    @FormUrlEncoded
    @POST("/api/pwdFreePayment/open")
    Call<NorlatixResponse> openPwdFreePayment(@Field("processId") String processId, @Field("entrance") String entrance);
}
