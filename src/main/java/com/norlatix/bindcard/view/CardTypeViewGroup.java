/*
 * Two-option picker between debit and credit card. Tapping a row calls setChecked with true for
 * debit or false for credit; setChecked restyles both rows as a selected and unselected pair and
 * tells the listener. checked stays null until the first setChecked, so that first call always
 * styles the rows and fires the listener. Either row can be disabled, which hides its check mark,
 * shows its extra text view and greys its name.
 */
package com.norlatix.bindcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.bindcard.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class CardTypeViewGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        /**
         * 回调函数
         *
         * @param isDebitCard true if it is debit card, false if it is credit card
         */
        void onCheckedChanged(boolean isDebitCard);
    }

    private View debitLayout;
    private TextView debitNameView;
    private ImageView debitCheckView;
    private TextView debitUselessView;

    private View creditLayout;
    private TextView creditNameView;
    private ImageView creditCheckView;
    private TextView creditUselessView;

    /**
     * null means nothing chosen yet; true is debit, false is credit.
     */
    private Boolean checked;

    private OnCheckedChangeListener listener;

    public CardTypeViewGroup(Context context) {
        this(context, null);
    }

    public CardTypeViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardTypeViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.norlatix_bind_card_card_type_group, this);

        debitLayout = findViewById(R.id.rl_debit_card_type_group);
        debitNameView = findViewById(R.id.tv_name_debit_card_type_group);
        debitCheckView = findViewById(R.id.iv_check_debit_card_type_group);

        creditLayout = findViewById(R.id.rl_credit_card_type_group);
        creditNameView = findViewById(R.id.tv_name_credit_card_type_group);
        creditCheckView = findViewById(R.id.iv_check_credit_card_type_group);

        debitUselessView = findViewById(R.id.tv_name_debit_card_type_useless);
        creditUselessView = findViewById(R.id.tv_name_credit_card_type_useless);

        debitLayout.setOnClickListener((v) -> {
            setChecked(true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        creditLayout.setOnClickListener((v) -> {
            setChecked(false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void setDebitText(String debitCardText) {
        debitNameView.setText(debitCardText);
    }

    public void setCreditText(String creditCardText) {
        creditNameView.setText(creditCardText);
    }

    public boolean isChecked() {
        // Unboxes checked, so setChecked must have been called before this.
        return checked;
    }

    /**
     * @param isChecked true if it is debit card, false if it is credit card
     */
    public void setChecked(boolean isChecked) {
        // A repeated value returns before restyling and without calling the listener, so the
        // listener hears only real changes, whether they come from a tap or from code.
        if (checked != null && checked == isChecked) return;

        checked = isChecked;
        if (checked) {
            debitLayout.setBackgroundResource(R.drawable.norlatix_bind_card_card_type_bg_selected);
            debitNameView.setTextColor(getResources().getColor(R.color.airstar_color_blue));
            debitCheckView.setImageResource(R.drawable.miui_pub_radio_check);

            creditLayout.setBackgroundResource(R.drawable.norlatix_bind_card_card_type_bg_normal);
            creditNameView.setTextColor(getResources().getColor(R.color.airstar_text_color));
            creditCheckView.setImageResource(R.drawable.miui_pub_radio_uncheck);
        } else {
            creditLayout.setBackgroundResource(R.drawable.norlatix_bind_card_card_type_bg_selected);
            creditNameView.setTextColor(getResources().getColor(R.color.airstar_color_blue));
            creditCheckView.setImageResource(R.drawable.miui_pub_radio_check);

            debitLayout.setBackgroundResource(R.drawable.norlatix_bind_card_card_type_bg_normal);
            debitNameView.setTextColor(getResources().getColor(R.color.airstar_text_color));
            debitCheckView.setImageResource(R.drawable.miui_pub_radio_uncheck);
        }

        if (listener != null) {
            // Fires after both rows are restyled.
            listener.onCheckedChanged(checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setDebitViewEnabled(boolean enabled) {
        // Nothing happens when the state already matches.
        if (enabled == debitLayout.isEnabled()) return;

        // A disabled row delivers no clicks, so that option can't be picked by tapping, though
        // setChecked can still select it.
        debitLayout.setEnabled(enabled);
        debitCheckView.setVisibility(enabled ? VISIBLE : GONE);
        debitUselessView.setVisibility(enabled ? GONE : VISIBLE);
        // Re-enabling sets no name colour; it stays grey until setChecked restyles the rows on a
        // selection change.
        if (!enabled) {
            debitNameView.setTextColor(getResources().getColor(R.color.airstar_text_hint_color));
        }
    }

    public void setCreditViewEnabled(boolean enabled) {
        // Same rules as setDebitViewEnabled, applied to the credit row.
        if (enabled == creditLayout.isEnabled()) return;

        creditLayout.setEnabled(enabled);
        creditCheckView.setVisibility(enabled ? VISIBLE : GONE);
        creditUselessView.setVisibility(enabled ? GONE : VISIBLE);
        if (!enabled) {
            creditNameView.setTextColor(getResources().getColor(R.color.airstar_text_hint_color));
        }
    }
}
