/*
 * Holds one timeline step filled by the detail parser; amount is 0 and timeLabel is empty when the
 * response omits them.
 */
package com.norlatix.traderecord.data;

public class TradeTimelineItem {

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ACTIVE = 1;

    // 标签文案
    public String label;
    // 时间标签
    public String timeLabel;

    public long amount;

    public int status;
    public int jointRelevance;
}
