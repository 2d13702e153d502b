/*
 * Shows one party of a trade from a TextTriple: primary is an icon URL, secondary the name and
 * tertiary an optional extra line. onFinishInflate must have run before setData, which fills the
 * views it looks up.
 */
package com.norlatix.wallet.ui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.common.data.ImageLoader;
import com.norlatix.common.data.ImageLoader.ContextTransform;
import com.norlatix.wallet.api.TextTriple;
import com.norlatix.wallet.platform.R;

import image.util.BitmapProcessor;

public class TradeInfoOneTrader extends LinearLayout {

    private Drawable defaultIcon;
    private Context context;

    private ImageView icon;
    private TextView merchantName;
    private TextView extraInfo;

    public TradeInfoOneTrader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        defaultIcon = getResources().getDrawable(R.drawable.norlatix_default_icon);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        icon = (ImageView) findViewById(R.id.icon);
        merchantName = (TextView) findViewById(R.id.merchant_name);
        extraInfo = (TextView) findViewById(R.id.extra_info);
    }

    public void setData(TextTriple data) {
        merchantName.setText(data.secondary);

        // The extra line is collapsed rather than left blank when tertiary is empty.
        if (!TextUtils.isEmpty(data.tertiary)) {
            extraInfo.setVisibility(View.VISIBLE);
            extraInfo.setText(data.tertiary);
        } else {
            extraInfo.setVisibility(View.GONE);
        }

        // Without a URL, the default drawable goes straight through BitmapProcessor, so the cast
        // requires the default icon, including one passed to setDefaultIcon, to be a
        // BitmapDrawable. With a URL, the loader applies a ContextTransform and shows the default
        // icon until the image arrives.
        if (TextUtils.isEmpty(data.primary)) {
            Bitmap defaultBitmap = BitmapProcessor.process(context, ((BitmapDrawable)defaultIcon).getBitmap());
            icon.setImageBitmap(defaultBitmap);
        } else {
            ImageLoader.with(context)
                    .load(data.primary, true)
                    .placeholder(defaultIcon)
                    .transform(new ContextTransform(context))
                    .into(icon);
        }
    }

    /**
     * Affects only later setData calls; the icon currently shown is not redrawn.
     */
    public void setDefaultIcon(Drawable drawable) {
        defaultIcon = drawable;
    }
}
