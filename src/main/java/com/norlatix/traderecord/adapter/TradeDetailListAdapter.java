/*
 * Turns a grouped list with String headers and TradeDetailItem rows into two kinds of inflated
 * views, a category header and a detail row. Each view is inflated without attaching to the
 * parent, and initViews runs once when it is created. Binding only casts the supplied view and
 * pushes data into it, so each bind method must receive a view built by its matching create
 * method.
 */
package com.norlatix.traderecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlatix.common.data.GroupedList;
import com.norlatix.traderecord.R;
import com.norlatix.traderecord.data.TradeDetailItem;
import com.norlatix.traderecord.ui.item.TradeDetailListCategoryItem;
import com.norlatix.traderecord.ui.item.TradeDetailListItem;

public class TradeDetailListAdapter extends GroupedList<String, TradeDetailItem> {
    private LayoutInflater inflater;

    public TradeDetailListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View createGroupView(Context context, ViewGroup parent) {
        // The cast succeeds only if the root of this layout is a TradeDetailListCategoryItem.
        TradeDetailListCategoryItem item = (TradeDetailListCategoryItem) inflater.inflate(R.layout.norlatix_trade_detail_list_category_item,
                parent, false);
        item.initViews();
        return item;
    }

    @Override
    public View createItemView(Context context, ViewGroup parent) {
        TradeDetailListItem item = (TradeDetailListItem) inflater.inflate(R.layout.norlatix_trade_detail_list_item,
                parent, false);
        item.initViews();
        return item;
    }

    @Override
    public void bindGroupView(View view, int position, String data) {
        // A view created by createItemView would fail this cast, so group and item views must
        // never be mixed.
        TradeDetailListCategoryItem categoryItem = (TradeDetailListCategoryItem) view;
        categoryItem.setCategory(data);
    }

    @Override
    public void bindItemView(View view, int position, TradeDetailItem data) {
        TradeDetailListItem itemView = (TradeDetailListItem) view;
        itemView.bindData(data);
    }
}
