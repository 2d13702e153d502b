/*
 * Shows one row of a recommended-bank list from a SupportBank: either a bank entry with logo,
 * name, supported card type and coupon text, or a single "more" entry. The constructors look
 * nothing up, so initViews must run after the row's children exist and before bind, which uses the
 * cached views.
 */
package com.norlatix.bindcard.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlatix.bindcard.R;
import com.norlatix.bindcard.model.SupportBank;
import com.norlatix.common.data.ImageLoader;

public class RecommendBankListItem extends RelativeLayout {
    private ImageView iconView;
    private TextView nameView;
    private TextView typeView;
    private TextView couponView;
    private TextView moreView;
    private View dividerView;

    public RecommendBankListItem(Context context) {
        this(context, null);
    }

    public RecommendBankListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendBankListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Searches this view's own children, so it works only once the row's layout is inside it.
     */
    public void initViews() {
        iconView = findViewById(R.id.iv_icon_bind_card_recommend_item);
        nameView = findViewById(R.id.tv_bank_name_bind_card_recommend_item);
        typeView = findViewById(R.id.tv_bank_name_bind_card_recommend_type);
        couponView = findViewById(R.id.tv_coupon_bind_card_recommend_item);
        moreView = findViewById(R.id.tv_more_bind_card_recommend_item);
        dividerView = findViewById(R.id.v_divider_bind_card_recommend_item);
    }

    /**
     * A "more" item shows only moreView; a bank item shows the other four views, some of which the
     * coupon and card-type checks below hide again.
     */
    public void bind(SupportBank info, boolean lastItem) {
        iconView.setVisibility(info.isMore() ? GONE : VISIBLE);
        nameView.setVisibility(info.isMore() ? GONE : VISIBLE);
        typeView.setVisibility(info.isMore() ? GONE : VISIBLE);
        couponView.setVisibility(info.isMore() ? GONE : VISIBLE);
        moreView.setVisibility(info.isMore() ? VISIBLE : GONE);

        if (!info.isMore()) {
            nameView.setText(info.getBankName());
            ImageLoader.with(getContext())
                    .load(info.getBankLogo())
                    .placeholder(R.drawable.norlatix_default_icon)
                    .into(iconView);

            // The coupon line appears only when there is coupon text.
            if (TextUtils.isEmpty(info.getCouponDesc())) {
                couponView.setVisibility(GONE);
            } else {
                couponView.setVisibility(VISIBLE);
                couponView.setText(info.getCouponDesc());
            }

            // Without DEBIT_CARD the row is labelled credit-only, and without CREDIT_CARD it is
            // labelled debit-only; a value with both hides the label, and a value with neither is
            // labelled credit-only because the first check wins.
            String cardType = info.getCardTypes();
            if (!cardType.contains("DEBIT_CARD")) {
                typeView.setText(getContext().getResources().getString(R.string.norlatix_bind_card_bank_card_type_support,
                        getContext().getResources().getString(R.string.norlatix_bind_card_bank_card_type_credit)));
            } else if (!cardType.contains("CREDIT_CARD")) {
                typeView.setText(getContext().getResources().getString(R.string.norlatix_bind_card_bank_card_type_support,
                        getContext().getResources().getString(R.string.norlatix_bind_card_bank_card_type_debit)));
            } else {
                typeView.setVisibility(GONE);
            }
        }

        // The last row has no divider under it.
        dividerView.setVisibility(lastItem ? View.GONE : View.VISIBLE);
    }
}
