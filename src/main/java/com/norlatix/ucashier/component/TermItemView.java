/*
 * Draws one selectable instalment option with a term count, a detail line and an optional label,
 * and changes its background and text colours with the checked state. Default colours come from
 * colour resources, and an optional theme can override the checked-state colours for day or night
 * mode. The theme is stored so the colours can be reloaded and reapplied when the configuration
 * changes. The colour setters only store values, and refreshStyle applies them.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlatix.sdk.common.utils.Utils;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.ThemeConfig;

/**
 * 用于展示分期数据
 */
public class TermItemView extends RelativeLayout {
    /**
     * Passed to GradientDrawable.setStroke, which takes pixels, so the border width does not scale
     * with screen density.
     */
    private static final int STROKE_WIDTH = 3;
    private TextView termNumView;    // 期数
    private TextView termDetailView; // 分期详情
    private TextView labelView;      // 标签

    /**
     * Drives refreshStyle: true selects the checked drawable, the border, bold text and the
     * checked colours.
     */
    private boolean checked;

    private int checkedStrokeColor;
    private int checkedSolidColor;
    private int normalSolidColor;

    private int checkedTermNumColor;
    private int normalTermNumColor;

    private int checkedTermDetailColor;
    private int normalTermDetailColor;

    /**
     * Kept so onConfigurationChanged can pick the day or night theme again after a mode switch;
     * null means only resource colours are used.
     */
    private ThemeConfig themeInfo;

    public TermItemView(Context context) {
        this(context, null);
    }

    public TermItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TermItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View contentView = View.inflate(getContext(), R.layout.ucashier_term_view, this);
        // Loads the colour fields before any style is drawn; it uses only resources, so it does
        // not depend on the view lookups below.
        initColors();
        termNumView = contentView.findViewById(R.id.tv_term_num_term);
        termDetailView = contentView.findViewById(R.id.tv_term_detail_term);
        labelView = contentView.findViewById(R.id.tv_label_term);
        // The row starts with the unchecked background, and the unchecked text colours come from
        // the layout until refreshStyle first runs.
        setBackgroundResource(R.drawable.ucashier_term_item_bg_normal);
    }

    private void initColors() {
        checkedStrokeColor = getResources().getColor(R.color.ucashier_term_item_bg_stroke_color_checked);
        checkedSolidColor = getResources().getColor(R.color.ucashier_term_item_bg_solid_color_checked);
        normalSolidColor = getResources().getColor(R.color.ucashier_term_item_bg_solid_color_normal);

        checkedTermNumColor = getResources().getColor(R.color.ucashier_term_item_term_num_text_color_checked);
        normalTermNumColor = getResources().getColor(R.color.ucashier_term_item_term_num_text_color_normal);

        checkedTermDetailColor = getResources().getColor(R.color.ucashier_term_item_term_detail_text_color_checked);
        normalTermDetailColor = getResources().getColor(R.color.ucashier_term_item_term_detail_text_color_normal);
    }

    /**
     * Overrides only the checked-state colours; the unchecked background and text colours always
     * stay at the resource values.
     */
    private void setColors(ThemeConfig.ThemeColors colors) {
        if (colors == null) {
            return;
        }

        setCheckedStrokeColor(colors.getInstmntSelectedFrameColor());
        setCheckedSolidColor(colors.getInstmntSelectedBgColor());
        setCheckedTermNumTextColor(colors.getInstmntSelectedTxtColor());

        // The detail colour is replaced only when the theme gives something other than the
        // defaultColor marker; otherwise the resource colour set in initColors stays.
        if (colors.getInstmntDetailSelectedTxtColor() != ThemeConfig.ThemeColors.defaultColor) {
            setCheckedTermDetailTextColor(colors.getInstmntDetailSelectedTxtColor());
        }

        // Redraws at once so the new colours appear without waiting for the checked state to
        // change.
        refreshStyle();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Builds the background from scratch for the current state. Only the checked state gets a
     * border, so a checked row shows a border of STROKE_WIDTH in checkedStrokeColor and an
     * unchecked row shows none.
     */
    public void refreshStyle() {
        GradientDrawable bg;
        if (checked) {
            // The drawable resource must be a shape that loads as a GradientDrawable, or this cast
            // throws.
            bg = (GradientDrawable) getResources().getDrawable(R.drawable.ucashier_term_item_bg_checked);
            bg.setStroke(STROKE_WIDTH, checkedStrokeColor);
            bg.setColor(checkedSolidColor);
            termNumView.setTextColor(checkedTermNumColor);
            termNumView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            termDetailView.setTextColor(checkedTermDetailColor);
        } else {
            bg = (GradientDrawable) getResources().getDrawable(R.drawable.ucashier_term_item_bg_normal);
            bg.setColor(normalSolidColor);
            termNumView.setTextColor(normalTermNumColor);
            termNumView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            termDetailView.setTextColor(normalTermDetailColor);
        }
        this.setBackground(bg);
    }

    /**
     * Colours are reset from resources first, so they follow the new day or night resources, and a
     * theme then overrides the checked ones again. Without a theme the reloaded colours appear at
     * the next refreshStyle call.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initColors();
        if (themeInfo != null) {
            setColors(themeInfo.getTheme(Utils.isNightMode(getContext())));
        }
    }

    /**
     * Redraws only on a real change, so repeated calls with the same value cost nothing.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshStyle();
        }
    }

    /**
     * This and the colour setters below only store the value; call refreshStyle afterwards to see
     * it.
     */
    public void setCheckedSolidColor(int checkedSolidColor) {
        this.checkedSolidColor = checkedSolidColor;
    }

    public void setCheckedStrokeColor(int checkedStrokeColor) {
        this.checkedStrokeColor = checkedStrokeColor;
    }

    public void setCheckedTermDetailTextColor(int checkedTermDetailColor) {
        this.checkedTermDetailColor = checkedTermDetailColor;
    }

    public void setCheckedTermNumTextColor(int checkedTermNumColor) {
        this.checkedTermNumColor = checkedTermNumColor;
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setLabelBgColor(int color) {
        // mutate() gives this label its own drawable state, so setting the colour does not
        // recolour other views that load the same resource.
        GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.ucashier_term_item_label_bg).mutate();
        background.setColor(color);
        labelView.setBackground(background);
    }

    /**
     * 设置背景未选中时的颜色
     */
    public void setNormalSolidColor(int normalSolidColor) {
        this.normalSolidColor = normalSolidColor;
    }

    public void setNormalTermDetailTextColor(int normalTermDetailColor) {
        this.normalTermDetailColor = normalTermDetailColor;
    }

    public void setNormalTermNumTextColor(int normalTermNumColor) {
        this.normalTermNumColor = normalTermNumColor;
    }

    public void setTermDetail(String detail) {
        termDetailView.setText(detail);
    }

    public void setTermNum(String termNum) {
        termNumView.setText(termNum);
    }

    /**
     * A null theme is stored but leaves the current colours as they are; a non-null one is applied
     * right away through setColors.
     */
    public void setThemeInfo(ThemeConfig themeInfo) {
        this.themeInfo = themeInfo;
        if (themeInfo != null) {
            setColors(themeInfo.getTheme(Utils.isNightMode(getContext())));
        }
    }

    /**
     * 设置标签是否显示
     * @param visible 是否显示
     */
    public void setLabelVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden label takes no space in the RelativeLayout.
        labelView.setVisibility(visible ? VISIBLE : GONE);
    }
}
