/*
 * Binds one wallet payment option to a shared pay-type row view. The title, icon, coupon text,
 * border and arrow depend on the card data and on the row's type. In the normal type the row shows
 * the balance or card type and its coupons, and the other type shows a fixed all-payment-methods
 * entry. Coupon taps go to a listener set separately, and item taps go to the listener passed to
 * bind, but only while the view is enabled.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.sdk.common.utils.Utils;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.Coupon;
import com.norlatix.ucashier.data.ThemeHolder;
import com.norlatix.ucashier.data.WalletCard;
import com.norlatix.ucashier.utils.Image;
import com.norlatix.ucashier.utils.TextHighlighter;
import com.norlatix.ucashier.viewholder.CouponBindableView;
import com.norlatix.ucashier.viewholder.CouponClickListener;
import com.norlatix.ucashier.viewholder.ItemClickListener;

import java.util.ArrayList;

public class WalletItemView extends RelativeLayout implements CouponBindableView<WalletCard> {
    private static final String TAG = "UCashier_WPYS";
    private PayTypeBankView bankView;
    /**
     * Read when the coupon text is tapped rather than when bind runs, so a listener set after bind
     * is still used.
     */
    private CouponClickListener<WalletCard> couponListener;

    public WalletItemView(Context context) {
        this(context, null);
    }

    public WalletItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WalletItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View contentView = View.inflate(getContext(), R.layout.ucashier_wallet_item_view, this);
        bankView = contentView.findViewById(R.id.ptbv_paytype_sample);
    }

    @Override
    public void applyUpdate(int position) {
        // nothing to do
    }

    @Override
    public void bind(final WalletCard data, final ItemClickListener<WalletCard> itemClickListener) {
        // The theme is fetched again on every bind, so a recycled row picks up the current theme.
        bankView.setThemeInfo(ThemeHolder.getTheme());

        // When isTypeOne is true the title is the formatted amount inside the balance string
        // resource, not the card type.
        if (data.isTypeOne()) {
                final String balance = Utils.getFullPrice(data.getAmount());
                final String balanceStr = getContext().getString(R.string.ucashier_wallet_balance, balance);
                bankView.setTitle(balanceStr);
        } else {
            String cardType = data.getCardType();
            bankView.setTitle(cardType);
            // Titles longer than six characters get their last six highlighted; for example with
            // "ABCDEFGH" the substring from index 2 gives "CDEFGH". Shorter or empty titles are
            // shown without a highlight.
            if (!TextUtils.isEmpty(cardType) && cardType.length() > 6) {
                TextHighlighter.highlight(bankView.getTitleView(), cardType, cardType.substring(cardType.length() - 6));
            }
        }

        if (!TextUtils.isEmpty(data.getSpecialIconUrl())) {
            bankView.setIconVisible(true);
            Image.with(getContext())
                    .load(data.getSpecialIconUrl())
                    .placeholder(R.drawable.ucashier_pay_type_default)
                    .into(bankView.getIconView());
        } else {
            bankView.setIconVisible(false);
        }

        // The type must already be set through setType, because isNormalType decides which of the
        // two branches below fills the row.
        if (bankView.isNormalType()) {
            bankView.setBorderVisible(false);
            bankView.setMoreDiscountVisible(false);
            final ArrayList<Coupon> coupons = data.getCoupons();
            if (coupons == null || coupons.isEmpty()) {
                // 没有coupon
                bankView.setDiscountVisible(false);
            } else if (coupons.size() == 1) {
                // 只有一个coupon
                bankView.setDiscountVisible(true);
                bankView.setDiscount(coupons.get(0).getCouponMsg());
                bankView.setDiscountSelectable(false);
            } else {
                // 有多个coupon
                bankView.setDiscountVisible(true);
                // getSelectedPosition must be a valid index into coupons; a value outside 0 to
                // size minus 1 throws IndexOutOfBoundsException.
                bankView.setDiscount(coupons.get(data.getSelectedPosition()).getCouponMsg());
                bankView.setDiscountSelectable(true);
                // Only rows with more than one coupon get a tappable discount, which lets the user
                // pick another coupon.
                bankView.setDiscountClickListener(new SimpleClickListener() {
                    @Override
                    protected void doClick(View v) {
                        CommonLog.d(TAG, "coupon clicked");
                        if (couponListener != null) {
                            couponListener.onClick(data);
                        }
                    }
                });
            }
            bankView.setArrowVisible(true);
        } else {
            // 全部支付方式
            bankView.setTitle(getContext().getString(R.string.ucashier_all_paytype_text));
            bankView.setMoreDiscount("");
            bankView.setDiscountVisible(false);
            bankView.setBorderVisible(true);
            bankView.setArrowVisible(false);
            bankView.setMoreDiscountVisible(true);
        }

        // Disabled rows are dimmed to 30% opacity and get no new click listener. A listener set by
        // an earlier bind stays attached, and so does one set before a bind that passes null.
        if (isEnabled()) {
            setAlpha(1f);
            if (itemClickListener != null) {
                SimpleClickListener listener = new SimpleClickListener() {
                    @Override
                    protected void doClick(View v) {
                        itemClickListener.onItemClick(data);
                        CommonLog.d(TAG, "item click");
                    }
                };
                setOnClickListener(listener);
                // The same listener goes on the whole row and on the check view, so a tap on
                // either selects the item.
                bankView.setCheckViewClickListener(listener);
            }
        } else {
            setAlpha(0.3f);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setCheck(boolean check) {
        bankView.setChecked(check);
    }

    @Override
    public void setChooseCouponClickedListener(CouponClickListener<WalletCard> listener) {
        this.couponListener = listener;
    }

    /**
     * Must come before bind, since bind reads the type through isNormalType.
     */
    public void setType(PayTypeBankView.BankViewType type) {
        bankView.setType(type);
    }
}
