/*
 * Shows one installment pay option with a channel header row on top and a bank list below it that
 * is visible only while the option is checked. Construction inflates the layout into this view and
 * attaches an empty TermBanksAdapter. bind then casts the PayType to InstallmentPay, fills the
 * header and hands the installment banks to that adapter. Item clicks go to the ItemClickListener
 * passed to bind, FAQ clicks go to the listener from setFaqListener, and the adapter reports
 * selection changes to the CheckedChangeListener it is given. Callers read the chosen bank and
 * term back through the two position getters.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.adapter.TermBanksAdapter;
import com.norlatix.ucashier.data.InstallmentPay;
import com.norlatix.ucashier.data.PayType;
import com.norlatix.ucashier.data.ThemeHolder;
import com.norlatix.ucashier.listener.ResultListener;
import com.norlatix.ucashier.utils.Image;
import com.norlatix.ucashier.viewholder.BindableView;
import com.norlatix.ucashier.viewholder.CheckedChangeListener;
import com.norlatix.ucashier.viewholder.CheckedChangeable;
import com.norlatix.ucashier.viewholder.FaqListenable;
import com.norlatix.ucashier.viewholder.ItemClickListener;

public class PayTypeItemCardTermView extends LinearLayout implements
    BindableView<PayType>, CheckedChangeable, FaqListenable {
    private static final String TAG = "PayTypeItemCardTermView";

    /**
     * Created once in setupRecycler with no data. bind replaces its banks, and both position
     * getters and the checked-change listener go through it.
     */
    private TermBanksAdapter mAdapter;
    private PayTypeChannelView mChannelView;
    private RecyclerView mBankRecycler;
    private ResultListener mFaqListener;

    public PayTypeItemCardTermView(Context context) {
        this(context, null);
    }

    public PayTypeItemCardTermView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayTypeItemCardTermView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains here, so the child views exist before bind or setCheck can run.
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated layout to this LinearLayout and returns
        // the same container, so the lookups below search its children.
        View view = View.inflate(getContext(), R.layout.ucashier_list_item_card_term_view, this);
        mChannelView = (PayTypeChannelView) view.findViewById(R.id.ptcv_paytype_item_term);
        mBankRecycler = (RecyclerView) view.findViewById(R.id.ferv_banks_item_term);
        setupRecycler();
    }

    private void setupRecycler() {
        // Starts with no data, so the list stays empty until bind supplies banks.
        mAdapter = new TermBanksAdapter(getContext(), null);
        mBankRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mBankRecycler.setAdapter(mAdapter);
    }

    /**
     * The whole row and the channel view's check control route to the same listener, so tapping
     * either one selects this option.
     */
    private void setCheckListener(View.OnClickListener listener) {
        setOnClickListener(listener);
        mChannelView.setCheckViewClickListener(listener);
    }

    /**
     * Delegates to the adapter, so the value is only as current as the adapter's own term
     * selection.
     */
    public int getCheckedTermPosition() {
        return mAdapter.getSelectedTermIndex();
    }

    /**
     * The bank row position the adapter reports as selected.
     */
    public int getExpandedPosition() {
        return mAdapter.getSelectedPosition();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void bind(PayType payType, ItemClickListener<PayType> listener) {
        // The cast assumes every PayType bound here is an InstallmentPay. Any other subtype throws
        // ClassCastException.
        InstallmentPay pay = (InstallmentPay) payType;

        mChannelView.setChannel(pay.payTitle);
        mChannelView.setRecommended(pay.recommended);
        // The FAQ icon appears only when there is tip text. mFaqListener is read at click time, so
        // a listener set after bind still receives the click.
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

        // The suffix logo is optional. The bundled union logo is the fallback when loading fails,
        // and with no URL the logo is hidden.
        if (!TextUtils.isEmpty(payType.suffixIconUrl)) {
            mChannelView.setUnionLogoVisible(true);
            Image.with(getContext()).load(payType.suffixIconUrl).fallback(R.drawable.ucashier_union_logo).into(mChannelView.getUnionLogoView());
        } else {
            mChannelView.setUnionLogoVisible(false);
        }

        mChannelView.setActivities(pay.getActivityList());

        mChannelView.setThemeInfo(ThemeHolder.getTheme());
        Image.with(getContext()).load(pay.payIconUrl).into(mChannelView.getIconView());
        // Rebuilt on every bind so the click carries the PayType of the latest binding, which
        // matters when a recycled view is rebound.
        setCheckListener(new SimpleClickListener() {
            @Override
            protected void doClick(View view) {
                CommonLog.d(TAG, "clicked");
                if (listener != null) {
                    listener.onItemClick(payType);
                }
            }
        });
        mAdapter.setBanks(pay.getInstallments());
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
        // Collapsing only hides the bank list. Only expanding plays the expand animation.
        mBankRecycler.setVisibility(checked ? VISIBLE : GONE);
        if (checked) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ucashier_list_expand);
            mBankRecycler.startAnimation(animation);
        }
    }

    @Override
    public void setCheckedChangeListener(CheckedChangeListener listener) {
        // The listener goes straight to the adapter and is not stored here, so selection changes
        // are reported from the bank list.
        mAdapter.setSelectionListener(listener);
    }

    @Override
    public void setFaqListener(ResultListener listener) {
        mFaqListener = listener;
    }
}
