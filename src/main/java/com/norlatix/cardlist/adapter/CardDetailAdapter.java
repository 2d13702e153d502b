/*
 * Supplies a grouped list of bank services, with String headers and BankServiceItem rows, by
 * implementing GroupedList's create and bind hooks. Each create method inflates a layout and
 * caches its child views once, so the matching bind method only casts the recycled view and fills
 * it.
 */
package com.norlatix.cardlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlatix.cardlist.R;
import com.norlatix.cardlist.component.BankServiceListItem;
import com.norlatix.cardlist.data.BankServiceItem;
import com.norlatix.common.component.ListCategoryItem;
import com.norlatix.common.data.GroupedList;

public class CardDetailAdapter extends GroupedList<String, BankServiceItem> {

    private LayoutInflater inflater;

    public CardDetailAdapter(Context context) {
        super(context);
        // One inflater built from the constructor's context serves both create methods, which
        // ignore the context argument passed to them.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View createGroupView(Context context, ViewGroup parent) {
        ListCategoryItem view = (ListCategoryItem) inflater.inflate(
            R.layout.norlatix_list_category_item, parent, false);
        view.bindViews();
        return view;
    }

    @Override
    public View createItemView(Context context, ViewGroup parent) {
        BankServiceListItem view = (BankServiceListItem) inflater.inflate(
            R.layout.norlatix_card_service_list_item, parent, false);
        view.initViews();
        return view;
    }

    @Override
    public void bindGroupView(View view, int position, String item) {
        ((ListCategoryItem) view).setTitle(item, position);
    }

    @Override
    public void bindItemView(View view, int grpPos, BankServiceItem item) {
        ((BankServiceListItem) view).bind(item);
    }
}
