/*
 * A Button whose background is a shape drawable filled with the theme's button colour, chosen for
 * day or night mode. The theme is stored and applied again on each configuration change, so the
 * colour follows a mode switch.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.norlatix.sdk.common.utils.Utils;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.ThemeConfig;

public class UCashierButton extends Button {

    /**
     * Null until setThemeInfo is called; without it the button keeps the background from its XML
     * or style.
     */
    private ThemeConfig themeInfo;

    public UCashierButton(Context context) {
        super(context);
    }

    public UCashierButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UCashierButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null colours leave the current background. Otherwise the shape resource is loaded as a
     * GradientDrawable and filled with the button colour.
     */
    private void setBgSolidColor(ThemeConfig.ThemeColors colors) {
        if (colors == null) {
            return;
        }

        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.ucashier_button_bg_n);
        drawable.setColor(colors.getBtnBgColor());
        setBackground(drawable);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Night mode is checked again here, so a day or night switch picks the matching colour set
        // from the same theme.
        if (themeInfo != null) {
            setBgSolidColor(themeInfo.getTheme(Utils.isNightMode(getContext())));
        }
    }

    /**
     * Set theme info, change button background color dynamically.
     * @param theme 主题信息
     */
    public void setThemeInfo(ThemeConfig theme) {
        // Stored before it is applied so later configuration changes can reuse it; passing null
        // keeps the current background.
        this.themeInfo = theme;
        if (themeInfo != null) {
            setBgSolidColor(themeInfo.getTheme(Utils.isNightMode(getContext())));
        }
    }
}
