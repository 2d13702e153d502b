package com.norlatix.wallet.component.edit;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.lorvatix.mobile.sipkeyboard.KeyboardTheme;
import com.lorvatix.mobile.sipkeyboard.view.KeyboardTopBarView;
import com.norlatix.wallet.platform.R;

/**
 * The bar above the secure keyboard of the pay password: a centred "secure keyboard" title, light
 * or dark with the keyboard's theme.
 */
public class SipKeyboardTopBar extends KeyboardTopBarView {
    private static final int HEIGHT_DP = 40;
    private final TextView titleView;

    public SipKeyboardTopBar(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setText(R.string.norlatix_safe_keyboard_title);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(titleView, params);
        // Runs after titleView exists, since setTheme colours it.
        setTheme(KeyboardTheme.LIGHT);
    }

    @Override
    public void setTheme(KeyboardTheme theme) {
        boolean dark = theme == KeyboardTheme.DARK;
        // Background and title change together so the title stays readable on either theme.
        setBackgroundColor(dark ? Color.rgb(0x26, 0x26, 0x26) : Color.rgb(0xF2, 0xF2, 0xF2));
        titleView.setTextColor(dark ? Color.rgb(0xCC, 0xCC, 0xCC) : Color.rgb(0x66, 0x66, 0x66));
    }

    @Override
    public int getDesignatedHeight() {
        // dp to px rounded to nearest: 40 dp at density 2.0 is 80 px; the 0.5 keeps 79.9 from
        // becoming 79.
        return (int) (HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
    }
}
