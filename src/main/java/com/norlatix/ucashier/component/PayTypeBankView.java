package com.norlatix.ucashier.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.ThemeConfig;

/**
 * 钱包支付方式的一行: icon, title, coupon text, a "more discounts" text, an arrow and a check box.
 * A BANK row is a card or the balance; a MORE row opens all pay types and has no check box.
 */
public class PayTypeBankView extends LinearLayout {
    public enum BankViewType {
        BANK, MORE
    }

    private ImageView iconView;
    private TextView titleView;
    private TextView discountView;
    private TextView moreDiscountView;
    private ImageView arrowView;
    private UCashierCheckBox checkBox;
    /**
     * Until setType runs, the check box shows as the layout sets it, even though type starts as
     * BANK.
     */
    private BankViewType type = BankViewType.BANK;

    public PayTypeBankView(Context context) {
        this(context, null);
    }

    public PayTypeBankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayTypeBankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view, so the layout's views become its children and the ids below
        // must exist in ucashier_paytype_bank_view.
        View contentView = View.inflate(getContext(), R.layout.ucashier_paytype_bank_view, this);
        iconView = contentView.findViewById(R.id.iv_icon_paytype_bank);
        titleView = contentView.findViewById(R.id.tv_title_paytype_bank);
        discountView = contentView.findViewById(R.id.tv_discount_paytype_bank);
        moreDiscountView = contentView.findViewById(R.id.tv_more_discount_paytype_bank);
        arrowView = contentView.findViewById(R.id.iv_arrow_paytype_bank);
        checkBox = contentView.findViewById(R.id.cb_paytype_bank);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * True for a BANK row, false for a MORE row.
     */
    public boolean isNormalType() {
        return type == BankViewType.BANK;
    }

    /**
     * Only a BANK row can be checked, so the check box shows for it alone.
     */
    public void setType(BankViewType type) {
        this.type = type;
        checkBox.setVisibility(type == BankViewType.BANK ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setIconVisible(boolean visible) {
        iconView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDiscount(String discount) {
        discountView.setText(discount);
    }

    public void setDiscountVisible(boolean visible) {
        discountView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A selectable discount (several coupons) shows as a link that opens the coupon list.
     */
    public void setDiscountSelectable(boolean selectable) {
        // setDiscountClickListener makes the view clickable again, so call it before
        // setDiscountSelectable(false).
        discountView.setClickable(selectable);
        // Drawable id 0 removes the arrow.
        discountView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                selectable ? R.drawable.ucashier_coupon_arrow : 0, 0);
    }

    public void setDiscountClickListener(OnClickListener listener) {
        discountView.setOnClickListener(listener);
    }

    public void setMoreDiscount(String text) {
        moreDiscountView.setText(text);
    }

    public void setMoreDiscountVisible(boolean visible) {
        moreDiscountView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setArrowVisible(boolean visible) {
        arrowView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBorderVisible(boolean visible) {
        // Resource 0 clears the background.
        setBackgroundResource(visible ? R.drawable.ucashier_paytype_bank_border : 0);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setCheckViewClickListener(OnClickListener listener) {
        checkBox.setOnClickListener(listener);
    }

    public void setThemeInfo(ThemeConfig themeInfo) {
        // Only the check box takes the theme.
        checkBox.setThemeInfo(themeInfo);
    }
}
