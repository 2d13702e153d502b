/*
 * Shows two trade parties side by side with a direction banner between them, handing each party to
 * a TradeInfoOneTrader found after inflation. setData and setDefaultIcon both use the views looked
 * up in onFinishInflate, so neither may run before it. setDefaultIcon must come before setData for
 * the new icon to show.
 */
package com.norlatix.wallet.ui.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.wallet.api.TextTriple;
import com.norlatix.wallet.platform.R;

import java.util.ArrayList;

public class TradeInfoTwoTrader extends LinearLayout {

    private TextView directionDesc;
    private TradeInfoOneTrader leftHeader;
    private TradeInfoOneTrader rightHeader;

    public TradeInfoTwoTrader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        leftHeader = (TradeInfoOneTrader) findViewById(R.id.left_header);
        rightHeader = (TradeInfoOneTrader) findViewById(R.id.right_header);
        directionDesc = (TextView) findViewById(R.id.direction_desc);
    }

    public void setData(String direction, String desc, ArrayList<TextTriple> data, boolean isHongbao) {
        // With null or fewer than two entries the views are left untouched; entries past the
        // second are ignored.
        if (data == null || data.size() <= 1) {
            return;
        }

        TextTriple dataLeft = data.get(0);
        TextTriple dataRight = data.get(1);

        if (isHongbao) {
            // Only a direction equal to "IN" picks the "from" background; any other value, null
            // included, picks the "to" one, in either style.
            directionDesc.setBackgroundResource(TextUtils.equals(direction, "IN") ?
                R.drawable.norlatix_trade_info_hongbao_from : R.drawable.norlatix_trade_info_hongbao_to);
        } else {
            directionDesc.setBackgroundResource(TextUtils.equals(direction, "IN") ?
                R.drawable.norlatix_trade_info_transfer_from : R.drawable.norlatix_trade_info_transfer_to);
        }

        directionDesc.setText(desc);
        leftHeader.setData(dataLeft);
        rightHeader.setData(dataRight);
    }

    public void setDefaultIcon(Drawable drawable) {
        leftHeader.setDefaultIcon(drawable);
        rightHeader.setDefaultIcon(drawable);
    }

}
