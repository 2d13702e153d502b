/*
 * Compound row showing a card icon, bank name and card type, inflated into itself at construction.
 * Optional XML attributes then resize the icon and both texts. The setters fill the texts and load
 * the icon from a URL, with a default placeholder.
 */
package com.norlatix.bindcard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.bindcard.R;
import com.norlatix.common.data.ImageLoader;

public class CardInfoView extends LinearLayout {

    private ImageView iconView;

    private TextView bankNameView;

    private TextView cardTypeView;

    public CardInfoView(Context context) {
        this(context, null);
    }

    public CardInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.norlatix_card_type, this, true);

        iconView = contentView.findViewById(R.id.iv_icon_card_type);
        bankNameView = contentView.findViewById(R.id.tv_bank_name_card_type);
        cardTypeView = contentView.findViewById(R.id.tv_card_type_card_type);

        // applied after the views are looked up, since it resizes them
        setParams(attrs);
    }

    private void setParams(AttributeSet attrs) {
        if (null != attrs) {
            // attrs is null when the view is built from code, and styling is skipped then.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Norlatix_CardType);
            // -1 marks an absent attribute; only positive sizes are applied, so 0 is ignored too.
            int iconSize = a.getDimensionPixelSize(R.styleable.Norlatix_CardType_cardTypeIconSize, -1);
            if (iconSize > 0) {
                ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                // Width and height get the same value, keeping the icon square.
                layoutParams.width = iconSize;
                layoutParams.height = iconSize;
                iconView.setLayoutParams(layoutParams);
            }
            int textSize = a.getDimensionPixelSize(R.styleable.Norlatix_CardType_cardTypeTextSize, -1);
            if (textSize > 0) {
                // The pixel value is passed with COMPLEX_UNIT_PX so it is not scaled again.
                bankNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                cardTypeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // Recycled once both attributes are read.
            a.recycle();
        }
    }

    public void setBankName(String bankName) {
        bankNameView.setText(bankName);
    }

    public void setCardType(String cardType) {
        cardTypeView.setText(cardType);
    }

    public void setIcon(String iconUrl) {
        // The default icon shows while loading.
        ImageLoader.with(getContext())
                .placeholder(R.drawable.norlatix_default_icon)
                .load(iconUrl)
                .into(iconView);
    }
}
