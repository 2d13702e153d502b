/*
 * Turns CommonMenuListItem.ItemData entries into menu rows through DataAdapter's createView and
 * bindView pair. createView inflates a new row and looks up its title view. bindView fills the row
 * and sets a drawable state from the row's position, so a state-list background can draw single,
 * first, last and middle rows differently.
 */
package com.norlatix.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlatix.common.R;
import com.norlatix.common.data.DataAdapter;
import com.norlatix.common.ui.item.CommonMenuListItem;

public class MenuListAdapter extends DataAdapter<CommonMenuListItem.ItemData> {
    /**
     * Created once from the constructor context and reused for every row.
     */
    private LayoutInflater inflater;

    public MenuListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View createView(Context context, int position, CommonMenuListItem.ItemData data, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params. The cast requires the
        // layout root to be a CommonMenuListItem, and initViews must run before bindView because
        // bindData writes into the title view.
        CommonMenuListItem listItem = (CommonMenuListItem) inflater.inflate(R.layout.norlatix_menu_list_item, parent,
                false);
        listItem.initViews();
        return listItem;
    }

    @Override
    public void bindView(View view, int position, CommonMenuListItem.ItemData data) {
        CommonMenuListItem listItem = (CommonMenuListItem) view;
        listItem.bindData(data);

        // Pick the background state from the item's position in the list
        if (this.getCount() == 1) {
            listItem.setExtraState(android.R.attr.state_single);
        } else if (position == 0) {
            listItem.setExtraState(android.R.attr.state_first);
        } else if (position == this.getCount() - 1) {
            listItem.setExtraState(android.R.attr.state_last);
        } else {
            listItem.setExtraState(android.R.attr.state_middle);
        }
    }
}
