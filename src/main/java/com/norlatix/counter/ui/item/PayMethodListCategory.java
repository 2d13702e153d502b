/*
 * Header row in a grouped pay-method list that shows a category name and hides its top divider on
 * the first row; findViews must run after inflation and before bindData, which uses the views it
 * finds.
 */
package com.norlatix.counter.ui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.wallet.platform.R;

public class PayMethodListCategory extends LinearLayout {

    private TextView title;
    private View divider;
    
    public PayMethodListCategory(Context context) {
        super(context);
    }
    
    public void findViews() {
        title = (TextView) findViewById(R.id.category);
        divider = findViewById(R.id.divider);
    }
    
    public PayMethodListCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Position 0 hides the divider so the first header has no separator above it; any other
     * position shows it again, which matters when a view is reused.
     */
    public void bindData(String category, int position) {
        title.setText(category);
        if (position == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

}
