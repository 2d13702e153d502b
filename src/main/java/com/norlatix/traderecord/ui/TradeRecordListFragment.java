package com.norlatix.traderecord.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlatix.common.data.Params;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.traderecord.R;
import com.norlatix.traderecord.adapter.PageableTradeRecordAdapter;
import com.norlatix.traderecord.data.TradeRecord;
import com.norlatix.traderecord.data.TradeRecordListResult;
import com.norlatix.traderecord.ui.item.TradeRecordListItem;
import com.norlatix.wallet.paging.PagingContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The trade history of entry norlatix.tradeRecord: pages of TradeRecordListItem rows, the next
 * page loading when the list is scrolled to its end. An optional "tradeType" argument (e.g.
 * "transfer") narrows the list.
 */
public class TradeRecordListFragment extends BasePaymentFragment {
    /**
     * These are the rows of all pages loaded so far. RecordAdapter reads this list directly, so
     * call notifyDataSetChanged after each change.
     */
    private final List<TradeRecord> records = new ArrayList<>();
    private PageableTradeRecordAdapter pager;
    private RecordAdapter adapter;
    private TextView emptyView;

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.norlatix_trade_record_list, container, false);
        ListView listView = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView v, int first, int visible, int total) {
                // The last row is on screen when first + visible reaches total, e.g. 15 + 5 >= 20.
                // total > 0 keeps an empty list from paging. pager is null until
                // doActivityCreated, which runs after this view is built.
                if (total > 0 && first + visible >= total && pager != null) {
                    pager.loadMore();
                }
            }
        });
        return view;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle(R.string.norlatix_trade_record_title);
        pager = new PageableTradeRecordAdapter(getActivity(), pagingCallback);
        // Loads the first page; later pages come from the scroll listener.
        pager.refresh();
    }

    private final PagingContract.PagingCallback<TradeRecordListResult> pagingCallback =
            new PagingContract.PagingCallback<TradeRecordListResult>() {
                @Override
                public Params getParams() {
                    Params params = new Params();
                    Bundle args = getArguments();
                    // With no arguments or no "tradeType" entry the request carries no type, so
                    // all trades are listed.
                    String tradeType = args == null ? null : args.getString("tradeType");
                    if (tradeType != null) {
                        params.put("tradeType", tradeType);
                    }
                    return params;
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onError(int code, String message) {
                    showToast(message);
                }

                @Override
                public void onSuccess(TradeRecordListResult result) {
                    // The first page replaces the rows shown, so a refresh doesn't append
                    // duplicates.
                    if (pager.isFirstPage()) {
                        records.clear();
                    }
                    records.addAll(result.mTradeList);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    // Checked again after each load, whatever its outcome.
                    emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                }
            };

    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public TradeRecord getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is already a TradeRecordListItem. The cast needs the item layout's
            // root to be one.
            TradeRecordListItem item = (TradeRecordListItem) convertView;
            if (item == null) {
                item = (TradeRecordListItem) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.norlatix_trade_record_list_item, parent, false);
                // Views are set up once per inflated row; bindData runs on every reuse.
                item.initViews();
            }
            item.bindData(getItem(position));
            return item;
        }
    }
}
