/*
 * Compact service row: shows the name, shows the sub-name only when it is non-empty, and shows a
 * right arrow only for items with an entry.
 */
package com.norlatix.cardlist.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.cardlist.R;
import com.norlatix.cardlist.data.BankServiceItem;

public class SimpleCardServiceListItem extends LinearLayout {

    private TextView nameView;

    private TextView subNameView;

    private ImageView arrowView;

    public SimpleCardServiceListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call once after inflation and before bind, which uses these cached views.
     */
    public void initViews() {
        nameView = findViewById(R.id.service_name);
        subNameView = findViewById(R.id.sub_name);
        arrowView = findViewById(R.id.right_arrow);
    }

    public void bind(BankServiceItem data) {
        nameView.setText(data.getServiceName());
        // TextUtils.isEmpty treats null as empty, so a missing sub-name hides its view instead of
        // leaving a blank line.
        if (TextUtils.isEmpty(data.getServiceSubName())) {
            subNameView.setVisibility(GONE);
        } else {
            subNameView.setText(data.getServiceSubName());
            subNameView.setVisibility(VISIBLE);
        }

        if (data.isEntryPresent()){
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }
    }
}
