package com.syvonix.lib.applet.page.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/** The tab bar of a tab page: one TabItemView for each tab of the app config's tab list. */
public class PageTabBar extends LinearLayout {

    public interface TabBarListener {
        void onTabItemTap(int index, TabItemInfo item);
    }

    private final List<TabItemView> items = new ArrayList<>();
    private TabBarListener tabBarListener;
    private int currentIndex = -1;

    public PageTabBar(Context context, AppConfig appConfig) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // 56dp in pixels: at a density of 2.0 the bar is 112 px high.
        int height = (int) (56 * getResources().getDisplayMetrics().density);
        List<TabItemInfo> list = appConfig.getTabItemList();
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            // Every tab starts with the same unselected and selected text colours until
            // setItemStyle replaces them.
            TabItemView view = new TabItemView(context, appConfig, list.get(i), 0xff7a7e83, 0xff3cc51f);
            // The listener is read at tap time, so one set after construction still gets taps;
            // with none set a tap does nothing.
            view.setOnClickListener(v -> {
                if (tabBarListener != null) {
                    tabBarListener.onTabItemTap(index, view.getItem());
                }
            });
            items.add(view);
            // Width 0 with weight 1 shares the width equally: four tabs on a 1080 px bar get 270
            // px each, and a GONE tab's share goes to the others.
            addView(view, new LayoutParams(0, height, 1f));
        }
    }

    public void setTabBarListener(TabBarListener listener) {
        tabBarListener = listener;
    }

    /** Selects the tab at index, or when index is -1 the tab of the page path. */
    public void selectTabItem(String path, int index) {
        // An out-of-range index falls back to the first tab whose page path equals path; if none
        // matches, nothing changes and the old selection stays.
        if (index < 0 || index >= items.size()) {
            index = -1;
            for (int i = 0; i < items.size(); i++) {
                if (TextUtils.equals(items.get(i).getPagePath(), path)) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) {
            return;
        }
        currentIndex = index;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == index);
        }
    }

    /**
     * Null until a tab has been selected.
     */
    public TabItemView getCurrentTabItemView() {
        return currentIndex < 0 ? null : items.get(currentIndex);
    }

    /** Lays the tabs out for the orientation: icon beside text in landscape, above it in portrait. */
    public void setSelectedIndex(int orientation) {
        int itemOrientation = orientation == Configuration.ORIENTATION_LANDSCAPE ? HORIZONTAL : VERTICAL;
        for (TabItemView item : items) {
            item.setOrientation(itemOrientation);
        }
    }

    public void setItemText(int index, String text) {
        if (index >= 0 && index < items.size()) {
            items.get(index).setText(text);
        }
    }

    public void setItemVisible(int index, boolean visible) {
        if (index >= 0 && index < items.size()) {
            items.get(index).setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** The bar's colours: its background and the text of tabs not selected and selected. */
    public void setItemStyle(String path, String backgroundColor, String normalColor, String selectedColor) {
        // A null or empty background keeps the current one, while the text colours are parsed and
        // applied to every tab regardless.
        if (!TextUtils.isEmpty(backgroundColor)) {
            setBackgroundColor(ColorUtils.parseColor(backgroundColor));
        }
        for (TabItemView item : items) {
            item.setColors(ColorUtils.parseColor(normalColor), ColorUtils.parseColor(selectedColor));
        }
    }

    public void setItemLabels(int index, String text, String iconPath, String selectedIconPath) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        // A null text keeps the label, but both icon paths are always replaced, null ones
        // included, and a null path hides that icon.
        if (text != null) {
            items.get(index).setText(text);
        }
        items.get(index).setIcons(iconPath, selectedIconPath);
    }
}
