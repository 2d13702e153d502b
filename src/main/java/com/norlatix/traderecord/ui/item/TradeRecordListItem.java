/*
 * Shows one trade record row: a title with an optional scenario tag, a colored amount with its
 * money-flow prefix, a date, and a colored status text. initViews must run before bindData. All
 * color and text choices come from the record's scenarioDesc, moneyFlow, tradeStatus and tradeTime
 * fields, together with string and color resources.
 */
package com.norlatix.traderecord.ui.item;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.common.util.AppUtils;
import com.norlatix.traderecord.R;
import com.norlatix.traderecord.data.TradeRecord;

import java.util.Calendar;

public class TradeRecordListItem extends LinearLayout {
    /**
     * One Calendar is shared by every row and is created on first use. bindData resets its time
     * before each format, so no value carries over from a previous row.
     */
    private static Calendar calendar;
    private View dividerView;
    private TextView priceView;
    private TextView recordTimeView;
    private TextView scenarioView;
    private TextView statusView;
    private TextView titleView;

    public TradeRecordListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViews() {
        this.titleView = (TextView) findViewById(R.id.title);
        this.priceView = (TextView) findViewById(R.id.price);
        this.recordTimeView = (TextView) findViewById(R.id.record_time);
        this.dividerView = findViewById(R.id.divider);
        this.scenarioView = (TextView) findViewById(R.id.record_scenario);
        this.statusView = (TextView) findViewById(R.id.trade_status);
    }

    public void bindData(TradeRecord record) {
        String moneyFlow;
        // With no scenario, the title shows contentDesc, the divider is removed, and the scenario
        // slot stays empty but keeps its space. Otherwise the title shows productName.
        if (TextUtils.isEmpty(record.scenarioDesc)) {
            this.dividerView.setVisibility(View.GONE);
            this.scenarioView.setVisibility(View.INVISIBLE);
            this.titleView.setText(record.contentDesc);
        } else {
            this.dividerView.setVisibility(View.VISIBLE);
            this.scenarioView.setVisibility(View.VISIBLE);
            this.scenarioView.setText(record.scenarioDesc);
            this.titleView.setText(record.productName);
        }
        // Only the exact strings "IN" and "OUT" pick a prefix. Any other value, null included,
        // gives an empty prefix.
        if (TextUtils.equals(record.moneyFlow, "IN")) {
            moneyFlow = getResources().getString(R.string.norlatix_money_flow_in);
        } else if (TextUtils.equals(record.moneyFlow, "OUT")) {
            moneyFlow = getResources().getString(R.string.norlatix_money_flow_out);
        } else {
            moneyFlow = "";
        }
        // The format resource receives two arguments: the flow prefix and the amount converted by
        // AppUtils.formatFenToYuan.
        String amountDisplay = getResources().getString(R.string.norlatix_trade_record_money_flow_amount, new Object[]{moneyFlow, AppUtils.formatFenToYuan(record.tradeAmount)});
        SpannableString spannableString = new SpannableString(amountDisplay);
        // Status 3 (closed) uses the closed amount color. Every other status uses the normal
        // color.
        int amountColor = record.tradeStatus == 3 ? getResources().getColor(R.color.norlatix_color_trade_record_money_amount_closed) : getResources().getColor(R.color.norlatix_color_trade_record_money_amount_normal);
        ForegroundColorSpan amountSpan = new ForegroundColorSpan(amountColor);
        ForegroundColorSpan unitSpan = new ForegroundColorSpan(getResources().getColor(R.color.norlatix_color_trade_record_money_unit));
        // unitIndex is -1 when the unit text is missing and 0 when it comes first. In both cases
        // no spans are set and the whole text keeps the view's default color. For example, with
        // the unit starting at index 6, characters 0 to 5 get the amount color and index 6 to the
        // end gets the unit color.
        int unitIndex = amountDisplay.indexOf(getResources().getString(R.string.norlatix_denom_unit));
        if (unitIndex > 0) {
            // The flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
            spannableString.setSpan(amountSpan, 0, unitIndex, 17);
            spannableString.setSpan(unitSpan, unitIndex, amountDisplay.length(), 17);
        }
        this.priceView.setText(spannableString);
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // tradeTime is read as epoch milliseconds and formatted with the slash date pattern
        // resource.
        calendar.setTimeInMillis(record.tradeTime);
        this.recordTimeView.setText(DateFormat.format(getResources().getString(R.string.norlatix_format_date_slash), calendar));
        this.statusView.setText(record.tradeStatusDesc);
        // Statuses 1, 3 and 2 each set their own text color. Any other status leaves the color the
        // view already had.
        if (record.tradeStatus == 1) {
            this.statusView.setTextColor(getResources().getColor(R.color.norlatix_color_trade_record_item_processing));
        } else if (record.tradeStatus == 3) {
            this.statusView.setTextColor(getResources().getColor(R.color.norlatix_color_trade_record_item_closed));
        } else if (record.tradeStatus == 2) {
            this.statusView.setTextColor(getResources().getColor(R.color.norlatix_color_trade_record_item_finish));
        }
    }
}
