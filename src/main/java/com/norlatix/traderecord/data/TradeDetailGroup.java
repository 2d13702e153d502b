/*
 * Holds one titled section of detail rows. Rows are appended in order, and getItems returns the
 * live list, so changes a caller makes to it affect the group.
 */
package com.norlatix.traderecord.data;

import java.util.ArrayList;

public class TradeDetailGroup {
    private String title;
    private ArrayList<TradeDetailItem> items = new ArrayList<>();

    public TradeDetailGroup(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addItem(TradeDetailItem item) {
        items.add(item);
    }

    public ArrayList<TradeDetailItem> getItems() {
        return items;
    }
}
