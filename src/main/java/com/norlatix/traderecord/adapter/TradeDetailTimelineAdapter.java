/*
 * Shows timeline steps, handing each entry to its row together with the entry after it. The last
 * row gets null as its next entry.
 */
package com.norlatix.traderecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlatix.common.data.DataAdapter;
import com.norlatix.traderecord.R;
import com.norlatix.traderecord.data.TradeTimelineItem;
import com.norlatix.traderecord.ui.item.TradeDetailTimeLineListItem;

public class TradeDetailTimelineAdapter extends DataAdapter<TradeTimelineItem> {

    private LayoutInflater inflater;

    public TradeDetailTimelineAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View createView(Context context, int position, TradeTimelineItem data, ViewGroup parent) {
        TradeDetailTimeLineListItem item = (TradeDetailTimeLineListItem) inflater.inflate(R.layout
                        .norlatix_trade_detail_timeline_list_item,
                parent, false);
        item.initViews();
        return item;
    }

    @Override
    public void bindView(View view, int position, TradeTimelineItem data) {
        // With 3 entries, position 1 receives entry 2; at position 2 the test 2 < 2 fails, so next
        // is null.
        TradeTimelineItem next = position < getCount() - 1 ? (TradeTimelineItem) getItem(position + 1) : null;
        (((TradeDetailTimeLineListItem) view)).bindData(data, next);
    }
}
