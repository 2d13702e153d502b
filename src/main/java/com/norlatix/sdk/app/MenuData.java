package com.norlatix.sdk.app;

/**
 * One item of the payment web page's menu: the id the page gets back when it is tapped, and its
 * title.
 */
public class MenuData {
    /**
     * The menu row shows mTitle, and mItemId identifies the tapped item.
     */
    public int mItemId;
    public String mTitle;

    public MenuData(int itemId, String title) {
        mItemId = itemId;
        mTitle = title;
    }
}
