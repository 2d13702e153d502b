/*
 * One trade type filled from the type list response.
 */
package com.norlatix.traderecord.data;

public class TradeType {
    // 流水的类型,表示类型的id
    public int typeId;
    // 流水类型描述
    public String label;
    // 流水类型tag
    public String tag;
}
