/*
 * Supplies views for a flat, ungrouped list of AccountEntry items, using the same
 * BankServiceListItem widget as the grouped adapter but a separate simple layout. createView
 * inflates it and calls bindViews once; bindView casts the view back and hands it the entry.
 */
package com.norlatix.bankcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlatix.bankcard.R;
import com.norlatix.bankcard.component.BankServiceListItem;
import com.norlatix.common.data.DataAdapter;
import com.norlatix.wallet.extension.IBankCardServiceProvider;

public class SimpleBankServiceAdapter
        extends DataAdapter<IBankCardServiceProvider.AccountEntry> {
    private LayoutInflater inflater;

    public SimpleBankServiceAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Position and item are not used here; the entry only reaches the widget in bindView.
     */
    @Override
    public View createView(Context context, int position, IBankCardServiceProvider.AccountEntry item, ViewGroup parent) {
        BankServiceListItem listItem = (BankServiceListItem) inflater.inflate(R.layout.norlatix_simple_bank_service_list_item, parent, false);
        listItem.bindViews();
        return listItem;
    }

    @Override
    public void bindView(View view, int position, IBankCardServiceProvider.AccountEntry item) {
        BankServiceListItem listItem = (BankServiceListItem) view;
        listItem.bindItem(item);
    }
}
