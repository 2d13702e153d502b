/*
 * Supplies the views for a grouped list of bank-card service entries, with String group titles as
 * headers and AccountEntry rows beneath them. Each create method inflates its layout and calls
 * bindViews on the new widget once; each bind method casts the given view back to that widget type
 * and fills it, so a view passed to a bind method must come from the matching create method.
 */
package com.norlatix.bankcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlatix.bankcard.R;
import com.norlatix.bankcard.component.BankServiceListItem;
import com.norlatix.common.component.ListCategoryItem;
import com.norlatix.common.data.GroupedList;
import com.norlatix.wallet.extension.IBankCardServiceProvider;

public class BankServiceAdapter
        extends GroupedList<String, IBankCardServiceProvider.AccountEntry> {
    private LayoutInflater inflater;

    public BankServiceAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View createGroupView(Context context, ViewGroup parent) {
        // The cast holds only while the layout's root element is a ListCategoryItem; otherwise it
        // throws a ClassCastException.
        ListCategoryItem item = (ListCategoryItem) inflater.inflate(R.layout.norlatix_list_category_item, parent, false);
        item.bindViews();
        return item;
    }

    @Override
    public View createItemView(Context context, ViewGroup parent) {
        BankServiceListItem item = (BankServiceListItem) inflater.inflate(R.layout.norlatix_bank_service_list_item, parent, false);
        item.bindViews();
        return item;
    }

    @Override
    public void bindGroupView(View view, int position, String title) {
        ListCategoryItem categoryItem = (ListCategoryItem) view;
        categoryItem.setTitle(title, position);
    }

    @Override
    public void bindItemView(View view, int position, IBankCardServiceProvider.AccountEntry entry) {
        BankServiceListItem item = (BankServiceListItem) view;
        item.bindItem(entry);
    }
}
