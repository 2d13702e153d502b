/*
 * Row view for a bank service that shows its name and sub-name, and shows a right arrow only when
 * the item has an entry.
 */
package com.norlatix.cardlist.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.cardlist.R;
import com.norlatix.cardlist.data.BankServiceItem;

public class BankServiceListItem extends LinearLayout {

    private TextView nameView;

    private TextView extraView;

    private ImageView arrowView;

    public BankServiceListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run once after inflation and before bind, because bind writes through these cached
     * views.
     */
    public void initViews() {
        nameView = findViewById(R.id.service_name);
        extraView = findViewById(R.id.extra);
        arrowView = findViewById(R.id.right_arrow);
    }

    public void bind(BankServiceItem data) {
        nameView.setText(data.getServiceName());
        extraView.setText(data.getServiceSubName());
        if (data.isEntryPresent()){
            arrowView.setVisibility(VISIBLE);
        }else {
            arrowView.setVisibility(GONE);
        }
    }
}
