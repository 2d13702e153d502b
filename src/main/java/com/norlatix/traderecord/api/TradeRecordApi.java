/*
 * Retrofit interface for the trade-record POST endpoints. The detail and revoke calls send tradeId
 * and tradeType as form fields, and the list call sends whatever map the pager builds. Three of
 * the calls convert their JSON into result types through the JsonResponseConverter annotation.
 */
package com.norlatix.traderecord.api;

import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.traderecord.data.TradeDetailResult;
import com.norlatix.traderecord.data.TradeRecordListResult;
import com.norlatix.traderecord.data.TradeTypeListResult;
import com.xiaomi.jr.http.JsonResponseConverter;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TradeRecordApi {

    @POST("api/trans/record/v2/detail")
    @FormUrlEncoded
    @JsonResponseConverter
    Call<TradeDetailResult> getTradeDetail(@Field("tradeId") String tradeId,
                                          @Field("tradeType") String tradeType);

    /**
     * Each map entry becomes a form field; Retrofit rejects a null map, a null key or a null value
     * here.
     */
    @POST("api/trans/record/v2/list")
    @FormUrlEncoded
    @JsonResponseConverter
    Call<TradeRecordListResult> getTradeRecords(@FieldMap Map<String, Object> params);

    /**
     * Takes no arguments and is not form-encoded.
     */
    @POST("api/trans/record/type/list")
    @JsonResponseConverter
    Call<TradeTypeListResult> getTradeTypes();

    /**
     * The response body is read as a plain NorlatixResponse.
     */
    @POST("api/transfer/revoke")
    @FormUrlEncoded
    Call<NorlatixResponse> revokeTrade(@Field("tradeId") String tradeId,
                                   @Field("tradeType") String tradeType);
}
