/*
 * A custom single-choice control: tapping it flips the checked state, and the background colour,
 * tick icon and accessibility text are redrawn to match. The checked and unchecked fill colours
 * start from resources, and a stored theme can replace the checked colour for day or night mode.
 * setChecked is the only path that notifies the listener, and it runs for taps and for calls from
 * code.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.sdk.common.utils.Utils;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.ThemeConfig;

/**
 * 收银台自定义的单选按钮
 * <p>
 * 1. 支持动态修改选中态背景色
 */
public class UCashierCheckBox extends RelativeLayout {
    private boolean checked; // 当前是否选中
    private View iconView; // 勾叉图标
    private OnCheckedChangeListener checkedChangeListener;
    /**
     * Field initialisers run after the super constructor and before initView, so getResources() is
     * already usable here.
     */
    private int checkedBgColor = getResources().getColor(R.color.ucashier_cb_solid_color_checked);
    private int normalBgColor = getResources().getColor(R.color.ucashier_cb_solid_color_normal);
    private ThemeConfig themeInfo;

    public UCashierCheckBox(Context context) {
        this(context, null);
    }

    public UCashierCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCashierCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View contentView = View.inflate(getContext(), R.layout.ucashier_cb_layout, this);
        iconView = contentView.findViewById(R.id.iv_icon_ucashier_cb);
        // The first background comes from the normal resource; the tick icon keeps its visibility
        // from the layout until the first refreshView.
        setBackgroundResource(R.drawable.ucashier_cb_bg_normal);
        setOnClickListener(new SimpleClickListener() {
            @Override
            protected void doClick(View v) {
                // Goes through setChecked, so a tap updates the view and notifies the listener
                // just as a call from code does.
                setChecked(!checked);
            }
        });
    }

    /**
     * Only the checked fill comes from the theme; the unchecked fill stays at the resource colour
     * unless setNormalBgColor changes it.
     */
    private void setColors(ThemeConfig.ThemeColors colors) {
        if (colors != null) {
            setCheckedBgColor(colors.getRadioBtnBgColor());
            refreshView();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void refreshView() {
        // The content description follows the state so accessibility services read out whether the
        // box is checked.
        setContentDescription(getResources().getString(checked ? R.string.ucashier_cb_checked : R.string.ucashier_cb_not_checked));
        // The checked shape is used for both states, with only its fill colour changing; mutate()
        // keeps the colour change from reaching other views that use the same resource.
        GradientDrawable bg = (GradientDrawable) getResources().getDrawable(R.drawable.ucashier_cb_bg_checked).mutate();
        bg.setColor(checked ? checkedBgColor : normalBgColor);
        setBackground(bg);
        // INVISIBLE keeps the icon's space, so the box does not change size when it is toggled.
        iconView.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (themeInfo != null) {
            setColors(themeInfo.getTheme(Utils.isNightMode(getContext())));
        }
    }

    /**
     * The view is redrawn before the listener is called, so the listener sees the new appearance;
     * setting the current value again does nothing and does not notify.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshView();
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this.checked);
            }
        }
    }

    /**
     * This and setNormalBgColor only store the colour; it shows after the next refreshView, which
     * setChecked or setColors call.
     */
    public void setCheckedBgColor(int checkedBgColor) {
        this.checkedBgColor = checkedBgColor;
    }

    public void setNormalBgColor(int normalBgColor) {
        this.normalBgColor = normalBgColor;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public void setThemeInfo(ThemeConfig themeInfo) {
        this.themeInfo = themeInfo;
        if (themeInfo != null) {
            setColors(themeInfo.getTheme(Utils.isNightMode(getContext())));
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }
}
