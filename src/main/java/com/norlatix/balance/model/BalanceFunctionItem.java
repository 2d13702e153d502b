/*
 * Holds one parsed extra-function row: red-dot flag, title, summary and target entry.
 */
package com.norlatix.balance.model;

import com.norlatix.common.entry.Entry;

/**
 * 余额页面功能列表项
 *
 */
public class BalanceFunctionItem {
    public boolean showDot;
    public String title;
    public String summary;
    public Entry entry;
}
