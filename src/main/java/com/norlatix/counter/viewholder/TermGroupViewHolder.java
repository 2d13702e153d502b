/*
 * Row for an installment group. It extends the checkable row with a grid of term options inflated
 * from a view stub at construction. bind fills the row from the group's logo and texts and hands
 * the group's terms to TermAdapter. TermAdapter checks the term whose id equals the id given to
 * the constructor. Clicks on the grid go to the listener set through setOnTermSelectedListener.
 */
package com.norlatix.counter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.norlatix.common.data.DataAdapter;
import com.norlatix.counter.R;
import com.norlatix.counter.checkout.CounterUiUtils;
import com.norlatix.counter.checkout.TermGroup;
import com.norlatix.counter.component.TermItem;
import com.norlatix.counter.model.InstallmentInfo;
import com.norlatix.counter.model.PayType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class TermGroupViewHolder extends CheckableViewHolder {

    private ViewStub termStub;
    private GridView termGrid;
    private TermAdapter termAdapter;

    public TermGroupViewHolder(@NonNull View itemView, String selectedPayTypeId) {
        super(itemView);

        termStub = itemView.findViewById(R.id.term_stub);
        // 展开 ViewStub，加载分期网格
        termStub.setVisibility(View.VISIBLE);

        // The grid can only be found after the stub above is inflated, so this lookup must follow
        // setVisibility.
        termGrid = itemView.findViewById(R.id.term_grid);
        termAdapter = new TermAdapter(itemView.getContext(), selectedPayTypeId);
        termGrid.setAdapter(termAdapter);
    }

    public void setOnTermSelectedListener(OnTermSelectedListener listener) {
        // A null listener is ignored, leaving any earlier click listener on the grid in place.
        if (listener == null) {
            return;
        }

        termGrid.setOnItemClickListener((parent, view, position, id) -> {
                // The tracking call is made whether or not the item is passed to the listener.
                if (position >= 0 && position <= termAdapter.getCount()) {
                    PayType payType = (PayType) termAdapter.getItem(position);
                    listener.onTermSelected(payType);
                    SensorsDataAutoTrackHelper.trackListView(parent,view, position);
                } else {
                    SensorsDataAutoTrackHelper.trackListView(parent,view, position);
            }
        });
    }

    public void setTermsVisible(boolean isVisible) {
        termGrid.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(PayType payType, int position) {
        // Non-group pay types leave the row as it was; the cast below relies on this check.
        if (!payType.isTermGroup()) {
            return;
        }

        // Uses the group's logo URL, not a bank card icon, and overrides the parent bind without
        // calling it.
        loadIcon(payType.mLogoUrl);

        loadCardSchemeIcon("");

        bindText(CounterUiUtils.getPayTypeTitle(itemView.getContext(), payType),
                payType.mContentHint, payType.mPayTip);

        TermGroup termGroup = (TermGroup) payType;
        termAdapter.setItems(termGroup.mTerms);
    }

    private static class TermAdapter extends DataAdapter<PayType> {

        /**
         * Fixed at construction; bindView compares each term's id with it.
         */
        private String selectedPayTypeId;

        private TermAdapter(Context context, String selectedPayTypeId) {
            super(context);
            this.selectedPayTypeId = selectedPayTypeId;
        }

        @Override
        public View createView(Context context, int position, PayType payType,
                                  ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.norlatix_counter_pay_type_mifi_term, parent, false);
        }

        /**
         * The item layout's root must be a TermItem, and every term must carry mTermPayType, whose
         * title, summary and corner tips fill the item.
         */
        @Override
        public void bindView(View view, int position, PayType payType) {
            TermItem item = (TermItem) view;
            item.setChecked(TextUtils.equals(payType.mPayTypeId, selectedPayTypeId));
            TermItem.TermItemData data = new TermItem.TermItemData();
            data.code = payType.mPayType;
            InstallmentInfo installmentInfo = payType.mTermPayType;
            data.title = installmentInfo.mTitle;
            data.fee = installmentInfo.mSummary;
            data.mark = installmentInfo.mCornerTips;
            item.bind(data);
        }
    }

    public interface OnTermSelectedListener {

        void onTermSelected(PayType payType);
    }
}
