/*
 * Binds one installment pay type row in a RecyclerView: logo, card scheme icon, title, activity
 * labels, summary text, a radio mark and, for the selected available row, a grid of terms. bind
 * sets the labels, the summary and the coupon state first, then calls bindTermGrid. For a selected
 * row, bindTermGrid installs a click handler that writes the chosen term position back into the
 * pay type and rebinds the total, reduce label and coupons. The selectedIndexes list is shared
 * state: filled from the pay type or from the selected term, it decides whether the mark view
 * shows an arrow and is clickable. A click on the mark passes that same list to the
 * SelectListener.
 */
package com.norlatix.installment.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.common.data.DataAdapter;
import com.norlatix.common.data.ImageLoader;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.installment.R;
import com.norlatix.installment.order.InstallmentPayType;
import com.norlatix.installment.order.InstallmentTerm;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

/**
 * 分期支付方式选项
 */
public class InstallmentViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "installment_ItemVH";

    /**
     * Coupon indexes for the mark view. Each bind clears and refills the same list object, and
     * that object is what the listener receives, so later binds change the list a listener may
     * still hold.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<>();
    /**
     * Arrow drawn at the right of the mark view when more than one coupon index is held. It is
     * loaded in initCouponState, so it is null until the first bind.
     */
    private Drawable arrowDrawable;

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView markView;
    private final TextView symbolView;
    private final TextView summaryView;
    private final ImageView radioView;

    private final GridView termGrid;

    private final TermAdapter termAdapter;
    /**
     * 银行卡标识
     */
    private final ImageView cardSchemeView;
    /**
     * Attached to the mark view only while more than one coupon index is held. On a throttled
     * click it reports the current index list to selectListener, if one is set.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        protected void onThrottledClick(View v) {
            super.onThrottledClick(v);
            WalletLogger.debug(TAG, "click----" + selectedIndexes.toString());
            if (selectListener != null) {
                selectListener.onIndexesSelected(selectedIndexes);
            }
        }
    };

    private SelectListener selectListener;

    public InstallmentViewHolder(@NonNull View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.icon);
        titleView = itemView.findViewById(R.id.title);
        markView = itemView.findViewById(R.id.mark);
        symbolView = itemView.findViewById(R.id.symbol);
        summaryView = itemView.findViewById(R.id.summary);
        radioView = itemView.findViewById(R.id.radio);

        termGrid = itemView.findViewById(R.id.term_grid);
        cardSchemeView = itemView.findViewById(R.id.iv_card_scheme_icon);

        // Single choice mode lets setItemChecked in bindTermGrid check one term and uncheck the
        // rest. TermItem implements Checkable, so the grid drives its checked styling.
        termAdapter = new TermAdapter(itemView.getContext());
        termGrid.setAdapter(termAdapter);
        termGrid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    }

    /**
     * Shows the selected term's reduce text in the mark view, replacing the pay-type text set by
     * bindLabels. The mark is hidden when there is no selected term or its text is empty.
     */
    private void bindReduceLabel(InstallmentPayType payType) {
        InstallmentTerm selectedTerm = payType.getSelectedTerm();
        String reduceLabel = "";
        if (selectedTerm != null) {
            reduceLabel = selectedTerm.mReduceDesc;
        }

        if (TextUtils.isEmpty(reduceLabel)) {
            markView.setVisibility(View.GONE);
        } else {
            WalletLogger.debug(TAG, "has label");
            markView.setVisibility(View.VISIBLE);
            markView.setText(reduceLabel);
        }
    }

    /**
     * Replaces the coupon indexes with the selected term's list, then refreshes the arrow and
     * click state. With no selected term, the previous indexes are kept but still refreshed.
     */
    private void bindCoupons(InstallmentPayType payType) {
        if (payType == null) {
            return;
        }
        InstallmentTerm selectedTerm = payType.getSelectedTerm();
        if (selectedTerm != null) {
            selectedIndexes.clear();
            selectedIndexes.addAll(selectedTerm.mReduceCouponList);
        }
        refreshCouponClick();
    }

    /**
     * Pay-type level summary, used for rows that are not selected. bindTotal writes the selected
     * term's total into the same view.
     */
    private void bindSummaryLabel(InstallmentPayType payType) {
        if (payType == null) {
            return;
        }
        String summaryLabel = payType.mMaxInstallNumDesc;
        if (TextUtils.isEmpty(summaryLabel)) {
            summaryView.setVisibility(View.GONE);
        } else {
            WalletLogger.debug(TAG, "has summary label");
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summaryLabel);
        }
    }

    /**
     * Requires getSelectedTerm to return a term, since the result is dereferenced directly; an
     * empty total text hides the summary.
     */
    private void bindTotal(InstallmentPayType payType) {
        InstallmentTerm selectedTerm = payType.getSelectedTerm();
        if (TextUtils.isEmpty(selectedTerm.mTotalDesc)) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(selectedTerm.mTotalDesc);
        }
    }

    /**
     * With two or more indexes, the mark gets the arrow and becomes clickable. With zero or one,
     * both are cleared, so a reused row does not keep an earlier listener or arrow.
     */
    private void refreshCouponClick() {
        if (selectedIndexes.size() > 1) {
            markView.setCompoundDrawables(null, null, arrowDrawable, null);
            markView.setOnClickListener(clickListener);
        } else {
            markView.setCompoundDrawables(null, null, null, null);
            markView.setOnClickListener(null);
        }
    }

    private void initCouponState(InstallmentPayType payType) {
        if (payType == null) {
            return;
        }

        // setCompoundDrawables draws a drawable only with bounds already set, unlike the
        // WithIntrinsicBounds variant, so the minimum size is applied as the bounds before use.
        arrowDrawable = itemView.getContext().getResources()
                .getDrawable(R.drawable.norlatix_arrow_down);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(),
                arrowDrawable.getMinimumHeight());
        // Starts from the pay type's index list for its current term; later term clicks replace it
        // through bindCoupons.
        selectedIndexes.clear();
        selectedIndexes.addAll(payType.mSelTerReCopIndexList);
        refreshCouponClick();
    }

    /**
     * Order matters. bindLabels and bindSummaryLabel fill the mark and summary views first, then
     * bindTermGrid may override the summary with the selected term's total. initCouponState runs
     * before any term click can happen, so the arrow drawable is loaded by then.
     */
    public void bind(InstallmentPayType data, boolean selected) {
        // An empty logo URL hides the icon view entirely instead of loading anything.
        if (TextUtils.isEmpty(data.mLogoUrl)) {
            WalletLogger.debug(TAG, "logo url is empty");
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.with(itemView.getContext())
                    .load(data.mLogoUrl)
                    .placeholder(R.drawable.norlatix_default_icon)
                    .into(iconView);
        }

        if (TextUtils.isEmpty(data.mCardSchemeIcon)) {
            cardSchemeView.setVisibility(View.GONE);
        } else {
            cardSchemeView.setVisibility(View.VISIBLE);
            ImageLoader.with(itemView.getContext())
                    .load(data.mCardSchemeIcon)
                    .into(cardSchemeView);
        }

        titleView.setText(data.mTitle);
        bindLabels(data);
        bindSummaryLabel(data);
        initCouponState(data);

        bindTermGrid(data, selected);

        // Unavailable rows dim the icon, scheme icon, title, mark and symbol to 30% opacity.
        // Available rows reset them to 1 because holders are reused across rows. The summary view
        // is not dimmed here.
        if (!data.mAvailable) {
            WalletLogger.debug(TAG, "pay type is not available");
            iconView.setAlpha(0.3f);
            cardSchemeView.setAlpha(0.3f);
            titleView.setAlpha(0.3f);
            markView.setAlpha(0.3f);
            symbolView.setAlpha(0.3f);
        } else {
            iconView.setAlpha(1f);
            cardSchemeView.setAlpha(1f);
            titleView.setAlpha(1f);
            markView.setAlpha(1f);
            symbolView.setAlpha(1f);
        }
    }

    /**
     * Only an available, selected row shows the term grid; an unavailable row hides both the radio
     * and the grid.
     */
    private void bindTermGrid(InstallmentPayType data, boolean selected) {
        if (!data.mAvailable) {
            radioView.setVisibility(View.GONE);
            termGrid.setVisibility(View.GONE);
        } else {
            radioView.setVisibility(View.VISIBLE);
            radioView.setSelected(selected);
            if (selected) {
                termGrid.setVisibility(View.VISIBLE);
                // Forced visible first; bindTotal then sets its text, or hides it again when the
                // total text is empty.
                summaryView.setVisibility(View.VISIBLE);
                // The items are set before setItemChecked, so the stored position marks the
                // current term in the freshly filled grid.
                termAdapter.setItems(data.mTerms);
                termGrid.setItemChecked(data.getSelectedPos(), true);
                bindTotal(data);

                // The lambda captures this bind's data. It is replaced on each selected bind, so
                // clicks always update the pay type bound last.
                termGrid.setOnItemClickListener((parent, view, position, id) -> {
                    WalletLogger.debug(TAG, "term grid click, position: " + position +
                            ", count: " + termAdapter.getCount());
                    if (position >= 0 && position <= termAdapter.getCount()) {
                        termGrid.setSelection(position);
                        // Stores the choice in the pay type so a later bind restores it via
                        // getSelectedPos. The total, reduce label and coupon indexes are then
                        // refreshed for the new term.
                        data.setSelectedPos(position);
                        bindTotal(data);
                        bindReduceLabel(data);
                        bindCoupons(data);
                        // Both branches report the click to the analytics helper; only this branch
                        // changes the selection.
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    } else {
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    }
                });
            } else {
                // An unselected row puts the pay-type summary back, since an earlier selected bind
                // may have left a term total in that view.
                termGrid.setVisibility(View.GONE);
                bindSummaryLabel(data);
            }
        }
    }

    /**
     * symbolView shows mInterestAllowActInfo and markView shows mSelTerReActInfo; an empty string
     * hides the matching view.
     */
    private void bindLabels(InstallmentPayType data) {
        if (data == null) {
            return;
        }

        String symbolLabel = data.mInterestAllowActInfo;
        String maskLabel = data.mSelTerReActInfo;

        if (TextUtils.isEmpty(symbolLabel)) {
            symbolView.setVisibility(View.GONE);
        } else {
            WalletLogger.debug(TAG, "has symbol label");
            symbolView.setVisibility(View.VISIBLE);
            symbolView.setText(symbolLabel);
        }

        if (TextUtils.isEmpty(maskLabel)) {
            markView.setVisibility(View.GONE);
        } else {
            WalletLogger.debug(TAG, "has mask label");
            markView.setVisibility(View.VISIBLE);
            markView.setText(maskLabel);
        }
    }

    /**
     * The listener is read at click time, so setting it after bind still takes effect.
     */
    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Receives the holder's own index list, not a copy.
     */
    public interface SelectListener {
        void onIndexesSelected(ArrayList<Integer> indexList);
    }

    /**
     * bindView casts each cell to TermItem, so the root of the term item layout must be a
     * TermItem.
     */
    private static class TermAdapter extends DataAdapter<InstallmentTerm> {

        private TermAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(Context context, int index, InstallmentTerm item, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.norlatix_installment_term_item,
                    parent, false);
        }

        @Override
        public void bindView(View view, int index, InstallmentTerm item) {
            ((TermItem) view).bindTerm(item);
        }
    }
}
