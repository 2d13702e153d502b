package com.norlatix.traderecord.api;

import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.traderecord.data.TradeDetailResult;
import com.norlatix.traderecord.data.TradeRecordListResult;
import com.norlatix.traderecord.data.TradeTypeListResult;
import com.xiaomi.jr.http.JsonResponseConverter;

import java.util.Map;

import l.c_2;
import l.x.e_2;
import l.x.o;

/**
 * Endpoints for trade detail, paged record list, trade type list and revoking a transfer.
 */
public interface TradeRecordApi {

    @o("api/trans/record/v2/detail")
    @e_2
    @JsonResponseConverter
    c_2<TradeDetailResult> getTradeDetail(@l.x.c_2("tradeId") String tradeId,
                                          @l.x.c_2("tradeType") String tradeType);

    /**
     * The map supplies every form field, including pageNo and pageSize built by the paging
     * adapter.
     */
    @o("api/trans/record/v2/list")
    @e_2
    @JsonResponseConverter
    c_2<TradeRecordListResult> getTradeRecords(@l.x.d_2 Map<String, Object> params);

    /**
     * Takes no parameters, unlike the other endpoints.
     */
    @o("api/trans/record/type/list")
    @JsonResponseConverter
    c_2<TradeTypeListResult> getTradeTypes();

    /**
     * The response body is read as a plain NorlatixResponse.
     */
    @o("api/transfer/revoke")
    @e_2
    c_2<NorlatixResponse> revokeTrade(@l.x.c_2("tradeId") String tradeId,
                                   @l.x.c_2("tradeType") String tradeType);
}
