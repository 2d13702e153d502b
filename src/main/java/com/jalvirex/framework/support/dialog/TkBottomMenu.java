/*
 * Shows a bottom-anchored menu dialog built from a list of BottomMenu entries. with() creates the
 * instance with an arguments bundle, outside-tap cancelling and bottom placement. Callers then
 * chain setMenus and setOnMenuClickListener before the view is built. convertView adds a divider
 * and a title row to the parent layout for each entry. A tap dismisses the dialog, passes the
 * tapped view and its BottomMenu to the listener, then reports the click to analytics.
 */
package com.jalvirex.framework.support.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.framework.support.R;
import com.jalvirex.framework.support.model.BottomMenu;
import com.jalvirex.framework.support.util.TKDensityUtil;

import java.util.ArrayList;

/**
 * 底部菜单弹窗
 */
public class TkBottomMenu extends BaseNiceDialog<TkBottomMenu> {

    private String type;
    /**
     * Holds the caller's list by reference, so edits made to it before convertView runs show up in
     * the menu; null means no rows are added.
     */
    private ArrayList<BottomMenu> menuArrayList;
    private OnMenuClickListener mOnMenuClickListener;

    public static TkBottomMenu with() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "type");
        TkBottomMenu bottomMenu = new TkBottomMenu();
        // The arguments carry a "type" entry that onCreate reads back into the type field.
        bottomMenu.setArguments(bundle);
        //显示在底部，点击Dialog弹窗外部关闭Dialog
        bottomMenu.setOutCancel(true);
        bottomMenu.setShowBottom(true);
        return bottomMenu;
    }

    @Override
    public int intLayoutId() {
        return R.layout.tk_framework_support_dialog_bottom_menu_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        type = bundle.getString("type");
    }

    public TkBottomMenu setMenus(ArrayList<BottomMenu> menuArrayList) {
        this.menuArrayList = menuArrayList;
        return this;
    }

    public TkBottomMenu setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
        return this;
    }

    @Override
    public void convertView(ViewHolder viewHolder, final TkBottomMenu dialog) {
        // Rows are appended to whatever the layout's ll_parent already holds, so calling
        // convertView again on the same view would duplicate them.
        LinearLayout tk_bottomMenu_parent = (LinearLayout) viewHolder.getView(R.id.ll_parent);
        if (menuArrayList != null) {
            for (int i = 0; i < menuArrayList.size(); i++) {
                // Each entry adds two children, a divider and then its title, so the first row
                // also has a line above it; three menus give six children in the order divider,
                // item, divider, item, divider, item.
                View divider = new View(getContext());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, TKDensityUtil.dp2px(0.5f));
                divider.setLayoutParams(lp);
                divider.setBackgroundColor(0xffececec);
                // With a null root the item layout's own layout_* attributes are not applied, so
                // addView gives the TextView LinearLayout's default params.
                TextView menuItem_TextView = (TextView) mInflater.inflate(R.layout.tk_framework_support_menu_item_textview, null);
                BottomMenu menu = menuArrayList.get(i);
                menuItem_TextView.setText(menu.getTitle());
                tk_bottomMenu_parent.addView(divider);
                tk_bottomMenu_parent.addView(menuItem_TextView);
                // Each listener captures its own BottomMenu, so the callback receives the tapped
                // entry without looking up an index.
                menuItem_TextView.setOnClickListener(new MyOnClickListener(menu));
            }
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        private BottomMenu bottomMenu;

        public MyOnClickListener(BottomMenu bottomMenu) {
            this.bottomMenu = bottomMenu;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The dialog is dismissed before the callback runs, and the listener is optional; with
            // none set, a tap only closes the menu.
            dismiss();
            if (mOnMenuClickListener != null) {
                mOnMenuClickListener.onClick(v, bottomMenu);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public interface OnMenuClickListener {
        void onClick(View view, BottomMenu menu);
    }
}
