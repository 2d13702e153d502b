/*
 * A horizontally scrolling strip of text tabs held in an inner `LinearLayout`, with each tab given
 * equal weight. Tabs are built from `TabItem`s, with the item's tag stored on the tab view so
 * `selectTabByTag` can find it later. Selecting by index or by tag marks exactly that tab selected
 * and scrolls it to the centre. A user click selects the clicked tab and reports its index to the
 * listener, but does not scroll.
 */
package com.norlatix.common.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class ScrollingTabContainer extends HorizontalScrollView {
    /**
     * Kept so that `createTabView` can build tab views after construction.
     */
    private Context context;

    private LinearLayout tabLayout;

    public ScrollingTabContainer(Context context) {
        this(context, null);
    }

    /**
     * Called only for user clicks; `setTabSelected` and `selectTabByTag` do not notify it.
     */
    private TabClickListener tabClickListener;

    public interface TabClickListener {
        void onTabSelected(int index);
    }

    public void setTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    public ScrollingTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        this.setHorizontalScrollBarEnabled(false);

        tabLayout = new LinearLayout(context);
        // Because the row wraps its content, tabs with weight 1 are all measured at the widest
        // tab's size. For example, tabs measuring 80 px and 120 px both become 120 px wide.
        tabLayout.setMeasureWithLargestChildEnabled(true);
        tabLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tabLayout.setLayoutParams(lp);
        addView(tabLayout);
    }

    /**
     * This class reads only `tag`, which is stored on the tab view for lookup, and `text`, which
     * becomes the label.
     */
    public static class TabItem {
        public String tag;
        public int id;
        public String text;
        public String subtext;
    }

    public void addTab(TabItem item, boolean isDefault) {
        if (item == null) {
            return;
        }

        TabView tabView = createTabView(item);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        tabLayout.addView(tabView, lp);
        tabView.setTag(item.tag);

        // `isDefault` only marks this tab as selected; it neither clears other tabs nor scrolls,
        // so passing it twice leaves two tabs selected.
        if (isDefault) {
            tabView.setSelected(isDefault);
        }
    }

    public void addTabAt(TabItem item, int index, boolean isDefault) {
        if (item == null) {
            return;
        }

        TabView tabView = createTabView(item);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // As in addTab, the tag is set so tabs added this way can be found by
        // selectTabByTag.
        tabLayout.addView(tabView, index, lp);
        tabView.setTag(item.tag);

        if (isDefault) {
            tabView.setSelected(isDefault);
        }
    }



    public void addTabs(List<TabItem> items) {
        // Selects the first item.
        addTabsSelecting(items, 0);
    }

    public void addTabsSelecting(List<TabItem> items, int defaultIndex) {
        if (items == null || items.isEmpty()) {
            return;
        }

        // A `defaultIndex` outside the list leaves every added tab unselected.
        for (int i = 0; i < items.size(); i++) {
            addTab(items.get(i), i == defaultIndex);
        }
    }

    /**
     * @param tag TabItem.tag
     * @return index
     * */
    public int selectTabByTag(String tag) {
        // Falls back to index 0 when no tag matches, and returns 0 with nothing selected when
        // there are no tabs. `TextUtils.equals` treats two nulls as equal, so a null tag matches
        // the first tab without a tag.
        int count = tabLayout.getChildCount();
        int index = 0;
        for (int i = 0; i < count; i++) {
           View tt = tabLayout.getChildAt(i);
           String stag = (String) tt.getTag();
            if (TextUtils.equals(stag, tag)) {
                index = i;
                break;
            }
        }

        setTabSelected(index);

        return index;
    }

    /**
     * Deselects every other tab. An index outside `0..count-1` leaves all tabs deselected and does
     * not scroll.
     */
    public void setTabSelected(int index) {
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = tabLayout.getChildAt(i);
            boolean selected = i == index;
            view.setSelected(selected);
            if (selected) {
                scrollToTab(index);
            }
        }
    }

    private void scrollToTab(int index) {
        // The scroll is posted, so the tab's width and left edge are read when the runnable runs,
        // not at call time.
        final View tab = tabLayout.getChildAt(index);
        post(new Runnable() {
            @Override
            public void run() {
                int w = ScrollingTabContainer.this.getWidth() - tab.getWidth();
                // Centres the tab. For example, with a 400 px container and a 100 px tab at left
                // 500, w is 300 and the scroll goes to 500 - 150 = 350, placing the tab at 150 to
                // 250 in the viewport. Out-of-range values are clamped by
                // `HorizontalScrollView.scrollTo`.
                int scrollXTo = tab.getLeft() - w/2;
                ScrollingTabContainer.this.scrollTo(scrollXTo, 0);
            }
        });
    }

    private TabView createTabView(TabItem tabItem) {
        TabView tv = new TabView(context);

        tv.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Marks the clicked tab selected, clears every other tab, and reports the clicked
                // tab's current child index, which can change when `addTabAt` inserts tabs before
                // it.
                TabView tb = (TabView) v;
                tb.setSelected(true);
                int count = tabLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = tabLayout.getChildAt(i);
                    boolean selected = v == view;
                    view.setSelected(selected);

                    if (selected && tabClickListener != null) {
                        tabClickListener.onTabSelected(i);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        tv.setText(tabItem.text);

        return tv;
    }

    @SuppressLint("AppCompatCustomView")
    class TabView extends TextView {
        public TabView(Context context) {
            super(context);

            // A color state list from resources, so the text colour follows the selected state set
            // above; text size and padding are pixel dimensions from resources.
            ColorStateList tabItemTextColor =
                    getResources().getColorStateList(R.color.norlatix_tab_item_bg);
            this.setTextColor(tabItemTextColor);
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.norlatix_text_size_tab_item));

            int paddingLeft = getResources().getDimensionPixelSize(R.dimen.norlatix_tab_item_padding_left);
            int paddingRight = getResources().getDimensionPixelSize(R.dimen.norlatix_tab_item_padding_right);
            this.setPadding(paddingLeft, 0, paddingRight, 0);
        }
    }
}
