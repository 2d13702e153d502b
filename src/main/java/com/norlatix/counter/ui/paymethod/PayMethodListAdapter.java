/*
 * Adapter for the grouped pay-method list, with String category headers and PayType rows on top of
 * GroupedList. It inflates header and item layouts, binds them through PayMethodListCategory and
 * PayMethodListItem, and hands its hint listener to each row at bind time.
 */
package com.norlatix.counter.ui.paymethod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlatix.common.data.GroupedList;
import com.norlatix.counter.model.PayType;
import com.norlatix.counter.ui.item.PayMethodListCategory;
import com.norlatix.counter.ui.item.PayMethodListItem;
import com.norlatix.wallet.platform.R;

public class PayMethodListAdapter extends GroupedList<String, PayType> {

    private LayoutInflater inflater;

    private PayMethodListItem.OnHintClickListener hintClickListener;

    public PayMethodListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Headers and anything that is not a PayType can never be selected; a PayType row can be only
     * while it is available.
     */
    @Override
    public boolean isEnabled(int position) {
        Object item = getItem(position);
        if (item instanceof PayType) {
            return ((PayType)item).mAvailable;
        }
        return false;
    }

    public void setOnHintClickListener(PayMethodListItem.OnHintClickListener l) {
        hintClickListener = l;
    }

    @Override
    public View createItemView(Context context, ViewGroup parent) {
        // The item row finds its children in onFinishInflate, so it needs no extra setup here,
        // unlike the header below.
        return (PayMethodListItem) inflater.inflate(R.layout.norlatix_choose_pay_method_item, parent,
                false);
    }

    @Override
    public View createGroupView(Context context, ViewGroup parent) {
        PayMethodListCategory category = (PayMethodListCategory) inflater.inflate(
                R.layout.norlatix_choose_pay_method_item_text, parent, false);
        // Headers need findViews before bindGroupView runs, because PayMethodListCategory does not
        // look up its views by itself.
        category.findViews();
        return category;
    }

    @Override
    public void bindGroupView(View view, int position, String data) {
        PayMethodListCategory item = (PayMethodListCategory) view;
        item.bindData(data, position);
    }

    @Override
    public void bindItemView(View view, int position, PayType data) {
        // With no adapter listener set, a recycled row keeps any listener it was given earlier.
        if (hintClickListener != null) {
            ((PayMethodListItem) view).setHintButtonClickListener(hintClickListener);
        }
        ((PayMethodListItem) view).bindPayMethod(data, position);
    }

    /**
     * Scans every position, headers included, with PayType.equals and returns the flat list
     * position of the first match, or -1 when none matches; payType must not be null.
     */
    public int indexOf(PayType payType) {
        for (int i = 0; i < getCount(); i++) {
            Object item = getItem(i);
            if (item != null && item instanceof PayType && payType.equals(item)) {
                return i;
            }
        }
        return -1;
    }
}
