/*
 * Shows the front of a card: the bank logo, the card number in a BankCardNumTextView, an optional
 * valid-date row and an agreement check box. Children are bound in onFinishInflate, so the setters
 * and reset need inflation done first. Most setters return this for chaining, and the agreement
 * and listener setters forward straight to the AgreementCheckBox.
 */
package com.norlatix.bindcard.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.bindcard.R;
import com.norlatix.common.component.FontUtils;
import com.norlatix.common.data.CardNumUtils;
import com.norlatix.common.data.ImageLoader;
import com.norlatix.counter.component.pub.AgreementCheckBox;
import com.norlatix.counter.component.pub.NorlatixCheckBox;
import com.norlatix.counter.model.Agreement;

import java.util.List;

public class CardFrontView extends LinearLayout {
    /**
     * Built in the field initializer, after the superclass constructor, and reused both as the
     * placeholder while a logo loads and as the image when no URL is given.
     */
    private Drawable loadingDrawable = getResources().getDrawable(R.drawable.norlatix_bind_card_bank_logo_loading);

    /**
     * 银行标识
     */
    protected ImageView bankLogoView;

    /**
     * 卡号
     */
    protected BankCardNumTextView cardNumView;

    /**
     * 协议
     */
    protected AgreementCheckBox agreementCheckBox;

    /**
     * 有效期
     */
    protected View validDateLayout;

    /**
     * 有效年月
     */
    protected TextView validDateView;

    public CardFrontView(Context context) {
        this(context, null);
    }

    public CardFrontView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardFrontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardFrontView setBankLogo(String url) {
        if (TextUtils.isEmpty(url)) {
            // No URL means no load; the loading image stays shown.
            bankLogoView.setImageDrawable(loadingDrawable);
            return this;
        }
        // The placeholder shows until the loader calls onLoaded with the fetched drawable.
        ImageLoader.with(getContext())
                .load(url)
                .placeholder(loadingDrawable)
                .into(new ImageLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        bankLogoView.setImageDrawable(drawable);
                    }
                });
        return this;
    }

    public CardFrontView setCardNum(String text) {
        if (TextUtils.isEmpty(text)) {
            // The empty String picks BankCardNumTextView.setText(String), which then draws
            // nothing.
            cardNumView.setText("");
            return this;
        }
        // Surrounding whitespace is dropped so it takes no room in the fitted width.
        String result = text.trim();
        cardNumView.setText(result);
        return this;
    }

    public CardFrontView setValidDateVisible(boolean isVisible) {
        validDateLayout.setVisibility(isVisible ? VISIBLE : GONE);
        return this;
    }

    public CardFrontView setValidDate(String validDate) {
        // A null value skips the reformatting and reaches the emptiness check. Only values
        // longer than 5 characters are reformatted.
        if (validDate != null && validDate.length() > 5) {
            validDate = CardNumUtils.format(validDate, CardNumUtils.CardType.TYPE_VALID_DATE);
        }

        if (TextUtils.isEmpty(validDate)) {
            // Empty input, including null, shows the default valid-date string.
            validDateView.setText(R.string.norlatix_bind_card_valid_default);
        } else {
            validDateView.setText(validDate);
        }

        return this;
    }

    public CardFrontView setAgreementVisible(boolean isVisible) {
        agreementCheckBox.setVisibility(isVisible ? VISIBLE : GONE);
        return this;
    }

    public CardFrontView setAgreements(List<Agreement> agreements) {
        agreementCheckBox.setAgreement(agreements);
        return this;
    }

    public CardFrontView setOnCheckedChangeListener(NorlatixCheckBox.OnCheckedChangeListener listener) {
        agreementCheckBox.setOnCheckedChangeListener(listener);
        return this;
    }

    public CardFrontView setOnAgreementClickedListener(AgreementCheckBox.OnAgreementClickedListener listener) {
        agreementCheckBox.setOnAgreementClickedListener(listener);
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bankLogoView = findViewById(R.id.bank_logo);
        cardNumView = findViewById(R.id.card_num);
        agreementCheckBox = findViewById(R.id.agreement);
        validDateLayout = findViewById(R.id.valid_date_layout);
        validDateView = findViewById(R.id.valid_date_input);

        // Needs cardNumView, so it runs after the lookups.
        initCardNumTypeface();
    }

    private void initCardNumTypeface() {
        // Same FontUtils typeface BankCardNumTextView takes in initPaint; setting it on the view
        // changes the paint that view measures and draws with.
        Typeface typeface = FontUtils.getTypeface(getContext(), 2);
        if (typeface != null) {
            cardNumView.setTypeface(typeface);
        }
    }

    public void reset() {
        // Restores a checked agreement box and the default valid date; logo and card number keep
        // their current values.
        agreementCheckBox.setChecked(true);
        validDateView.setText(R.string.norlatix_bind_card_valid_default);
    }
}
