/*
 * Holds a section title and a divider in a LinearLayout. bindViews must run after the children
 * exist and before setTitle, which uses the views it looks up. The divider is hidden only for the
 * item at position 0.
 */
package com.norlatix.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.common.R;

public class ListCategoryItem extends LinearLayout {

    private TextView categoryText;

    private View divider;

    public ListCategoryItem(Context context) {
        super(context);
    }

    public ListCategoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the title and divider by id within this layout. Until this runs both fields are
     * null.
     */
    public void bindViews() {
        categoryText = (TextView) findViewById(R.id.category);
        divider = findViewById(R.id.divider);
    }

    public void setTitle(String title, int position) {
        categoryText.setText(title);
        // 第一个分类不显示分隔线
        if (position == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }
}
