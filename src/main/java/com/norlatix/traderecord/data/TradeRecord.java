package com.norlatix.traderecord.data;

import java.io.Serializable;

/**
 * One row of the trade history, as TradeRecordListResult parses it from "tradeList".
 */
public class TradeRecord implements Serializable {
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_CLOSED = 3;

    public String tradeId;
    public String tradeTypeTag;
    public String tradeTypeDesc;
    public long tradeTime;
    public long tradeAmount;
    public String moneyFlow;
    public String scenarioDesc;
    public String productName;
    public int tradeStatus;
    public String tradeStatusDesc;
    public String contentDesc;

    public static boolean isValidTradeStatus(int status) {
        // Only 1 to 3 are known statuses; 0, 4 or a negative value gives false.
        return status >= STATUS_PROCESSING && status <= STATUS_CLOSED;
    }
}
