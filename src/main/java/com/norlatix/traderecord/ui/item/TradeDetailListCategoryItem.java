/*
 * Shows a single category label and collapses it when there is no text. initViews must be called
 * before setCategory, because setCategory uses the view that initViews looks up.
 */
package com.norlatix.traderecord.ui.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.wallet.platform.R;

public class TradeDetailListCategoryItem extends LinearLayout {
    private TextView categoryView;

    public TradeDetailListCategoryItem(Context context) {
        super(context);
    }

    /**
     * Looks up the label by R.id.category. Until this runs, categoryView stays null.
     */
    public void initViews() {
        this.categoryView = (TextView) findViewById(R.id.category);
    }

    public TradeDetailListCategoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null or empty category sets the label to GONE, so it takes no space; any other text makes
     * it visible again.
     */
    public void setCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            this.categoryView.setVisibility(View.GONE);
            return;
        }
        this.categoryView.setVisibility(View.VISIBLE);
        this.categoryView.setText(category);
    }
}
