/*
 * Renders one wallet card as a row in a RecyclerView list, with a logo, title, coupon label and
 * check box. Each constructor inflates the shared layout into this view and caches the child
 * views. bind then fills those views from a WalletCard, and isEnabled decides whether the row is
 * selectable or dimmed. bindLabel shows the card's current coupon. When there are several coupons
 * and the caller asks for it, bindLabel also makes the label open the coupon chooser through the
 * listener set by setChooseCouponClickedListener. Subclasses reach the cached views through
 * protected fields.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.Coupon;
import com.norlatix.ucashier.data.ThemeHolder;
import com.norlatix.ucashier.data.WalletCard;
import com.norlatix.ucashier.utils.Image;
import com.norlatix.ucashier.utils.TextHighlighter;
import com.norlatix.ucashier.viewholder.CouponBindableView;
import com.norlatix.ucashier.viewholder.CouponClickListener;
import com.norlatix.ucashier.viewholder.ItemClickListener;

/**
 * 钱包支付方式
 */
abstract class BaseWalletPayTypeItem extends LinearLayout implements CouponBindableView<WalletCard> {
    private static final String TAG = "UCashier_WPTItem";

    protected ImageView logoView;
    protected ImageView specialLogoView;
    protected ImageView arrowView;
    protected TextView titleView;
    protected TextView detailView;

    /**
     * Themed and shown in bind only when the row is enabled.
     */
    protected UCashierCheckBox checkView;

    protected TextView labelView;

    /**
     * Set by setChooseCouponClickedListener; while null, a tap on the label does nothing beyond
     * SimpleClickListener's own handling.
     */
    protected CouponClickListener<WalletCard> couponClickListener;

    public BaseWalletPayTypeItem(Context context) {
        super(context);
        initView();
    }

    /**
     * Adds an end arrow icon, a click handler that reports this card to couponClickListener, and
     * extra padding to the label; it is reached only from bindLabel with clickable true.
     */
    private void setLabelViewClick(final WalletCard payType) {
        labelView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getContext().getResources().getDrawable(R.drawable.ucashier_coupon_arrow), null);
        labelView.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void doClick(View v) {
                // The base handling runs before the card is reported.
                super.doClick(v);
                if (null != couponClickListener) {
                    couponClickListener.onClick(payType);
                    CommonLog.d(TAG, "mLabelView click");
                }
            }
        });
        TextHighlighter.applyPadding(labelView,
                getContext().getResources().getDimensionPixelOffset(R.dimen.ucashier_wallet_pay_coupon_padding));
    }

    @Override
    public void setChooseCouponClickedListener(CouponClickListener<WalletCard> couponClickListener) {
        this.couponClickListener = couponClickListener;
    }

    private void initView() {
        // Attaching to this view makes the layout's children part of it, so the findViewById calls
        // below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.ucashier_wallet_paytype_list_fast, this, true);
        // bind casts getLayoutParams back to RecyclerView.LayoutParams, so the row must keep this
        // type of layout params.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        logoView = findViewById(R.id.logo);
        specialLogoView = findViewById(R.id.special_logo);
        arrowView = findViewById(R.id.plus);
        titleView = findViewById(R.id.title);
        detailView = findViewById(R.id.detail);
        labelView = findViewById(R.id.label);
        checkView = findViewById(R.id.radio);
    }

    public BaseWalletPayTypeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseWalletPayTypeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void bind(final WalletCard walletCard, final ItemClickListener<WalletCard> itemClickListener) {


        titleView.setText(walletCard.getCardType());

        RecyclerView.LayoutParams mLayoutParams =
                (RecyclerView.LayoutParams) getLayoutParams();
        // The same horizontal margin is applied on both sides, with no vertical margin.
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.ucashier_paytype_item_margin);
        mLayoutParams.setMargins(margin, 0, margin, 0);

        // INVISIBLE rather than GONE keeps the logo's space when there is no icon, so the title
        // sits in the same place as on rows with a logo.
        if (!TextUtils.isEmpty(walletCard.getIcon())) {
            Image.with(getContext()).load(walletCard.getIcon())
                    .placeholder(R.drawable.ucashier_pay_type_default).into(logoView);
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.INVISIBLE);
        }

        // The enabled state set before bind selects everything below: full opacity, coupon label
        // and check box, or 30% opacity with both hidden.
        if (isEnabled()) {
            setAlpha(1.0f);
            // Passing false means bind itself never gives the label the coupon-chooser click; only
            // a call with true adds it.
            bindLabel(walletCard, false);
            // 支持选择
            checkView.setVisibility(View.VISIBLE);
            checkView.setThemeInfo(ThemeHolder.getTheme());
            // With a null itemClickListener no click handler is installed here, though the check
            // box is still shown.
            if (itemClickListener != null) {
                SimpleClickListener clickListener = new SimpleClickListener() {
                    @Override
                    protected void doClick(View v) {
                        itemClickListener.onItemClick(walletCard);
                        CommonLog.d(TAG, "item click");
                    }
                };
                // The row and the check box share one handler, so tapping either reports the same
                // card.
                setOnClickListener(clickListener);
                checkView.setOnClickListener(clickListener);
            }
        } else {
            labelView.setVisibility(View.GONE);
            checkView.setVisibility(View.GONE);
            setAlpha(0.3f);
        }
    }

    /**
     * Label rules: no current coupon hides it; exactly one coupon shows text with no icon; more
     * than one adds an end icon and, if clickable, the chooser click. For example, a card with 3
     * coupons and clickable true gets the icon and opens the chooser.
     */
    protected void bindLabel(WalletCard walletCard, boolean clickable) {
        Coupon currentCoupon = walletCard.getCurrentCoupon();
        if (currentCoupon == null) {
            // 没有优惠劵 不展示优惠劵
            labelView.setVisibility(GONE);
            return;
        }

        // 展示优惠劵 默认展示当前的优惠劵
        labelView.setVisibility(VISIBLE);
        labelView.setText(currentCoupon.getCouponMsg());

        // getCoupons is read whenever a current coupon exists, so the card must return a non-null
        // list in that case.
        if (walletCard.getCoupons().size() == 1) {
            // 不可选择优惠劵文本列表，不需要右侧的箭头
            labelView.setCompoundDrawablesRelative(null, null, null, null);
        } else if (walletCard.getCoupons().size() > 1) {
            // 可优惠劵列表选择
            labelView.setCompoundDrawablesRelative(null, null,
                    getResources().getDrawable(R.drawable.ucashier_list_item_label_bg), null);

            if (clickable) {
                setLabelViewClick(walletCard);
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * No change mask is handled, so updates take effect only through a new bind.
     */
    @Override
    public void applyUpdate(int changeMask) {
        // Do nothing.
    }
}
