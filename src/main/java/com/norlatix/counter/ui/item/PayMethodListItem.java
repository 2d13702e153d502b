/*
 * Checkable row for one pay method: bindPayMethod turns a PayType into a title, an optional
 * summary and an optional hint link, and resizes the row's inner container to suit. Child views
 * are looked up in onFinishInflate, so the row must come from layout inflation before it is bound.
 * The checked flag feeds the drawable state so a selector background can mark the chosen method. A
 * tap on the hint goes to the listener set with setHintButtonClickListener, together with the
 * bound PayType and its position.
 */
package com.norlatix.counter.ui.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.common.util.AppUtils;
import com.norlatix.counter.model.BankCard;
import com.norlatix.counter.model.InstallmentInfo;
import com.norlatix.counter.model.PayType;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PayMethodListItem extends LinearLayout implements Checkable {

    /**
     * Extra drawable state that is merged in only while the row is checked.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private TextView title;
    private TextView summary;
    private View extra;
    private TextView extraText;
    private ImageView extraArrow;
    private View container;
    private boolean checked;

    /**
     * Receives taps on the hint text; when it is null a tap is only tracked.
     */
    private OnHintClickListener hintClickListener;

    public interface OnHintClickListener {
        void onHintClick(PayType item, int position);
    }

    public PayMethodListItem(Context context) {
        this(context, null);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Unchecked rows use the default states; checked rows ask for one more slot so that
        // merging state_checked fits in the array.
        if (!checked) {
            return super.onCreateDrawableState(extraSpace);
        }
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        return drawableState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.container);
        title = (TextView) findViewById(R.id.title);
        summary = (TextView) findViewById(R.id.summary);
        extra = findViewById(R.id.extra);
        extraText = (TextView) findViewById(R.id.extra_txt);
        extraArrow = (ImageView) findViewById(R.id.extra_arrow);
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change refreshes the drawable state, so repeated calls with the same value
        // do nothing.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }

    }

    public void setHintButtonClickListener(OnHintClickListener listener) {
        hintClickListener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public PayMethodListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The title comes from the pay type code: balance shows the amount converted from fen to yuan,
     * with enough or not-enough wording chosen by mAvailable; a bank card shows bank name, debit
     * or credit and tail number; a new card shows fixed text; an installment uses its own title
     * and summary or builds them from each payment, term count and fee. An unknown code leaves
     * both null.
     */
    public void bindPayMethod(final PayType payType, final int position) {
        String mTitle = null;
        String mSummary = null;
        if (TextUtils.equals(payType.mPayType, "BANLANCE")) {
            mTitle = getResources().getString(payType.mAvailable ? R.string.norlatix_choose_balance_enough
                        : R.string.norlatix_choose_balance_not_enough,
                        AppUtils.formatFenToYuan(payType.mBalance));
        } else if (TextUtils.equals(payType.mPayType, "BANKCARD")) {
            BankCard bankCard = payType.mBankCard;
            // Card type 1 is shown as debit; every other value is shown as credit.
            boolean isDebit = bankCard.mCardType == 1;
            String cardType = getResources().getString(isDebit ?
                        R.string.norlatix_bank_card_type_debit : R.string.norlatix_bank_card_type_credit);
            mTitle = getResources().getString(R.string.norlatix_pay_type_bank_card_info,
                        bankCard.mBankName,
                        cardType,
                        bankCard.mCardTailNum);
        } else if (TextUtils.equals(payType.mPayType, "BINDCARD")) {
            mTitle = getResources().getString(R.string.norlatix_pay_type_use_new_card);
        } else if (TextUtils.equals(payType.mPayType, "MIJINTERM")) {
            InstallmentInfo term = payType.mTermPayType;
            if (!TextUtils.isEmpty(term.mTitle)) {
                mTitle = term.mTitle;
            } else {
                mTitle = getResources().getString(R.string.norlatix_pay_type_term,
                            AppUtils.formatFenToYuan(term.mEachPay), String.valueOf(term.mTerm));
            }

            if (!TextUtils.isEmpty(term.mSummary)) {
                mSummary = term.mSummary;
            } else {
                mSummary = getResources().getString(R.string.norlatix_pay_type_term_fee,
                            AppUtils.formatFenToYuan(term.mFee));
            }
        }

        // An empty title skips setText, so a reused row keeps its previous title text.
        if (!TextUtils.isEmpty(mTitle)) {
            title.setText(mTitle);
        }

        // Whether there is a summary also picks the row height: large with one, small without.
        if (!TextUtils.isEmpty(mSummary)) {
            summary.setVisibility(View.VISIBLE);
            summary.setText(mSummary);
            updateItemHeight(true);
        } else {
            summary.setVisibility(View.GONE);
            updateItemHeight(false);
        }

        if (!TextUtils.isEmpty(payType.mContentHint)){
            extra.setVisibility(View.VISIBLE);
            extraText.setText(payType.mContentHint);
            // A new listener is set on each bind and captures this payType and position, so a
            // recycled row reports the item it now shows.
            extraText.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (hintClickListener != null) {
                        hintClickListener.onHintClick(payType, position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The arrow is shown only when the hint has a URL behind it.
            if (TextUtils.isEmpty(payType.mContentHintUrl)) {
                extraArrow.setVisibility(View.GONE);
            } else {
                extraArrow.setVisibility(View.VISIBLE);
            }
        } else {
            extra.setVisibility(View.GONE);
        }
        // Unavailable methods are disabled, such as a balance that is not enough.
        setEnabled(payType.mAvailable);
    }

    /**
     * Sets the height of the inner container, not of this view, by rewriting its layout params
     * with the chosen dimension in pixels.
     */
    private void updateItemHeight(boolean big) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        int heightRes = big ? R.dimen.norlatix_pay_method_item_height_large
                    : R.dimen.norlatix_pay_method_item_height_small;

        lp.height = getResources().getDimensionPixelSize(heightRes);
        container.setLayoutParams(lp);
    }

}
