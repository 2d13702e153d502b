package com.norlatix.traderecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.norlatix.common.http.NorlatixException;
import com.norlatix.traderecord.data.TradeRecord;
import com.norlatix.traderecord.data.TradeRecordListResult;
import com.norlatix.traderecord.ui.item.TradeRecordListItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The trade history (entry norlatix.tradeRecord): a page of records from the server and the row
 * that shows one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeRecordListTest {

    private static JSONObject record(int status, String moneyFlow) throws Exception {
        return new JSONObject().put("tradeId", "t1").put("tradeTypeTag", "pay")
                .put("tradeTypeDesc", "Pay").put("tradeTime", 1700000000000L)
                .put("tradeAmount", 1234).put("moneyFlow", moneyFlow).put("scenarioDesc", "")
                .put("productName", "Phone").put("tradeStatus", status)
                .put("tradeStatusDesc", "Finished").put("contentDesc", "Paid to shop");
    }

    private static TradeRecordListResult page(JSONObject... records) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject r : records) {
            list.put(r);
        }
        TradeRecordListResult result = new TradeRecordListResult();
        result.parse(new JSONObject().put("errcode", 200).put("tradeList", list));
        return result;
    }

    @Test
    public void aRecordIsParsedAndShownInItsRow() throws Exception {
        TradeRecordListResult result = page(record(TradeRecord.STATUS_FINISHED, "OUT"));
        assertTrue(result.isSuccess());
        assertEquals(1, result.mTradeList.size());

        TradeRecordListItem row = (TradeRecordListItem) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.norlatix_trade_record_list_item, null);
        row.initViews();
        row.bindData(result.mTradeList.get(0));

        // without a scenario the row's title is the record's description
        assertEquals("Paid to shop", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Finished", ((TextView) row.findViewById(R.id.trade_status)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.price)).getText().toString().contains("12.34"));
    }

    @Test(expected = NorlatixException.class)
    public void anUnknownStatusRejectsThePage() throws Exception {
        page(record(TradeRecord.STATUS_FINISHED, "OUT"), record(7, "OUT"));
    }

    @Test(expected = NorlatixException.class)
    public void aMoneyFlowOtherThanInOrOutRejectsThePage() throws Exception {
        page(record(TradeRecord.STATUS_FINISHED, "SIDEWAYS"));
    }
}
