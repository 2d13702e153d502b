/*
 * Button that switches between two background resources and text colors when its selected state is
 * set; the resource ids come from the TabButton styleable.
 */
package com.pelrofen.idcardscancaller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalvirex.mobile.account_plat_chuancai.R;

public class TabButton extends Button {
	private int normal_bg_res;
	private int selected_bg_res;

	public TabButton(Context context) {
		super(context);
	}
	
	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			this.setBackgroundResource(selected_bg_res);
			this.setTextColor(Color.GRAY);
		} else {
			this.setBackgroundResource(normal_bg_res);
			this.setTextColor(Color.WHITE);
		}
	}

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabButton);
		// Indices 0 and 1 of the styleable supply the normal and selected backgrounds. A missing
		// attribute leaves the id at 0, as does the one-argument constructor for both.
		normal_bg_res = a.getResourceId(0, 0);
		selected_bg_res = a.getResourceId(1, 0);
		a.recycle();
	}
}
