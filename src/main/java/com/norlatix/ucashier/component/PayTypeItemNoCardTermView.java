/*
 * Shows an installment pay option whose terms appear in a two-column grid, with a total-cost line
 * above it. Both are visible only while the option is checked. Construction inflates the layout
 * and attaches an empty TermItemAdapter. bind casts the PayType to InstallmentPay, fills the
 * channel header, loads the term list into the adapter and preselects the term flagged as checked.
 * When the adapter reports a selection, onItemChecked notifies the CheckedChangeListener and
 * rewrites the total from that term's cost. Item and FAQ clicks go to the listeners from bind and
 * setFaqListener.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.sdk.common.utils.Utils;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.adapter.TermItemAdapter;
import com.norlatix.ucashier.adapter.TermItemDecoration;
import com.norlatix.ucashier.data.InstallmentPay;
import com.norlatix.ucashier.data.PayType;
import com.norlatix.ucashier.data.TermInfo;
import com.norlatix.ucashier.data.ThemeHolder;
import com.norlatix.ucashier.listener.ResultListener;
import com.norlatix.ucashier.utils.Image;
import com.norlatix.ucashier.viewholder.BindableView;
import com.norlatix.ucashier.viewholder.CheckedChangeListener;
import com.norlatix.ucashier.viewholder.CheckedChangeable;
import com.norlatix.ucashier.viewholder.FaqListenable;
import com.norlatix.ucashier.viewholder.ItemClickListener;

import java.util.List;

/**
 * no card term view.
 */
public class PayTypeItemNoCardTermView extends LinearLayout implements
    BindableView<PayType>, CheckedChangeable, FaqListenable {

    private static final String TAG = "PayTypeItemNoCardTermView";
    /**
     * Shared by the grid layout manager and the item decoration so the spacing matches the column
     * count.
     */
    private static final int SPAN_COUNT = 2;

    private PayTypeChannelView mChannelView;
    private TextView mTotalMoneyView;
    private RecyclerView mItemRecycler;
    private ResultListener mFaqListener;
    /**
     * Set through setCheckedChangeListener and called from onItemChecked each time the adapter
     * reports a term selection.
     */
    private CheckedChangeListener mCheckedListener;

    public PayTypeItemNoCardTermView(Context context) {
        this(context, null);
    }

    public PayTypeItemNoCardTermView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayTypeItemNoCardTermView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.ucashier_list_item_no_card_term_view, this);
        mChannelView = (PayTypeChannelView) view.findViewById(R.id.ptcv_paytype_item_term);
        mTotalMoneyView = view.findViewById(R.id.tv_total_money_paytype_item_term);
        mItemRecycler = view.findViewById(R.id.ferv_paytype_item_term);
        setupRecycler(mItemRecycler);
    }

    private void setupRecycler(RecyclerView recycler) {
        recycler.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        recycler.addItemDecoration(new TermItemDecoration(SPAN_COUNT));
        // The adapter starts empty. bind and getCheckedPosition fetch it back from the
        // RecyclerView and cast it, so it must remain a TermItemAdapter.
        recycler.setAdapter(new TermItemAdapter(getContext(), null));
    }

    private void setCheckListener(View.OnClickListener listener) {
        setOnClickListener(listener);
        mChannelView.setCheckViewClickListener(listener);
    }

    /**
     * Reflects the default chosen in bind until the user picks another term.
     */
    public int getCheckedPosition() {
        TermItemAdapter adapter = (TermItemAdapter) mItemRecycler.getAdapter();
        return adapter.getSelectedPosition();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void bind(final PayType payType, final ItemClickListener<PayType> listener) {
        // Throws ClassCastException for any PayType that is not an InstallmentPay.
        InstallmentPay pay = (InstallmentPay) payType;

        mChannelView.setChannel(payType.payTitle);
        mChannelView.setRecommended(payType.recommended);
        mChannelView.setActivities(payType.getActivityList());
        // The FAQ icon is shown only with tip text. mFaqListener is read at click time, so a
        // listener set after bind still works.
        if (!TextUtils.isEmpty(payType.payTipExt)) {
            mChannelView.setFaqVisible(true);
            mChannelView.setFaqClickListener(new SimpleClickListener() {
                @Override
                protected void doClick(View view) {
                    CommonLog.d(TAG, "faq clicked");
                    if (mFaqListener != null) {
                        mFaqListener.onResult(payType.getActivityText(), payType.payTipExt);
                    }
                }
            });
        } else {
            mChannelView.setFaqVisible(false);
        }

        // The suffix logo is optional, falls back to the bundled union logo and is hidden without
        // a URL.
        if (!TextUtils.isEmpty(payType.suffixIconUrl)) {
            mChannelView.setUnionLogoVisible(true);
            Image.with(getContext()).load(payType.suffixIconUrl).fallback(R.drawable.ucashier_union_logo).into(mChannelView.getUnionLogoView());
        } else {
            mChannelView.setUnionLogoVisible(false);
        }

        mChannelView.setThemeInfo(ThemeHolder.getTheme());
        Image.with(getContext()).load(payType.payIconUrl).into(mChannelView.getIconView());
        // Rebuilt on each bind so a recycled view reports the PayType it currently shows.
        setCheckListener(new SimpleClickListener() {
            @Override
            protected void doClick(View view) {
                CommonLog.d(TAG, "clicked : " + payType.payName);
                if (listener != null) {
                    listener.onItemClick(payType);
                }
            }
        });
        // The select listener captures this list, so a reported position indexes the same list
        // that was loaded into the adapter.
        List<TermInfo> items = pay.getInstallmentInfo().getTermInfoList();
        TermItemAdapter adapter = (TermItemAdapter) mItemRecycler.getAdapter();
        // Set before the items and default selection so it is already in place if those calls
        // report a selection.
        adapter.setOnSelectListener((position) -> onItemChecked(items, position));
        adapter.setItems(items);
        // For example, if only the third term is flagged checked, index 2 is preselected. If none
        // is flagged, index 0 is used.
        adapter.setSelectedPosition(findDefaultIndex(items));
    }

    private void onItemChecked(List<TermInfo> items, int position) {
        CommonLog.d(TAG, "checked position : " + position);
        if (mCheckedListener != null) {
            // Passes the term position as the first argument and a fixed 0 as the second.
            mCheckedListener.onCheckedChanged(position, 0);
        }
        // The position must be a valid index into items. The total line is built by formatting
        // that term's total cost as a full price inside an HTML string resource.
        TermInfo term = items.get(position);
        mTotalMoneyView.setText(Html.fromHtml(getContext().getResources().getString(R.string.ucashier_installment_total_fee,
            Utils.getFullPrice(term.getTotalCost()))));
    }

    /**
     * Returns the first flagged term. A list with no flag returns 0, and so does an empty list, so
     * the first slot is the default.
     */
    private int findDefaultIndex(List<TermInfo> items) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void applyUpdate(int updateCode) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setCheck(boolean checked) {
        mChannelView.setChecked(checked);
        // The total line and the grid hide and show together. One animation instance is started on
        // both so they expand in step.
        mTotalMoneyView.setVisibility(checked ? VISIBLE : GONE);
        mItemRecycler.setVisibility(checked ? VISIBLE : GONE);
        if (checked) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ucashier_list_expand);
            mTotalMoneyView.startAnimation(animation);
            mItemRecycler.startAnimation(animation);
        }
    }

    @Override
    public void setCheckedChangeListener(CheckedChangeListener listener) {
        mCheckedListener = listener;
    }

    @Override
    public void setFaqListener(ResultListener listener) {
        mFaqListener = listener;
    }
}
