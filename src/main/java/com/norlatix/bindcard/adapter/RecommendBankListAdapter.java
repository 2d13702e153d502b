/*
 * Fills a list with SupportBank rows. Each row is inflated as a RecommendBankListItem, initialised
 * once, then bound to its bank along with a flag saying whether it is the final row.
 */
package com.norlatix.bindcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlatix.bindcard.R;
import com.norlatix.bindcard.model.SupportBank;
import com.norlatix.bindcard.view.RecommendBankListItem;
import com.norlatix.common.data.DataAdapter;

public class RecommendBankListAdapter extends DataAdapter<SupportBank> {

    public RecommendBankListAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(
            Context context,
            int position,
            SupportBank data,
            ViewGroup parent) {
        // The layout's root must be a RecommendBankListItem or this cast throws
        // ClassCastException.
        RecommendBankListItem item = (RecommendBankListItem) LayoutInflater.from(context).inflate(
                R.layout.norlatix_bind_card_recommend_bank_item,
                parent,
                false);
        item.initViews();
        return item;
    }

    /**
     * The flag is true only for the last position; for example, with 3 items only position 2 gets
     * true.
     */
    @Override
    public void bindView(View view, int position, SupportBank data) {
        ((RecommendBankListItem) view).bind(data, position == items.size() - 1);
    }
}
