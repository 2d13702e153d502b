/*
 * Holds sidebar configuration as public mutable statics shared by any code that uses them. This
 * includes a table of resource IDs, the fields of the currently selected item, a map from key to
 * resource IDs, a key string and the list of visible item keys.
 */
package com.xiaomi.jr.scaffold;

import com.xiaomi.jr.scaffold.helpers.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SidebarConfig {
    // each item: icon, title, url
    public static int[][] sidebarItems = new int[][]{
            {R.drawable.sidebar_icon_cf, R.string.sidebar_item_cf,R.string.sidebar_item_url_cf,R.drawable.sidebar_icon_bx,R.string.sidebar_item_bx,R.string.sidebar_item_url_bx,R.drawable.sidebar_icon_sxj,R.string.sidebar_item_sxj,R.string.sidebar_item_url_sxj},
            {R.drawable.sidebar_icon_mrqd, R.string.sidebar_item_mrqd,R.string.sidebar_item_url_mrqd,R.drawable.sidebar_icon_hfcz,R.string.sidebar_item_hfcz,R.string.sidebar_item_url_hfcz,R.drawable.sidebar_icon_wdzc,R.string.sidebar_item_wdzc,R.string.sidebar_item_url_wdzc},
            {R.drawable.sidebar_icon_home, R.string.sidebar_item_home,R.string.sidebar_item_url_home},
    };

    /**
     * Only the label has a default, taken from UrlConstants.SCHEME_NAME; the other selected-item
     * fields start as null.
     */
    public static String selectedItemLabel = UrlConstants.SCHEME_NAME;
    public static String selectedItemIcon;
    public static String selectedItemName;
    public static String selectedItemTitle;
    public static String selectedItemExtra;
    public static String selectedItemUrl;

    public static Map<String, int[]> itemResources = new HashMap<String, int[]>();

    public static String configKey = "IDAmZ7qY";


    /**
     * Starts empty and is filled only by whoever configures the sidebar.
     */
    public static List<String> visibleItems = new ArrayList<String>();
}
