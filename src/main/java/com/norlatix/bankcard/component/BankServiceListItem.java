/*
 * A list row that shows one provider account entry: bindViews looks up the name, extra and arrow
 * views, and bindItem fills them from the entry, so bindViews must run first. The arrow is shown
 * only for enabled entries.
 */
package com.norlatix.bankcard.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.bankcard.R;
import com.norlatix.wallet.extension.IBankCardServiceProvider;

public class BankServiceListItem extends LinearLayout {
    private TextView nameView;
    private TextView extraView;
    private ImageView arrowView;

    public BankServiceListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViews() {
        nameView = findViewById(R.id.service_name);
        extraView = findViewById(R.id.extra);
        arrowView = findViewById(R.id.right_arrow);
    }

    public void bindItem(IBankCardServiceProvider.AccountEntry item) {
        nameView.setText(item.title);
        extraView.setText(item.entryDesc);
        // Disabled entries hide the arrow but keep their text.
        if (item.enabled) {
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }
    }
}
