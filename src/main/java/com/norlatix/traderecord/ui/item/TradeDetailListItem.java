/*
 * Shows one label and value pair from a TradeDetailItem as a title line and a value line.
 * initViews must run before bindData.
 */
package com.norlatix.traderecord.ui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.traderecord.R;
import com.norlatix.traderecord.data.TradeDetailItem;

public class TradeDetailListItem extends LinearLayout {
    private TextView titleView;
    private TextView valueView;

    public TradeDetailListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViews() {
        this.titleView = (TextView) findViewById(R.id.title);
        this.valueView = (TextView) findViewById(R.id.value);
    }

    /**
     * Copies item.label into the title and item.value into the value, with no check for empty
     * strings.
     */
    public void bindData(TradeDetailItem item) {
        this.titleView.setText(item.label);
        this.valueView.setText(item.value);
    }
}
