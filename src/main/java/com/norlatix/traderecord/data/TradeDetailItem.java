/*
 * One label and value row in a detail section, filled directly by the parser.
 */
package com.norlatix.traderecord.data;

public class TradeDetailItem {
    // 类别名
    public String label;
    // 值
    public String value;
}
