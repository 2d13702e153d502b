/*
 * Builds a TradeInfo for a trade and reports it to tracking. It is sent either as a doPay event
 * with its three labels, optionally plus a result, or as a joined type string under the Trade
 * category.
 */
package com.norlatix.counter.checkout;

import com.norlatix.common.data.track.EventBuilder;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.counter.data.request.PayRequestBuilder;
import com.norlatix.counter.data.request.TradeInfo.TradeType;

public class TradeLogger {
    private static final String CATEGORY_TRADE = "Trade";
    private static final String ACTION_ALL = "all";

    public static TradeInfo createTradeInfo(PayRequestBuilder requestBuilder, TradeType tradeType) {
        // Starts from the request builder's labels when a builder is given; with no builder, or a
        // null from toPayType, it falls back to an empty TradeInfo.
        TradeInfo tradeInfo = requestBuilder != null ? requestBuilder.toPayType() : null;
        if (tradeInfo == null) {
            tradeInfo = new TradeInfo();
        }
        // Only the four known trade types set a label; any other value, null included, leaves
        // whatever tradeType the request builder supplied.
        if (tradeType == TradeType.TYPE_PAY) {
            tradeInfo.setTradeType("Pay");
        } else if (tradeType == TradeType.TYPE_RECHARGE) {
            tradeInfo.setTradeType("Recharge");
        } else if (tradeType == TradeType.TYPE_WITHDRAW) {
            tradeInfo.setTradeType("Withdraw");
        } else if (tradeType == TradeType.TYPE_TRANSFER) {
            tradeInfo.setTradeType("Transfer");
        }

        return tradeInfo;
    }

    public static void logDoPay(TradeInfo tradeInfo) {
        EventBuilder builder = EventBuilder.create();
        builder.name("doPay");
        builder.put("validateType", tradeInfo.getValidateType());
        builder.put("payType", tradeInfo.getPayType());
        builder.put("tradeType", tradeInfo.getTradeType());
        EventTracker.track(builder);
    }

    public static void logTradeTypes(TradeInfo tradeInfo) {
        TrackingUtils.recordEvent(CATEGORY_TRADE, ACTION_ALL, "types", tradeInfo.toString());
    }

    public static void logTradeResult(TradeInfo tradeInfo, String result) {
        EventBuilder builder = EventBuilder.create();
        // Uses the same event name as logDoPay; only the extra result field tells the two events
        // apart.
        builder.name("doPay");
        builder.put("validateType", tradeInfo.getValidateType());
        builder.put("payType", tradeInfo.getPayType());
        builder.put("tradeType", tradeInfo.getTradeType());
        builder.put("result", result);
        EventTracker.track(builder);
    }
}
